/*
 * Publishes PackagesViewModel into the ViewModel map under its fully qualified class name and adds
 * the same name to a string set. The two literals must stay identical.
 */
package com.dallaria.wetalk.ui.packages;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class PackagesViewModel_HiltModules {
  private PackagesViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.dallaria.wetalk.ui.packages.PackagesViewModel")
    public abstract ViewModel binds(PackagesViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The set contribution repeats the map key from BindsModule character for character.
     */
    @Provides
    @IntoSet
    public static String provide() {
      return "com.dallaria.wetalk.ui.packages.PackagesViewModel";
    }
  }
}
