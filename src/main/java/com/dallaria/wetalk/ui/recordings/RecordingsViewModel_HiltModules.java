/*
 * Makes RecordingsViewModel known to Hilt by binding it into a string-keyed ViewModel map and
 * adding its name to a key set.
 */
package com.dallaria.wetalk.ui.recordings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

/**
 * The Hilt view model map for storing injected {@link androidx.lifecycle.ViewModel} class names.
 */
public final class RecordingsViewModel_HiltModules {
  private RecordingsViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds only casts the view model to ViewModel; the map key is its fully qualified class name.
     */
    @Binds
    @IntoMap
    @StringKey("com.dallaria.wetalk.ui.recordings.RecordingsViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(RecordingsViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // Must stay identical to the StringKey above so both collections agree.
      return "com.dallaria.wetalk.ui.recordings.RecordingsViewModel";
    }
  }
}
