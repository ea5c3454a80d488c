/*
 * Assembles TrackingRepository objects for dagger's Factory interface from five collaborators: a
 * SocketManager, an AuthApi, an UploadApi, a PendingLocationDao and a NetworkMonitor. The
 * constructor only stores the five providers; nothing is resolved until get() runs, at which point
 * each provider is queried once and the results go to newInstance, which builds a new repository.
 */
package com.jalberen.app.data.repository;

import com.jalberen.app.data.local.NetworkMonitor;
import com.jalberen.app.data.local.db.PendingLocationDao;
import com.jalberen.app.data.remote.api.AuthApi;
import com.jalberen.app.data.remote.api.UploadApi;
import com.jalberen.app.data.remote.socket.SocketManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TrackingRepository_Factory implements Factory<TrackingRepository> {
  private final Provider<SocketManager> socketManagerProvider;

  private final Provider<AuthApi> authApiProvider;

  private final Provider<UploadApi> uploadApiProvider;

  private final Provider<PendingLocationDao> pendingLocationDaoProvider;

  private final Provider<NetworkMonitor> networkMonitorProvider;

  /**
   * All three entry points take the collaborators in the same order (socket manager, auth API,
   * upload API, DAO, network monitor), which is also the order of TrackingRepository's
   * constructor.
   */
  public TrackingRepository_Factory(Provider<SocketManager> socketManagerProvider,
      Provider<AuthApi> authApiProvider, Provider<UploadApi> uploadApiProvider,
      Provider<PendingLocationDao> pendingLocationDaoProvider,
      Provider<NetworkMonitor> networkMonitorProvider) {
    this.socketManagerProvider = socketManagerProvider;
    this.authApiProvider = authApiProvider;
    this.uploadApiProvider = uploadApiProvider;
    this.pendingLocationDaoProvider = pendingLocationDaoProvider;
    this.networkMonitorProvider = networkMonitorProvider;
  }

  @Override
  public TrackingRepository get() {
    // Java evaluates these arguments left to right, so on every call the socket manager provider
    // is resolved first and the network monitor provider last.
    return newInstance(socketManagerProvider.get(), authApiProvider.get(), uploadApiProvider.get(), pendingLocationDaoProvider.get(), networkMonitorProvider.get());
  }

  public static TrackingRepository_Factory create(Provider<SocketManager> socketManagerProvider,
      Provider<AuthApi> authApiProvider, Provider<UploadApi> uploadApiProvider,
      Provider<PendingLocationDao> pendingLocationDaoProvider,
      Provider<NetworkMonitor> networkMonitorProvider) {
    return new TrackingRepository_Factory(socketManagerProvider, authApiProvider, uploadApiProvider, pendingLocationDaoProvider, networkMonitorProvider);
  }

  public static TrackingRepository newInstance(SocketManager socketManager, AuthApi authApi,
      UploadApi uploadApi, PendingLocationDao pendingLocationDao, NetworkMonitor networkMonitor) {
    return new TrackingRepository(socketManager, authApi, uploadApi, pendingLocationDao, networkMonitor);
  }
}
