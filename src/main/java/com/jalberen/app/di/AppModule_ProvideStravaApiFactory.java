/*
 * Supplies StravaApi by fetching Retrofit from its provider on each get() and passing it to
 * AppModule's provider method. create() and the public constructor build the same factory, while
 * the static provideStravaApi takes a Retrofit already in hand and skips the provider.
 */
package com.jalberen.app.di;

import com.jalberen.app.data.remote.api.StravaApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class AppModule_ProvideStravaApiFactory implements Factory<StravaApi> {
  private final Provider<Retrofit> retrofitProvider;

  public AppModule_ProvideStravaApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public StravaApi get() {
    return provideStravaApi(retrofitProvider.get());
  }

  public static AppModule_ProvideStravaApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new AppModule_ProvideStravaApiFactory(retrofitProvider);
  }

  public static StravaApi provideStravaApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideStravaApi(retrofit));
  }
}
