/*
 * Registers DailyReportsViewModel with Hilt's view model lookup through two modules. BindsModule
 * adds the instance to a ViewModel map keyed by its class name, and KeyModule adds that same name
 * to a string set.
 */
package com.dallaria.wetalk.ui.dailyreport;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class DailyReportsViewModel_HiltModules {
  private DailyReportsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.dallaria.wetalk.ui.dailyreport.DailyReportsViewModel")
    public abstract ViewModel binds(DailyReportsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.dallaria.wetalk.ui.dailyreport.DailyReportsViewModel";
    }
  }
}
