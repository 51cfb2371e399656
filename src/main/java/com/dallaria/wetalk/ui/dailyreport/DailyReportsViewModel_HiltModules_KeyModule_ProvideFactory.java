/*
 * Wraps KeyModule.provide() as a Factory<String>. The factory holds no state, so create() always
 * returns one shared instance kept in InstanceHolder.
 */
package com.dallaria.wetalk.ui.dailyreport;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DailyReportsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static DailyReportsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // checkNotNullFromProvides throws if the provides method returns null; the wrapped method
    // returns a constant name.
    return Preconditions.checkNotNullFromProvides(DailyReportsViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The nested holder delays creating INSTANCE until create() first reads it, and class
   * initialization makes that happen only once.
   */
  private static final class InstanceHolder {
    private static final DailyReportsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DailyReportsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
