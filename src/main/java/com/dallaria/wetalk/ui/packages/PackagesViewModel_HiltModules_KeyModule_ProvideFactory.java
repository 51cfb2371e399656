/*
 * Wraps KeyModule.provide for PackagesViewModel as a stateless Factory. create hands out one
 * instance that the holder class initializes, and provide throws if the module ever returns null.
 */
package com.dallaria.wetalk.ui.packages;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PackagesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static PackagesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(PackagesViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The holder class loads on the first create call, so the instance is built lazily and once,
   * without explicit locking.
   */
  private static final class InstanceHolder {
    private static final PackagesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PackagesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
