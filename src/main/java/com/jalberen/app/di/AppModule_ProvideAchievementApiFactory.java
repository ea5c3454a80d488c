/*
 * Supplies an AchievementApi by taking a Retrofit instance from the stored provider on each get()
 * and passing it to AppModule's provider method, so a null result fails at once rather than being
 * injected.
 */
package com.jalberen.app.di;

import com.jalberen.app.data.remote.api.AchievementApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class AppModule_ProvideAchievementApiFactory implements Factory<AchievementApi> {
  private final Provider<Retrofit> retrofitProvider;

  public AppModule_ProvideAchievementApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AchievementApi get() {
    return provideAchievementApi(retrofitProvider.get());
  }

  public static AppModule_ProvideAchievementApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new AppModule_ProvideAchievementApiFactory(retrofitProvider);
  }

  public static AchievementApi provideAchievementApi(Retrofit retrofit) {
    // checkNotNullFromProvides throws when AppModule returns null, so callers of this method never
    // receive a null AchievementApi.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAchievementApi(retrofit));
  }
}
