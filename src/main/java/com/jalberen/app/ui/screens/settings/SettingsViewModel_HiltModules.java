/*
 * Registers SettingsViewModel with Hilt. BindsModule puts the injected instance into a map of
 * ViewModel entries keyed by its fully qualified class name. KeyModule adds that same name to a
 * set of strings.
 */
package com.jalberen.app.ui.screens.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class SettingsViewModel_HiltModules {
  private SettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.jalberen.app.ui.screens.settings.SettingsViewModel")
    public abstract ViewModel binds(SettingsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // Kept identical to the StringKey on BindsModule.binds, so the set entry and the map key
      // name the same class.
      return "com.jalberen.app.ui.screens.settings.SettingsViewModel";
    }
  }
}
