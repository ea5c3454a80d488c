/*
 * Registers SplashViewModel with Hilt. BindsModule places the instance in a ViewModel map under
 * its fully qualified class name. KeyModule contributes the same name to a string set.
 */
package com.jalberen.app.ui.screens.splash;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class SplashViewModel_HiltModules {
  private SplashViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.jalberen.app.ui.screens.splash.SplashViewModel")
    public abstract ViewModel binds(SplashViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // Must match the StringKey on BindsModule.binds character for character, so both bindings
      // refer to one class.
      return "com.jalberen.app.ui.screens.splash.SplashViewModel";
    }
  }
}
