/*
 * Supplies FriendsRepository objects through dagger's Factory interface, resolving the AuthApi
 * from its provider on every get() call and passing it to the constructor.
 */
package com.jalberen.app.data.repository;

import com.jalberen.app.data.remote.api.AuthApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FriendsRepository_Factory implements Factory<FriendsRepository> {
  private final Provider<AuthApi> authApiProvider;

  public FriendsRepository_Factory(Provider<AuthApi> authApiProvider) {
    this.authApiProvider = authApiProvider;
  }

  @Override
  public FriendsRepository get() {
    return newInstance(authApiProvider.get());
  }

  public static FriendsRepository_Factory create(Provider<AuthApi> authApiProvider) {
    return new FriendsRepository_Factory(authApiProvider);
  }

  /**
   * Static entry point that skips providers, for callers already holding an AuthApi; it constructs
   * a new repository on each call.
   */
  public static FriendsRepository newInstance(AuthApi authApi) {
    return new FriendsRepository(authApi);
  }
}
