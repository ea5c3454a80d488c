/*
 * Builds MapViewModel instances from eight dependencies: the Application, the tracking, auth,
 * friends, leaderboard and Strava repositories, a TokenManager and a NetworkMonitor. The
 * constructor stores one provider per dependency. get() resolves all eight on each call and passes
 * them, in a fixed order, to newInstance, which invokes MapViewModel's constructor. Nothing is
 * cached, so each get() yields a new view model.
 */
package com.jalberen.app.ui.screens.map;

import android.app.Application;

import com.jalberen.app.data.local.NetworkMonitor;
import com.jalberen.app.data.local.TokenManager;
import com.jalberen.app.data.repository.AuthRepository;
import com.jalberen.app.data.repository.FriendsRepository;
import com.jalberen.app.data.repository.LeaderboardRepository;
import com.jalberen.app.data.repository.StravaRepository;
import com.jalberen.app.data.repository.TrackingRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MapViewModel_Factory implements Factory<MapViewModel> {
  /**
   * Each provider field is final and set once in the constructor. The field order matches the
   * parameter order that get() and newInstance use.
   */
  private final Provider<Application> applicationProvider;

  private final Provider<TrackingRepository> trackingRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<FriendsRepository> friendsRepositoryProvider;

  private final Provider<TokenManager> tokenManagerProvider;

  private final Provider<NetworkMonitor> networkMonitorProvider;

  private final Provider<LeaderboardRepository> leaderboardRepositoryProvider;

  private final Provider<StravaRepository> stravaRepositoryProvider;

  public MapViewModel_Factory(Provider<Application> applicationProvider,
      Provider<TrackingRepository> trackingRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<FriendsRepository> friendsRepositoryProvider,
      Provider<TokenManager> tokenManagerProvider,
      Provider<NetworkMonitor> networkMonitorProvider,
      Provider<LeaderboardRepository> leaderboardRepositoryProvider,
      Provider<StravaRepository> stravaRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.trackingRepositoryProvider = trackingRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.friendsRepositoryProvider = friendsRepositoryProvider;
    this.tokenManagerProvider = tokenManagerProvider;
    this.networkMonitorProvider = networkMonitorProvider;
    this.leaderboardRepositoryProvider = leaderboardRepositoryProvider;
    this.stravaRepositoryProvider = stravaRepositoryProvider;
  }

  @Override
  public MapViewModel get() {
    // All eight providers are queried on every call, in argument order. Because each parameter has
    // a distinct type, a misordered argument list would fail to compile rather than pass values to
    // the wrong slots.
    return newInstance(applicationProvider.get(), trackingRepositoryProvider.get(), authRepositoryProvider.get(), friendsRepositoryProvider.get(), tokenManagerProvider.get(), networkMonitorProvider.get(), leaderboardRepositoryProvider.get(), stravaRepositoryProvider.get());
  }

  /**
   * A static entry point equivalent to the constructor; it returns a fresh factory each time
   * rather than a shared one.
   */
  public static MapViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<TrackingRepository> trackingRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<FriendsRepository> friendsRepositoryProvider,
      Provider<TokenManager> tokenManagerProvider,
      Provider<NetworkMonitor> networkMonitorProvider,
      Provider<LeaderboardRepository> leaderboardRepositoryProvider,
      Provider<StravaRepository> stravaRepositoryProvider) {
    return new MapViewModel_Factory(applicationProvider, trackingRepositoryProvider, authRepositoryProvider, friendsRepositoryProvider, tokenManagerProvider, networkMonitorProvider, leaderboardRepositoryProvider, stravaRepositoryProvider);
  }

  /**
   * Builds a MapViewModel from dependencies that are already resolved, bypassing the providers
   * entirely, for example when the dependencies are created by hand.
   */
  public static MapViewModel newInstance(Application application,
      TrackingRepository trackingRepository, AuthRepository authRepository,
      FriendsRepository friendsRepository, TokenManager tokenManager, NetworkMonitor networkMonitor,
      LeaderboardRepository leaderboardRepository, StravaRepository stravaRepository) {
    // The argument order must mirror MapViewModel's constructor, running from application first to
    // stravaRepository last.
    return new MapViewModel(application, trackingRepository, authRepository, friendsRepository, tokenManager, networkMonitor, leaderboardRepository, stravaRepository);
  }
}
