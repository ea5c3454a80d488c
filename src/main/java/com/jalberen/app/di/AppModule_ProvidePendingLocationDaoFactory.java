/*
 * Supplies a PendingLocationDao by asking the database provider for an AppDatabase on every get()
 * and handing it to AppModule's provider method. The factory holds no state beyond that provider,
 * so whether the database is shared is up to the provider.
 */
package com.jalberen.app.di;

import com.jalberen.app.data.local.db.AppDatabase;
import com.jalberen.app.data.local.db.PendingLocationDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvidePendingLocationDaoFactory implements Factory<PendingLocationDao> {
  private final Provider<AppDatabase> databaseProvider;

  public AppModule_ProvidePendingLocationDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public PendingLocationDao get() {
    return providePendingLocationDao(databaseProvider.get());
  }

  public static AppModule_ProvidePendingLocationDaoFactory create(
      Provider<AppDatabase> databaseProvider) {
    return new AppModule_ProvidePendingLocationDaoFactory(databaseProvider);
  }

  public static PendingLocationDao providePendingLocationDao(AppDatabase database) {
    // A null DAO from AppModule raises an exception here instead of reaching the caller.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.providePendingLocationDao(database));
  }
}
