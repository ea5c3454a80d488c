/*
 * Supplies SettingsViewModel instances to Dagger by holding one Provider for each of its five
 * dependencies. Each get() reads every provider in turn and passes the values to newInstance,
 * which calls the view model constructor. create builds a factory from providers. newInstance lets
 * code that already holds the dependencies build the view model directly. The five providers, set
 * once in the constructor, are the only state.
 */
package com.jalberen.app.ui.screens.settings;

import com.jalberen.app.data.remote.api.AchievementApi;
import com.jalberen.app.data.remote.api.StreakApi;
import com.jalberen.app.data.remote.socket.SocketManager;
import com.jalberen.app.data.repository.AuthRepository;
import com.jalberen.app.data.repository.StravaRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<StravaRepository> stravaRepositoryProvider;

  private final Provider<StreakApi> streakApiProvider;

  private final Provider<AchievementApi> achievementApiProvider;

  private final Provider<SocketManager> socketManagerProvider;

  public SettingsViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<StravaRepository> stravaRepositoryProvider, Provider<StreakApi> streakApiProvider,
      Provider<AchievementApi> achievementApiProvider,
      Provider<SocketManager> socketManagerProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.stravaRepositoryProvider = stravaRepositoryProvider;
    this.streakApiProvider = streakApiProvider;
    this.achievementApiProvider = achievementApiProvider;
    this.socketManagerProvider = socketManagerProvider;
  }

  @Override
  public SettingsViewModel get() {
    // The providers are read in the same order as SettingsViewModel's constructor parameters. Each
    // call builds a new view model, and whether the dependencies are shared or new is decided by
    // the providers, not here.
    return newInstance(authRepositoryProvider.get(), stravaRepositoryProvider.get(), streakApiProvider.get(), achievementApiProvider.get(), socketManagerProvider.get());
  }

  /**
   * Static equivalent of the constructor, so a caller can get a factory from the providers without
   * using new.
   */
  public static SettingsViewModel_Factory create(
      Provider<AuthRepository> authRepositoryProvider,
      Provider<StravaRepository> stravaRepositoryProvider,
      Provider<StreakApi> streakApiProvider, Provider<AchievementApi> achievementApiProvider,
      Provider<SocketManager> socketManagerProvider) {
    return new SettingsViewModel_Factory(authRepositoryProvider, stravaRepositoryProvider, streakApiProvider, achievementApiProvider, socketManagerProvider);
  }

  /**
   * Builds the view model from dependencies that are already resolved, skipping the providers. get
   * delegates here, so both paths build it the same way.
   */
  public static SettingsViewModel newInstance(AuthRepository authRepository,
      StravaRepository stravaRepository, StreakApi streakApi, AchievementApi achievementApi,
      SocketManager socketManager) {
    return new SettingsViewModel(authRepository, stravaRepository, streakApi, achievementApi, socketManager);
  }
}
