/*
 * Creates LeaderboardRepository objects for dagger's Factory interface from two providers, one for
 * the LeaderboardApi and one for the SocketManager. Both providers are stored at construction and
 * read only inside get(), which hands the resolved values to newInstance.
 */
package com.jalberen.app.data.repository;

import com.jalberen.app.data.remote.api.LeaderboardApi;
import com.jalberen.app.data.remote.socket.SocketManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LeaderboardRepository_Factory implements Factory<LeaderboardRepository> {
  private final Provider<LeaderboardApi> leaderboardApiProvider;

  private final Provider<SocketManager> socketManagerProvider;

  public LeaderboardRepository_Factory(Provider<LeaderboardApi> leaderboardApiProvider,
      Provider<SocketManager> socketManagerProvider) {
    this.leaderboardApiProvider = leaderboardApiProvider;
    this.socketManagerProvider = socketManagerProvider;
  }

  @Override
  public LeaderboardRepository get() {
    // Argument order matters: newInstance expects the API first and the socket manager second,
    // matching the repository constructor.
    return newInstance(leaderboardApiProvider.get(), socketManagerProvider.get());
  }

  /**
   * Equivalent to calling the public constructor directly.
   */
  public static LeaderboardRepository_Factory create(
      Provider<LeaderboardApi> leaderboardApiProvider,
      Provider<SocketManager> socketManagerProvider) {
    return new LeaderboardRepository_Factory(leaderboardApiProvider, socketManagerProvider);
  }

  public static LeaderboardRepository newInstance(LeaderboardApi leaderboardApi,
      SocketManager socketManager) {
    return new LeaderboardRepository(leaderboardApi, socketManager);
  }
}
