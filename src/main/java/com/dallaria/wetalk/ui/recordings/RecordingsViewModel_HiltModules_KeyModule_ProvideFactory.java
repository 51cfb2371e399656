/*
 * Wraps KeyModule.provide() as a Dagger Factory. All callers share one stateless instance, which
 * is held in a nested class and created on first use.
 */
package com.dallaria.wetalk.ui.recordings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RecordingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static RecordingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * checkNotNullFromProvides throws if provide() returns null, which the constant string here
   * never does.
   */
  public static String provide() {
    return Preconditions.checkNotNullFromProvides(RecordingsViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final RecordingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RecordingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
