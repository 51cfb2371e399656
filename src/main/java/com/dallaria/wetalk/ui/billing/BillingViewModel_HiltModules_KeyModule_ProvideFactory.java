/*
 * Wraps KeyModule.provide() as a Factory<String>. The factory has no state or dependencies, so
 * create() always returns one shared instance kept in InstanceHolder.
 */
package com.dallaria.wetalk.ui.billing;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BillingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static BillingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // checkNotNullFromProvides throws if the provides method returns null, but here that method
    // returns a constant class name.
    return Preconditions.checkNotNullFromProvides(BillingViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * Holding INSTANCE in a nested class delays creating it until create() first reads the field,
   * and class initialization ensures it is created only once.
   */
  private static final class InstanceHolder {
    private static final BillingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BillingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
