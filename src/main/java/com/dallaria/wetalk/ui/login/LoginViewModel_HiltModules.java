/*
 * Registers LoginViewModel for view model lookup. It contributes the view model to a ViewModel map
 * under its fully qualified class name and adds the same name to a string key set, so both strings
 * must match.
 */
package com.dallaria.wetalk.ui.login;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class LoginViewModel_HiltModules {
  private LoginViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The map entry points directly at the injected LoginViewModel binding, with no extra object
     * created.
     */
    @Binds
    @IntoMap
    @StringKey("com.dallaria.wetalk.ui.login.LoginViewModel")
    public abstract ViewModel binds(LoginViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.dallaria.wetalk.ui.login.LoginViewModel";
    }
  }
}
