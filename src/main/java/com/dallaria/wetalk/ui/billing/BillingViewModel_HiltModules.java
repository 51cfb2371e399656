/*
 * Registers BillingViewModel with Hilt's view model lookup through two modules. BindsModule puts
 * the instance into a ViewModel map keyed by its class name, and KeyModule adds that same name to
 * a set of strings.
 */
package com.dallaria.wetalk.ui.billing;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class BillingViewModel_HiltModules {
  private BillingViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.dallaria.wetalk.ui.billing.BillingViewModel")
    public abstract ViewModel binds(BillingViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.dallaria.wetalk.ui.billing.BillingViewModel";
    }
  }
}
