/*
 * Supplies StreakApi in two steps: get() resolves Retrofit through the stored provider, then
 * delegates to provideStreakApi, which calls AppModule and rejects a null result.
 */
package com.jalberen.app.di;

import com.jalberen.app.data.remote.api.StreakApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class AppModule_ProvideStreakApiFactory implements Factory<StreakApi> {
  private final Provider<Retrofit> retrofitProvider;

  public AppModule_ProvideStreakApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public StreakApi get() {
    return provideStreakApi(retrofitProvider.get());
  }

  /**
   * Each call builds a new factory; no single instance is shared between callers.
   */
  public static AppModule_ProvideStreakApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new AppModule_ProvideStreakApiFactory(retrofitProvider);
  }

  public static StreakApi provideStreakApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideStreakApi(retrofit));
  }
}
