/*
 * Registers RegisterViewModel in two multibindings: KeyModule adds its fully qualified class name
 * to a set of strings, and BindsModule puts RegisterViewModel into a ViewModel map under that same
 * string, so the set entry and the map key name one class.
 */
package com.jalberen.app.ui.screens.auth;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class RegisterViewModel_HiltModules {
  private RegisterViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.jalberen.app.ui.screens.auth.RegisterViewModel";
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.jalberen.app.ui.screens.auth.RegisterViewModel")
    public abstract ViewModel binds(RegisterViewModel vm);
  }
}
