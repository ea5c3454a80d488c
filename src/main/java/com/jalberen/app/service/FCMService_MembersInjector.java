/*
 * Fills FCMService's tokenManager field: injectMembers pulls a TokenManager from the provider, and
 * the static injectTokenManager writes it straight into the field, which must be visible from this
 * package.
 */
package com.jalberen.app.service;

import com.jalberen.app.data.local.TokenManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FCMService_MembersInjector implements MembersInjector<FCMService> {
  private final Provider<TokenManager> tokenManagerProvider;

  public FCMService_MembersInjector(Provider<TokenManager> tokenManagerProvider) {
    this.tokenManagerProvider = tokenManagerProvider;
  }

  public static MembersInjector<FCMService> create(Provider<TokenManager> tokenManagerProvider) {
    return new FCMService_MembersInjector(tokenManagerProvider);
  }

  @Override
  public void injectMembers(FCMService instance) {
    // The TokenManager is resolved on each injection call, so the provider decides whether
    // services share one instance.
    injectTokenManager(instance, tokenManagerProvider.get());
  }

  public static void injectTokenManager(FCMService instance, TokenManager tokenManager) {
    instance.tokenManager = tokenManager;
  }
}
