/*
 * Registers SendMessageViewModel for view model lookup. BindsModule puts it into the ViewModel map
 * under its fully qualified class name, and KeyModule adds that identical name to a string set.
 */
package com.dallaria.wetalk.ui.messages;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class SendMessageViewModel_HiltModules {
  private SendMessageViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.dallaria.wetalk.ui.messages.SendMessageViewModel")
    public abstract ViewModel binds(SendMessageViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The method is static, so no module instance is needed to obtain the key.
     */
    @Provides
    @IntoSet
    public static String provide() {
      return "com.dallaria.wetalk.ui.messages.SendMessageViewModel";
    }
  }
}
