/*
 * Wraps KeyModule.provide as a Dagger Factory of String. get and the static provide both return
 * the VirtualDeviceRecordViewModel class-name key after a non-null check.
 */
package com.dallaria.wetalk.ui.virtualdevice;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class VirtualDeviceRecordViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static VirtualDeviceRecordViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // The wrapped method returns a string literal, so checkNotNullFromProvides always passes.
    return Preconditions.checkNotNullFromProvides(VirtualDeviceRecordViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * INSTANCE is created lazily on the first call to create, and the JVM's class-initialization
   * guarantee makes that thread-safe.
   */
  private static final class InstanceHolder {
    private static final VirtualDeviceRecordViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new VirtualDeviceRecordViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
