/*
 * Exposes KeyModule's team view model name as a Dagger Factory, always returning one holder-held
 * instance.
 */
package com.dallaria.wetalk.ui.team;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TeamViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static TeamViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // The null check is a Dagger guard on provides methods; this constant string never trips it.
    return Preconditions.checkNotNullFromProvides(TeamViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final TeamViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TeamViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
