/*
 * Sets LocationTrackingService's trackingRepository after the service object exists, because the
 * repository is filled by field assignment rather than passed as a constructor argument.
 * injectMembers resolves the repository from the provider and passes it to the static setter,
 * which callers can also invoke directly with a repository they already hold.
 */
package com.jalberen.app.service;

import com.jalberen.app.data.repository.TrackingRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LocationTrackingService_MembersInjector implements MembersInjector<LocationTrackingService> {
  private final Provider<TrackingRepository> trackingRepositoryProvider;

  public LocationTrackingService_MembersInjector(
      Provider<TrackingRepository> trackingRepositoryProvider) {
    this.trackingRepositoryProvider = trackingRepositoryProvider;
  }

  public static MembersInjector<LocationTrackingService> create(
      Provider<TrackingRepository> trackingRepositoryProvider) {
    return new LocationTrackingService_MembersInjector(trackingRepositoryProvider);
  }

  @Override
  public void injectMembers(LocationTrackingService instance) {
    injectTrackingRepository(instance, trackingRepositoryProvider.get());
  }

  public static void injectTrackingRepository(LocationTrackingService instance,
      TrackingRepository trackingRepository) {
    // Assigns whatever it is given, replacing any earlier value in the field.
    instance.trackingRepository = trackingRepository;
  }
}
