/*
 * Wraps KeyModule.provide() as a Factory<String>. The factory holds no state, so create() always
 * returns one shared instance kept in InstanceHolder.
 */
package com.dallaria.wetalk.ui.devices;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DevicesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static DevicesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // checkNotNullFromProvides throws if the provides method returns null; here the value is a
    // constant name.
    return Preconditions.checkNotNullFromProvides(DevicesViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * Holding INSTANCE in a nested class delays creating it until create() first reads it, and class
   * initialization creates it only once.
   */
  private static final class InstanceHolder {
    private static final DevicesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DevicesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
