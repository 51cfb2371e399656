/*
 * Makes MessagesViewModel reachable through the ViewModel map, keyed by its fully qualified class
 * name, and publishes that same name in a string set. Moving or renaming the class means changing
 * both literals together.
 */
package com.dallaria.wetalk.ui.messages;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class MessagesViewModel_HiltModules {
  private MessagesViewModel_HiltModules() {
  }

  /**
   * The class is abstract because a Binds method has no body, and the private constructor prevents
   * instances.
   */
  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.dallaria.wetalk.ui.messages.MessagesViewModel")
    public abstract ViewModel binds(MessagesViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.dallaria.wetalk.ui.messages.MessagesViewModel";
    }
  }
}
