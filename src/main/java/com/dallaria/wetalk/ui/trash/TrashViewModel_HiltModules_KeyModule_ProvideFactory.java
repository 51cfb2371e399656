/*
 * Exposes KeyModule.provide as a Dagger Factory of String. Both get and the static provide return
 * the TrashViewModel class-name key after a non-null check.
 */
package com.dallaria.wetalk.ui.trash;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TrashViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static TrashViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // checkNotNullFromProvides throws if the module method returns null, but KeyModule.provide
    // returns a string literal, so the check always passes.
    return Preconditions.checkNotNullFromProvides(TrashViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The holder class builds INSTANCE on first use of create, and JVM class initialization makes
   * that one-time build thread-safe.
   */
  private static final class InstanceHolder {
    private static final TrashViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TrashViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
