/*
 * Adds StatsViewModel to Hilt's string-keyed ViewModel map and puts its class name in the matching
 * set of keys.
 */
package com.dallaria.wetalk.ui.stats;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

/**
 * The Hilt view model map for storing injected {@link androidx.lifecycle.ViewModel} class names.
 */
public final class StatsViewModel_HiltModules {
  private StatsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The map key is the view model's fully qualified class name.
     */
    @Binds
    @IntoMap
    @StringKey("com.dallaria.wetalk.ui.stats.StatsViewModel")
    public abstract ViewModel binds(StatsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // Has to match the StringKey in BindsModule exactly.
      return "com.dallaria.wetalk.ui.stats.StatsViewModel";
    }
  }
}
