/*
 * Exposes the GpsMapViewModel key string as a stateless Factory with one shared instance. provide
 * forwards to KeyModule.provide, and checkNotNullFromProvides throws if that result is null.
 */
package com.dallaria.wetalk.ui.gps;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GpsMapViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static GpsMapViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(GpsMapViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The holder class is initialized on the first create call, so the single instance is built
   * lazily and only once.
   */
  private static final class InstanceHolder {
    private static final GpsMapViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new GpsMapViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
