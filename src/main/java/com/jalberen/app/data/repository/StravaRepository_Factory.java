/*
 * Produces StravaRepository objects for dagger's Factory interface by resolving a StravaApi from
 * the stored provider on each get() and constructing a new repository with it.
 */
package com.jalberen.app.data.repository;

import com.jalberen.app.data.remote.api.StravaApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StravaRepository_Factory implements Factory<StravaRepository> {
  private final Provider<StravaApi> stravaApiProvider;

  public StravaRepository_Factory(Provider<StravaApi> stravaApiProvider) {
    this.stravaApiProvider = stravaApiProvider;
  }

  @Override
  public StravaRepository get() {
    return newInstance(stravaApiProvider.get());
  }

  public static StravaRepository_Factory create(Provider<StravaApi> stravaApiProvider) {
    return new StravaRepository_Factory(stravaApiProvider);
  }

  /**
   * Used by get() and callable directly when a StravaApi is already at hand.
   */
  public static StravaRepository newInstance(StravaApi stravaApi) {
    return new StravaRepository(stravaApi);
  }
}
