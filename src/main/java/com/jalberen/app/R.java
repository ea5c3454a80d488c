package com.jalberen.app;

/** Application resource ids. */
public final class R {

    private R() {
    }

    public static final class string {
        private string() {
        }
        public static int accept = 2131623963;
        public static int acknowledge = 2131623964;
        public static int active_riders_count = 2131623965;
        public static int activity_cycling = 2131623966;
        public static int activity_history_empty = 2131623967;
        public static int activity_history_title = 2131623968;
        public static int activity_running = 2131623969;
        public static int activity_walking = 2131623970;
        public static int add_action = 2131623971;
        public static int add_friend = 2131623972;
        public static int already_friends = 2131623973;
        public static int app_name = 2131623976;
        public static int attach_image = 2131623977;
        public static int avatar = 2131623978;
        public static int back = 2131623979;
        public static int background_location_rationale = 2131623980;
        public static int bike = 2131623981;
        public static int camera = 2131623989;
        public static int cancel = 2131623990;
        public static int center_on_me = 2131623991;
        public static int change_avatar = 2131623992;
        public static int chat_action = 2131623993;
        public static int clear_chat = 2131623994;
        public static int close = 2131623995;
        public static int close_action = 2131623996;
        public static int collapse = 2131623999;
        public static int confirm_password = 2131624041;
        public static int connect = 2131624042;
        public static int connected = 2131624043;
        public static int connected_accounts = 2131624044;
        public static int create = 2131624046;
        public static int create_account = 2131624047;
        public static int create_meeting_point = 2131624048;
        public static int cycling_points = 2131624049;
        public static int decline = 2131624050;
        public static int different_email_body = 2131624053;
        public static int different_email_title = 2131624054;
        public static int dismiss = 2131624055;
        public static int distance = 2131624056;
        public static int distance_label = 2131624057;
        public static int duration_label = 2131624059;
        public static int edit_username = 2131624060;
        public static int expand = 2131624061;
        public static int facebook_app_id = 2131624062;
        public static int facebook_client_token = 2131624063;
        public static int fb_login_protocol_scheme = 2131624067;
        public static int follow = 2131624069;
        public static int friends = 2131624272;
        public static int friends_action = 2131624070;
        public static int friends_status = 2131624071;
        public static int friends_tab = 2131624072;
        public static int friends_title = 2131624073;
        public static int gallery = 2131624074;
        public static int gcm_defaultSenderId = 2131624075;
        public static int google_api_key = 2131624076;
        public static int google_app_id = 2131624077;
        public static int google_crash_reporting_api_key = 2131624078;
        public static int google_signin_failed = 2131624079;
        public static int google_storage_bucket = 2131624080;
        public static int group_chat = 2131624081;
        public static int have_account = 2131624082;
        public static int hide_password = 2131624083;
        public static int hike = 2131624084;
        public static int how_scoring_works = 2131624085;
        public static int image_action = 2131624086;
        public static int image_message_preview = 2131624087;
        public static int image_ready = 2131624088;
        public static int last_week_winner = 2131624091;
        public static int leaderboard_reset_info = 2131624092;
        public static int link_anyway = 2131624093;
        public static int location_permission_rationale = 2131624094;
        public static int login = 2131624095;
        public static int login_with_facebook = 2131624096;
        public static int login_with_google = 2131624097;
        public static int login_with_strava = 2131624098;
        public static int logout = 2131624099;
        public static int logout_action = 2131624100;
        public static int logout_confirmation = 2131624101;
        public static int meeting_point = 2131624165;
        public static int meeting_point_notification_body = 2131624166;
        public static int message_action = 2131624167;
        public static int message_hint = 2131624168;
        public static int messages = 2131624169;
        public static int navigate = 2131624170;
        public static int nearby_riders_channel_description = 2131624172;
        public static int nearby_riders_channel_name = 2131624173;
        public static int no_account = 2131624174;
        public static int no_conversations = 2131624175;
        public static int no_friends_ridden = 2131624176;
        public static int no_friends_yet = 2131624177;
        public static int no_internet = 2131624178;
        public static int no_messages_yet = 2131624179;
        public static int no_pending_requests = 2131624180;
        public static int no_rider_selected = 2131624181;
        public static int no_riders_nearby = 2131624182;
        public static int no_rides_this_week = 2131624183;
        public static int no_users_found = 2131624184;
        public static int notification_permission_rationale = 2131624186;
        public static int offline_description = 2131624188;
        public static int offline_duration = 2131624189;
        public static int password = 2131624191;
        public static int pause_action = 2131624192;
        public static int project_id = 2131624193;
        public static int proximity_notification_body = 2131624194;
        public static int proximity_notification_title = 2131624195;
        public static int reaction_wait_for_me = 2131624198;
        public static int register = 2131624199;
        public static int remove = 2131624200;
        public static int remove_friend = 2131624273;
        public static int remove_image = 2131624201;
        public static int request_sent = 2131624202;
        public static int requests = 2131624274;
        public static int requests_tab = 2131624203;
        public static int requests_tab_empty = 2131624204;
        public static int resume_action = 2131624205;
        public static int run = 2131624206;
        public static int running_points = 2131624207;
        public static int scope_all = 2131624208;
        public static int scope_friends = 2131624209;
        public static int scoring_rationale = 2131624210;
        public static int scoring_rules_desc = 2131624211;
        public static int search = 2131624212;
        public static int search_by_username = 2131624275;
        public static int search_tab = 2131624213;
        public static int search_username_hint = 2131624214;
        public static int select_activity = 2131624215;
        public static int selected_image = 2131624217;
        public static int send_action = 2131624218;
        public static int settings = 2131624219;
        public static int settings_action = 2131624220;
        public static int show_password = 2131624221;
        public static int sos_activated = 2131624222;
        public static int sos_active = 2131624223;
        public static int sos_channel_description = 2131624224;
        public static int sos_channel_name = 2131624225;

        public static int sos_long_press_hint = 2131624226;

        public static int sos_needs_help = 2131624227;
        public static int sos_notification_body = 2131624228;
        public static int sos_notification_title = 2131624229;
        public static int speed_label = 2131624230;
        public static int start_action = 2131624231;
        public static int start_tracking = 2131624232;
        public static int started_at = 2131624233;
        public static int status_friend = 2131624235;
        public static int status_requested = 2131624236;
        public static int stop_action = 2131624237;
        public static int stop_route = 2131624238;
        public static int stop_tracking = 2131624239;
        public static int strava_already_synced = 2131624240;
        public static int strava_connect_prompt = 2131624241;
        public static int strava_dismiss = 2131624242;
        public static int strava_not_linked = 2131624243;
        public static int strava_reconnect = 2131624244;
        public static int strava_ride_name = 2131624245;
        public static int strava_sync_description = 2131624246;
        public static int strava_sync_error = 2131624247;
        public static int strava_sync_success = 2131624248;
        public static int strava_sync_title = 2131624249;
        public static int strava_syncing = 2131624250;
        public static int strava_view_activity = 2131624251;
        public static int tap_to_cancel = 2131624254;
        public static int time_hours_minutes_ago = 2131624256;
        public static int time_minutes_ago = 2131624257;
        public static int title_optional = 2131624258;
        public static int tracking_channel_description = 2131624261;
        public static int tracking_channel_name = 2131624262;
        public static int tracking_notification_text = 2131624263;
        public static int tracking_notification_title = 2131624264;
        public static int unfollow = 2131624265;
        public static int unknown_time = 2131624266;
        public static int username = 2131624267;
        public static int username_too_short = 2131624268;
        public static int walk = 2131624269;
        public static int walking_points = 2131624270;
        public static int wants_to_be_friends = 2131624276;
        public static int weekly_leaderboard = 2131624271;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_launcher_foreground = 2131165317;
    }

    public static final class color {
        private color() {
        }

        public static int accent = 2131034137;
        public static int background = 2131034142;
        public static int bike_color = 2131034147;
        public static int hike_color = 2131034200;
        public static int on_background = 2131034221;
        public static int on_primary = 2131034222;
        public static int on_surface = 2131034223;
        public static int primary = 2131034224;
        public static int primary_dark = 2131034225;
        public static int run_color = 2131034236;
        public static int strava_orange = 2131034241;
        public static int surface = 2131034242;
        public static int walk_color = 2131034253;
    }

    public static final class xml {
        private xml() {
        }

        public static int file_paths = 2131820544;

        public static int network_security_config = 2131820546;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131492864;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_JalbeRen = 2131689750;
    }

}
