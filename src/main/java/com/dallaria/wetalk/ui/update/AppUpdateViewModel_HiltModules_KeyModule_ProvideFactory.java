/*
 * Exposes KeyModule.provide as a Dagger Factory of String. Both get and the static provide return
 * the AppUpdateViewModel class-name key after a non-null check.
 */
package com.dallaria.wetalk.ui.update;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppUpdateViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static AppUpdateViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // The wrapped method returns a literal, so the non-null check never throws here.
    return Preconditions.checkNotNullFromProvides(AppUpdateViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * INSTANCE is created once, on the first call to create, through JVM class initialization.
   */
  private static final class InstanceHolder {
    private static final AppUpdateViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AppUpdateViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
