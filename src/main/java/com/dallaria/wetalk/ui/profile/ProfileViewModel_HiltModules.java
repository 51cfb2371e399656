/*
 * Registers ProfileViewModel with Hilt through two Dagger modules, one contributing the instance
 * to a map and one contributing its name to a set.
 */
package com.dallaria.wetalk.ui.profile;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

/**
 * The Hilt view model map for storing injected {@link androidx.lifecycle.ViewModel} class names.
 */
public final class ProfileViewModel_HiltModules {
  private ProfileViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The key string is the class's fully qualified name.
     */
    @Binds
    @IntoMap
    @StringKey("com.dallaria.wetalk.ui.profile.ProfileViewModel")
    public abstract ViewModel binds(ProfileViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // Must equal the @StringKey in BindsModule so the set entry and the map entry name the same
      // view model.
      return "com.dallaria.wetalk.ui.profile.ProfileViewModel";
    }
  }
}
