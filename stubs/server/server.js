// Stand-in for the app's own server (REST under api/... and Socket.IO) and for the OSRM routing
// server, so that the app can be run and tested on this machine. All state is in memory and every
// answer is computed from what was sent and stored. Start: node server.js --port 8088
// (listens on 127.0.0.1 only).
'use strict';
const http = require('http');
const crypto = require('crypto');
const { Server } = require('socket.io');

// ── State ────────────────────────────────────────────────────────────────────
const users = new Map();          // id → user
const tokens = new Map();         // bearer token → user id
const sessions = new Map();       // session id → { id, userId, activityType, startedAt, endedAt, points, ... }
const friendships = new Map();    // id → { id, requesterId, addresseeId, status }
const meetingPoints = new Map();  // id → meeting point
const uploads = new Map();        // file name → { type, data }
const chat = [];
const dms = [];
const sosActive = new Map();      // user id → alert
let nextId = 1;

// ── Scoring: the one rule set behind the leaderboard, the streak and the achievements ──────────
const POINTS_PER_KM = { bike: 1, run: 3, walk: 2, hike: 2 };
const ACHIEVEMENTS = [
  { id: 'first_activity', title: 'Prva aktivnost', icon: '🏁', test: (s) => s.count >= 1 },
  { id: 'distance_10k', title: '10 km ukupno', icon: '🎯', test: (s) => s.meters >= 10000 },
  { id: 'distance_100k', title: '100 km ukupno', icon: '🏆', test: (s) => s.meters >= 100000 },
  { id: 'streak_3', title: '3 dana zaredom', icon: '🔥', test: (s) => s.longest >= 3 },
  { id: 'streak_7', title: '7 dana zaredom', icon: '⚡', test: (s) => s.longest >= 7 },
];

function haversine(a, b) {
  const r = 6371000, rad = Math.PI / 180;
  const dLat = (b.latitude - a.latitude) * rad, dLng = (b.longitude - a.longitude) * rad;
  const h = Math.sin(dLat / 2) ** 2 +
    Math.cos(a.latitude * rad) * Math.cos(b.latitude * rad) * Math.sin(dLng / 2) ** 2;
  return r * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
}

function sessionMeters(s) {
  let m = 0;
  for (let i = 1; i < s.points.length; i++) m += haversine(s.points[i - 1], s.points[i]);
  return m;
}

const points = (s) => (sessionMeters(s) / 1000) * (POINTS_PER_KM[s.activityType] || POINTS_PER_KM.walk);
const ended = (userId) => [...sessions.values()].filter((s) => s.endedAt && (!userId || s.userId === userId));

function weekStart(offsetWeeks = 0) {
  const d = new Date();
  d.setUTCHours(0, 0, 0, 0);
  d.setUTCDate(d.getUTCDate() - ((d.getUTCDay() + 6) % 7) - 7 * offsetWeeks);
  return d.getTime();
}

function leaderboard(offsetWeeks = 0) {
  const from = weekStart(offsetWeeks), to = from + 7 * 86400000;
  const byUser = new Map();
  for (const s of ended()) {
    const t = Date.parse(s.endedAt);
    if (t < from || t >= to) continue;
    const e = byUser.get(s.userId) || { userId: s.userId, username: users.get(s.userId).username,
      avatarUrl: users.get(s.userId).avatar_url, points: 0, distanceMeters: 0 };
    e.points += points(s);
    e.distanceMeters += sessionMeters(s);
    byUser.set(s.userId, e);
  }
  return [...byUser.values()].sort((a, b) => b.points - a.points)
    .map((e) => ({ ...e, points: Math.round(e.points * 10) / 10, distanceMeters: Math.round(e.distanceMeters) }));
}

function streak(userId) {
  const days = [...new Set(ended(userId).map((s) => s.endedAt.slice(0, 10)))].sort();
  let longest = 0, run = 0, prev = null;
  for (const d of days) {
    run = prev && Date.parse(d) - Date.parse(prev) === 86400000 ? run + 1 : 1;
    longest = Math.max(longest, run);
    prev = d;
  }
  const today = new Date().toISOString().slice(0, 10);
  const yesterday = new Date(Date.now() - 86400000).toISOString().slice(0, 10);
  const current = prev === today || prev === yesterday ? run : 0;
  return { currentStreak: current, longestStreak: longest, lastActiveDate: prev };
}

function earnedIds(userId) {
  const list = ended(userId);
  const stats = { count: list.length, meters: list.reduce((m, s) => m + sessionMeters(s), 0),
    longest: streak(userId).longestStreak };
  return ACHIEVEMENTS.filter((a) => a.test(stats)).map((a) => a.id);
}

// ── Users and sign-in ────────────────────────────────────────────────────────
const hash = (password) => crypto.createHash('sha256').update('jalberen:' + password).digest('hex');
const publicUser = (u) => ({ id: u.id, username: u.username, avatar_url: u.avatar_url,
  auth_provider: u.auth_provider, email: u.email, linked_providers: Object.keys(u.providers) });
const friendUser = (u) => ({ id: u.id, username: u.username, avatar_url: u.avatar_url });
const byUsername = (name) => [...users.values()].find((u) => u.username.toLowerCase() === String(name).toLowerCase());

function issueToken(user) {
  const token = crypto.randomBytes(24).toString('hex');
  tokens.set(token, user.id);
  return token;
}

function createUser(username, provider, email) {
  let name = username, n = 1;
  while (byUsername(name)) name = `${username}${++n}`;
  const user = { id: `u${nextId++}`, username: name, avatar_url: null, auth_provider: provider,
    email: email || null, providers: {}, password: null, fcmTokens: [] };
  users.set(user.id, user);
  return user;
}

// A provider credential names one identity: the sign-in stand-ins' Google ID token and Facebook
// access token are JWTs whose payload holds sub and email; a Strava code stands for the athlete.
function providerIdentity(provider, body) {
  const credential = body.idToken || body.accessToken || body.code;
  if (!credential) return null;
  if (credential.split('.').length === 3) {
    try {
      const claims = JSON.parse(Buffer.from(credential.split('.')[1], 'base64url').toString());
      return { id: String(claims.sub), email: claims.email || null, name: claims.name };
    } catch (_) { /* falls through to the opaque form */ }
  }
  return { id: credential, email: null, name: null };
}

function providerSignIn(provider, body) {
  const identity = providerIdentity(provider, body);
  if (!identity) return [400, { error: 'Missing credential' }];
  let user = [...users.values()].find((u) => u.providers[provider] === identity.id);
  if (!user) {
    const base = (identity.name || (identity.email || '').split('@')[0] || provider).replace(/\W/g, '') || provider;
    user = createUser(base, provider, identity.email);
    user.providers[provider] = identity.id;
  }
  return [200, { token: issueToken(user), user: publicUser(user) }];
}

// ── HTTP ─────────────────────────────────────────────────────────────────────
async function readBody(req) {
  const chunks = [];
  for await (const c of req) chunks.push(c);
  return Buffer.concat(chunks);
}

function send(res, status, body) {
  if (body === undefined) { res.writeHead(status); return res.end(); }
  res.writeHead(status, { 'Content-Type': 'application/json' });
  res.end(JSON.stringify(body));
}

function osrm(url) {
  // route/v1/{profile}/{lng,lat;lng,lat}: a straight GeoJSON line through 11 points.
  const m = url.pathname.match(/^\/route\/v1\/[^/]+\/([^/]+)$/);
  const coords = m && decodeURIComponent(m[1]).split(';').map((p) => p.split(',').map(Number));
  if (!coords || coords.length < 2 || coords.some((c) => c.length !== 2 || c.some(isNaN))) {
    return [400, { code: 'InvalidQuery', message: 'Expected {lng,lat;lng,lat}' }];
  }
  const [[lng1, lat1], [lng2, lat2]] = coords;
  const line = Array.from({ length: 11 }, (_, i) => [lng1 + ((lng2 - lng1) * i) / 10, lat1 + ((lat2 - lat1) * i) / 10]);
  const distance = haversine({ latitude: lat1, longitude: lng1 }, { latitude: lat2, longitude: lng2 });
  return [200, { code: 'Ok', routes: [{ geometry: { type: 'LineString', coordinates: line },
    distance, duration: distance / 5 }], waypoints: coords.map((c) => ({ location: c })) }];
}

async function route(req, res) {
  const url = new URL(req.url, `http://${req.headers.host}`);
  const path = url.pathname;
  if (path.startsWith('/route/v1/')) return send(res, ...osrm(url));
  if (req.method === 'GET' && path.startsWith('/uploads/')) {
    const file = uploads.get(path.slice('/uploads/'.length));
    if (!file) return send(res, 404, { error: 'Not found' });
    res.writeHead(200, { 'Content-Type': file.type });
    return res.end(file.data);
  }
  const raw = await readBody(req);
  const type = req.headers['content-type'] || '';
  let body = {};
  if (type.startsWith('application/json') && raw.length) {
    try { body = JSON.parse(raw); } catch (_) { return send(res, 400, { error: 'Invalid JSON' }); }
  }
  const key = `${req.method} ${path}`;

  // Sign-in needs no token.
  if (key === 'POST /api/auth/register') {
    const username = String(body.username || '').trim(), password = String(body.password || '');
    if (!username || !password) return send(res, 400, { error: 'Username and password are required' });
    if (password.length < 6) return send(res, 400, { error: 'Password must be at least 6 characters' });
    if (byUsername(username)) return send(res, 409, { error: 'Username already taken' });
    const user = createUser(username, 'local', null);
    user.password = hash(password);
    return send(res, 201, { token: issueToken(user), user: publicUser(user) });
  }
  if (key === 'POST /api/auth/login') {
    const user = byUsername(String(body.username || '').trim());
    if (!user || !user.password || user.password !== hash(String(body.password || ''))) {
      return send(res, 401, { error: 'Invalid username or password' });
    }
    return send(res, 200, { token: issueToken(user), user: publicUser(user) });
  }
  const provider = path.match(/^\/api\/auth\/(google|facebook|strava)$/);
  if (req.method === 'POST' && provider) return send(res, ...providerSignIn(provider[1], body));

  const auth = (req.headers.authorization || '').replace(/^Bearer /, '');
  const me = users.get(tokens.get(auth));
  if (!me) return send(res, 401, { error: 'Unauthorized' });

  if (key === 'GET /api/auth/me') return send(res, 200, { user: publicUser(me) });
  if (key === 'PATCH /api/auth/me') {
    let token;
    if (body.username !== undefined && body.username !== me.username) {
      const name = String(body.username).trim();
      if (name.length < 3) return send(res, 400, { error: 'Username must be at least 3 characters' });
      if (byUsername(name)) return send(res, 409, { error: 'Username already taken' });
      me.username = name;
      token = issueToken(me);
    }
    if (body.avatarUrl !== undefined) me.avatar_url = body.avatarUrl;
    return send(res, 200, { token, user: publicUser(me) });
  }
  if (key === 'POST /api/auth/link') {
    const p = String(body.provider || '');
    if (!['google', 'facebook', 'strava'].includes(p)) return send(res, 400, { error: 'Unknown provider' });
    const identity = providerIdentity(p, body);
    if (!identity) return send(res, 400, { error: 'Missing credential' });
    const owner = [...users.values()].find((u) => u.providers[p] === identity.id);
    if (owner && owner !== me) return send(res, 409, { error: `This ${p} account is linked to another user` });
    if (identity.email && me.email && identity.email !== me.email && !body.confirmDifferentEmail) {
      return send(res, 200, { requiresConfirmation: true, currentEmail: me.email, providerEmail: identity.email });
    }
    me.providers[p] = identity.id;
    if (!me.email) me.email = identity.email;
    return send(res, 200, { user: publicUser(me), requiresConfirmation: false });
  }
  if (key === 'POST /api/notifications/register-token') {
    if (!body.fcmToken) return send(res, 400, { error: 'fcmToken is required' });
    if (!me.fcmTokens.includes(body.fcmToken)) me.fcmTokens.push(body.fcmToken);
    return send(res, 200, { success: true });
  }
  const sessionRoute = path.match(/^\/api\/tracking\/session\/([^/]+)\/route$/);
  if (req.method === 'GET' && sessionRoute) {
    const s = sessions.get(decodeURIComponent(sessionRoute[1]));
    if (!s) return send(res, 404, { error: 'Session not found' });
    return send(res, 200, { points: s.points });
  }

  // Friends
  if (key === 'GET /api/friends') return send(res, 200, { friends: friendsOf(me.id).map((id) => friendUser(users.get(id))) });
  if (key === 'GET /api/friends/requests') {
    const requests = [...friendships.values()].filter((f) => f.addresseeId === me.id && f.status === 'pending')
      .map((f) => ({ id: f.id, requester_id: f.requesterId, addressee_id: f.addresseeId, status: f.status,
        requester_username: users.get(f.requesterId).username, requester_avatar_url: users.get(f.requesterId).avatar_url }));
    return send(res, 200, { requests });
  }
  if (key === 'GET /api/friends/search') {
    const q = (url.searchParams.get('q') || '').toLowerCase();
    const found = q ? [...users.values()].filter((u) => u !== me && u.username.toLowerCase().includes(q)) : [];
    return send(res, 200, { users: found.slice(0, 20).map(friendUser) });
  }
  if (key === 'POST /api/friends/request') return send(res, ...requestFriend(me, body.username));
  if (key === 'POST /api/friends/accept') return send(res, ...answerFriend(me, body.friendshipId, true));
  if (key === 'POST /api/friends/decline') return send(res, ...answerFriend(me, body.friendshipId, false));
  const removal = path.match(/^\/api\/friends\/([^/]+)$/);
  if (req.method === 'DELETE' && removal) {
    const f = friendship(me.id, decodeURIComponent(removal[1]));
    if (!f || f.status !== 'accepted') return send(res, 404, { error: 'Not friends' });
    friendships.delete(f.id);
    return send(res, 200, { success: true });
  }

  // Leaderboard, Strava, streak, achievements
  if (key === 'GET /api/leaderboard/weekly') return send(res, 200, { entries: leaderboard(0) });
  if (key === 'GET /api/leaderboard/winner') {
    const winner = leaderboard(1)[0];
    return winner ? send(res, 200, winner) : send(res, 204);
  }
  if (key === 'GET /api/strava/activities') {
    return send(res, 200, ended(me.id).sort((a, b) => b.startedAt.localeCompare(a.startedAt)).map((s) => ({
      id: s.id, activityType: s.activityType, startedAt: s.startedAt, endedAt: s.endedAt,
      durationSeconds: Math.round((Date.parse(s.endedAt) - Date.parse(s.startedAt)) / 1000),
      distanceMeters: Math.round(sessionMeters(s)), pointCount: s.points.length,
      stravaSynced: s.stravaActivityId != null, stravaActivityId: s.stravaActivityId })));
  }
  if (key === 'POST /api/strava/upload') {
    const s = sessions.get(String(body.sessionId));
    if (!s || s.userId !== me.id) return send(res, 404, { error: 'Session not found' });
    if (!me.providers.strava) return send(res, 400, { error: 'strava_not_linked' });
    if (!s.endedAt) return send(res, 409, { error: 'Session is still recording' });
    if (s.stravaActivityId == null) s.stravaActivityId = nextId++;
    return send(res, 200, { success: true, activityId: s.stravaActivityId,
      activityUrl: `https://www.strava.com/activities/${s.stravaActivityId}`, error: null });
  }
  if (key === 'GET /api/streak/me') return send(res, 200, streak(me.id));
  if (key === 'GET /api/achievements/me') {
    const earned = earnedIds(me.id);
    return send(res, 200, { achievements: ACHIEVEMENTS.map(({ id, title, icon }) =>
      ({ id, title, icon, earned: earned.includes(id) })) });
  }

  // Uploads: multipart part "image"
  if (req.method === 'POST' && (path === '/api/upload' || path === '/api/upload/avatar')) {
    let image;
    try {
      const form = await new Request('http://upload/', { method: 'POST', headers: { 'content-type': type }, body: raw }).formData();
      image = form.get('image');
    } catch (_) { /* answered below */ }
    if (!image || typeof image === 'string') return send(res, 400, { error: 'Multipart part "image" is required' });
    const name = `${crypto.randomBytes(8).toString('hex')}.jpg`;
    uploads.set(name, { type: image.type || 'image/jpeg', data: Buffer.from(await image.arrayBuffer()) });
    return send(res, 200, { imageUrl: `http://${req.headers.host}/uploads/${name}` });
  }
  return send(res, 404, { error: `No route for ${key}` });
}

// ── Friends, shared by REST and the socket ───────────────────────────────────
const friendship = (a, b) => [...friendships.values()].find((f) =>
  (f.requesterId === a && f.addresseeId === b) || (f.requesterId === b && f.addresseeId === a));
const friendsOf = (id) => [...friendships.values()].filter((f) => f.status === 'accepted' && (f.requesterId === id || f.addresseeId === id))
  .map((f) => (f.requesterId === id ? f.addresseeId : f.requesterId));

function requestFriend(me, username) {
  const target = byUsername(username || '');
  if (!target) return [404, { error: 'User not found' }];
  if (target === me) return [400, { error: 'Cannot add yourself' }];
  const existing = friendship(me.id, target.id);
  if (existing) return [409, { error: existing.status === 'accepted' ? 'Already friends' : 'Request already pending' }];
  const f = { id: nextId++, requesterId: me.id, addresseeId: target.id, status: 'pending' };
  friendships.set(f.id, f);
  io.to(room(target.id)).emit('friend:request-received', { friendshipId: f.id, requesterId: me.id, requesterUsername: me.username });
  return [200, { friendship: { id: f.id, status: f.status }, targetUserId: target.id }];
}

function answerFriend(me, friendshipId, accept) {
  const f = friendships.get(Number(friendshipId));
  if (!f || f.addresseeId !== me.id || f.status !== 'pending') return [404, { error: 'Request not found' }];
  if (!accept) {
    friendships.delete(f.id);
    return [200, { success: true }];
  }
  f.status = 'accepted';
  io.to(room(f.requesterId)).emit('friend:accepted', { friendshipId: f.id, userId: me.id, username: me.username });
  return [200, { friendship: { id: f.id, status: f.status }, targetUserId: f.requesterId, success: true }];
}

// ── Socket.IO ────────────────────────────────────────────────────────────────
const server = http.createServer((req, res) => route(req, res).catch((e) => send(res, 500, { error: e.message })));
const io = new Server(server);
const room = (userId) => `user:${userId}`;
const riders = new Map(); // user id → ActiveRider of a session being recorded

io.use((socket, next) => {
  const user = users.get(tokens.get(socket.handshake.auth && socket.handshake.auth.token));
  if (!user) return next(new Error('Unauthorized'));
  socket.data.user = user;
  next();
});

io.on('connection', (socket) => {
  const me = socket.data.user;
  socket.join(room(me.id));
  const refuse = (message) => socket.emit('error', { message });
  const others = () => socket.broadcast.except(room(me.id));
  const on = (event, handler) => socket.on(event, (data) => {
    try { handler(data || {}); } catch (e) { refuse(e.message); }
  });

  socket.on('disconnect', async () => {
    if ((await io.in(room(me.id)).fetchSockets()).length === 0 && riders.delete(me.id)) {
      io.emit('rider:stopped', { userId: me.id });
    }
  });

  on('riders:subscribe', () => socket.emit('riders:update', [...riders.values()].filter((r) => r.latitude !== null)));
  on('chat:subscribe', () => socket.emit('chat:history', chat.slice(-100)));
  on('meeting:subscribe', () => socket.emit('meeting:list', [...meetingPoints.values()].filter((m) => m.isActive)));
  on('leaderboard:subscribe', () => socket.emit('leaderboard:update', leaderboard(0)));

  on('location:passive', (d) => { me.lastPosition = { latitude: Number(d.lat), longitude: Number(d.lng) }; });

  on('tracking:start', (d) => {
    const activityType = POINTS_PER_KM[d.activityType] !== undefined ? d.activityType : 'bike';
    const s = { id: `s${nextId++}`, userId: me.id, activityType, startedAt: new Date().toISOString(),
      endedAt: null, points: [], stravaActivityId: null };
    sessions.set(s.id, s);
    socket.emit('tracking:started', { sessionId: s.id, activityType, startedAt: s.startedAt });
    const at = d.lat !== undefined ? { latitude: Number(d.lat), longitude: Number(d.lng) } : me.lastPosition;
    const rider = { userId: me.id, username: me.username, avatarUrl: me.avatar_url, sessionId: s.id, activityType,
      latitude: at ? at.latitude : null, longitude: at ? at.longitude : null, speed: null, bearing: null,
      startedAt: s.startedAt, paused: false };
    riders.set(me.id, rider);
    if (at) others().emit('rider:started', rider);
  });

  on('location:update', (d) => {
    const s = sessions.get(String(d.sessionId));
    if (!s || s.userId !== me.id || s.endedAt) return refuse('No active session');
    const point = { latitude: Number(d.lat), longitude: Number(d.lng), altitude: d.altitude ?? null,
      speed: d.speed ?? null, accuracy: d.accuracy ?? null, recordedAt: d.timestamp || new Date().toISOString() };
    s.points.push(point);
    me.lastPosition = point;
    // A rider dropped on disconnect shows again with the session's next point.
    const rider = riders.get(me.id) || { userId: me.id, username: me.username, avatarUrl: me.avatar_url, sessionId: s.id,
      activityType: s.activityType, startedAt: s.startedAt, paused: false };
    riders.set(me.id, Object.assign(rider, { latitude: point.latitude, longitude: point.longitude, speed: point.speed, bearing: d.bearing ?? null }));
    others().emit('rider:location', rider);
  });

  on('tracking:stop', (d) => {
    const s = sessions.get(String(d.sessionId));
    if (!s || s.userId !== me.id) return refuse('Session not found');
    if (s.endedAt) return;
    const before = earnedIds(me.id);
    s.endedAt = new Date().toISOString();
    if (riders.get(me.id) && riders.get(me.id).sessionId === s.id) riders.delete(me.id);
    others().emit('rider:stopped', { userId: me.id });
    io.emit('leaderboard:update', leaderboard(0));
    io.to(room(me.id)).emit('streak:updated', streak(me.id));
    const ids = earnedIds(me.id).filter((id) => !before.includes(id));
    if (ids.length) io.to(room(me.id)).emit('achievements:earned', { ids });
  });

  on('chat:send', (d) => {
    if (!d.message && !d.imageUrl) return refuse('Empty message');
    const msg = { id: nextId++, userId: me.id, username: me.username, message: String(d.message || ''),
      imageUrl: d.imageUrl || null, createdAt: new Date().toISOString() };
    chat.push(msg);
    io.emit('chat:message', msg);
  });
  on('chat:typing', () => others().emit('chat:typing', { username: me.username }));

  on('friend:request', (d) => { const [status, body] = requestFriend(me, d.username); if (status >= 400) refuse(body.error); });
  on('friend:accept', (d) => { const [status, body] = answerFriend(me, d.friendshipId, true); if (status >= 400) refuse(body.error); });
  on('friend:decline', (d) => { const [status, body] = answerFriend(me, d.friendshipId, false); if (status >= 400) refuse(body.error); });

  on('reaction:send', (d) => {
    const target = users.get(String(d.targetUserId));
    if (!target || !d.reaction) return refuse('Unknown rider');
    const reaction = { fromUserId: me.id, fromUsername: me.username, reaction: String(d.reaction) };
    io.to(room(target.id)).emit('reaction:received', reaction);
    others().except(room(target.id)).emit('reaction:display', { ...reaction, targetUserId: target.id });
  });

  on('meeting:create', (d) => {
    const mp = { id: nextId++, creatorId: me.id, creatorUsername: me.username, title: d.title || null,
      latitude: Number(d.lat), longitude: Number(d.lng), meetingTime: d.meetingTime || null, isActive: true,
      createdAt: new Date().toISOString() };
    if (isNaN(mp.latitude) || isNaN(mp.longitude)) return refuse('A meeting point needs lat and lng');
    meetingPoints.set(mp.id, mp);
    io.emit('meeting:created', mp);
  });
  on('meeting:cancel', (d) => {
    const mp = meetingPoints.get(Number(d.meetingPointId));
    if (!mp || !mp.isActive) return refuse('Meeting point not found');
    if (mp.creatorId !== me.id) return refuse('Only the creator can cancel a meeting point');
    mp.isActive = false;
    io.emit('meeting:cancelled', { meetingPointId: mp.id });
  });

  on('sos:trigger', (d) => {
    const alert = { userId: me.id, username: me.username, latitude: Number(d.lat), longitude: Number(d.lng),
      timestamp: new Date().toISOString() };
    if (isNaN(alert.latitude) || isNaN(alert.longitude)) return refuse('SOS needs a position');
    sosActive.set(me.id, alert);
    others().emit('sos:alert', alert);
  });
  on('sos:cancel', () => {
    if (!sosActive.delete(me.id)) return;
    others().emit('sos:cancelled', { userId: me.id, username: me.username, timestamp: new Date().toISOString() });
  });
  on('sos:acknowledge', (d) => {
    if (!sosActive.has(String(d.sosUserId))) return refuse('No active SOS');
    io.to(room(String(d.sosUserId))).emit('sos:acknowledged', { sosUserId: String(d.sosUserId), userId: me.id, username: me.username });
  });

  on('dm:send', (d) => {
    const to = users.get(String(d.toUserId));
    if (!to) return refuse('Unknown user');
    if (!d.message && !d.imageUrl) return refuse('Empty message');
    const msg = { fromUserId: me.id, fromUsername: me.username, toUserId: to.id, message: String(d.message || ''),
      timestamp: new Date().toISOString(), imageUrl: d.imageUrl || null };
    dms.push(msg);
    io.to(room(me.id)).to(room(to.id)).emit('dm:message', msg);
  });
  on('dm:history', (d) => {
    const other = String(d.withUserId);
    const messages = dms.filter((m) => (m.fromUserId === me.id && m.toUserId === other) ||
      (m.fromUserId === other && m.toUserId === me.id)).slice(-40);
    socket.emit('dm:history', { withUserId: other, messages });
  });
});

const portArg = process.argv.indexOf('--port');
const port = Number(portArg > 0 ? process.argv[portArg + 1] : process.env.PORT || 8088);
server.listen(port, '127.0.0.1', () => console.log(`server stub listening on http://127.0.0.1:${port}`));
