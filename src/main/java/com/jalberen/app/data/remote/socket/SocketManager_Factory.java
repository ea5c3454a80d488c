/*
 * Builds SocketManager instances for dagger's Factory interface, holding providers for a
 * TokenManager and a Gson and pulling one value from each only when get() is called.
 */
package com.jalberen.app.data.remote.socket;

import com.google.gson.Gson;
import com.jalberen.app.data.local.TokenManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SocketManager_Factory implements Factory<SocketManager> {
  private final Provider<TokenManager> tokenManagerProvider;

  private final Provider<Gson> gsonProvider;

  public SocketManager_Factory(Provider<TokenManager> tokenManagerProvider,
      Provider<Gson> gsonProvider) {
    this.tokenManagerProvider = tokenManagerProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public SocketManager get() {
    // Each call asks both providers again and constructs a new SocketManager, so whether
    // collaborators are shared depends on how those providers are scoped.
    return newInstance(tokenManagerProvider.get(), gsonProvider.get());
  }

  public static SocketManager_Factory create(Provider<TokenManager> tokenManagerProvider,
      Provider<Gson> gsonProvider) {
    return new SocketManager_Factory(tokenManagerProvider, gsonProvider);
  }

  public static SocketManager newInstance(TokenManager tokenManager, Gson gson) {
    return new SocketManager(tokenManager, gson);
  }
}
