/*
 * Registers TrashViewModel with Dagger multibindings under its fully qualified class name.
 * BindsModule puts the view model into a String-keyed ViewModel map, and KeyModule adds the same
 * name to a String set.
 */
package com.dallaria.wetalk.ui.trash;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class TrashViewModel_HiltModules {
  private TrashViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.dallaria.wetalk.ui.trash.TrashViewModel")
    public abstract ViewModel binds(TrashViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.dallaria.wetalk.ui.trash.TrashViewModel";
    }
  }
}
