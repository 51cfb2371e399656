/*
 * Exposes KeyModule.provide as a Dagger Factory of String. get and the static provide both return
 * the VoiceprintsViewModel class-name key after a non-null check.
 */
package com.dallaria.wetalk.ui.voiceprints;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class VoiceprintsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static VoiceprintsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // KeyModule.provide returns a string literal, so this non-null check never throws.
    return Preconditions.checkNotNullFromProvides(VoiceprintsViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The holder defers creating INSTANCE until the first call to create, and the JVM guarantees it
   * is built only once.
   */
  private static final class InstanceHolder {
    private static final VoiceprintsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new VoiceprintsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
