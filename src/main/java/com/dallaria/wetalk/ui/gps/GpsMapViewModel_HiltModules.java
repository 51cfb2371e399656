/*
 * Registers GpsMapViewModel for view model lookup. BindsModule puts the view model into a map of
 * ViewModel keyed by its fully qualified class name, and KeyModule adds that same name to a string
 * set, so the two literals must stay identical.
 */
package com.dallaria.wetalk.ui.gps;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class GpsMapViewModel_HiltModules {
  private GpsMapViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.dallaria.wetalk.ui.gps.GpsMapViewModel")
    public abstract ViewModel binds(GpsMapViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The method is static, so Dagger can call it without creating a KeyModule instance.
     */
    @Provides
    @IntoSet
    public static String provide() {
      return "com.dallaria.wetalk.ui.gps.GpsMapViewModel";
    }
  }
}
