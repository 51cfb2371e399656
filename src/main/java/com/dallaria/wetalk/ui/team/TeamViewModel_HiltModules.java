/*
 * Registers TeamViewModel with Hilt by putting it into the ViewModel map and its class name into
 * the key set.
 */
package com.dallaria.wetalk.ui.team;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

/**
 * The Hilt view model map for storing injected {@link androidx.lifecycle.ViewModel} class names.
 */
public final class TeamViewModel_HiltModules {
  private TeamViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The map entry is keyed by the fully qualified class name.
     */
    @Binds
    @IntoMap
    @StringKey("com.dallaria.wetalk.ui.team.TeamViewModel")
    public abstract ViewModel binds(TeamViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // Must remain equal to the StringKey used in BindsModule.
      return "com.dallaria.wetalk.ui.team.TeamViewModel";
    }
  }
}
