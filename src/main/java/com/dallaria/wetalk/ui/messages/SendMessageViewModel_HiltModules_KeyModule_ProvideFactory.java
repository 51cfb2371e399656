/*
 * Exposes the SendMessageViewModel key string as a Factory backed by one lazily created shared
 * instance. Every get call goes through provide, which null-checks the KeyModule result.
 */
package com.dallaria.wetalk.ui.messages;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SendMessageViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  /**
   * This always returns the same instance, which works because the factory has no fields.
   */
  public static SendMessageViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(SendMessageViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final SendMessageViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SendMessageViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
