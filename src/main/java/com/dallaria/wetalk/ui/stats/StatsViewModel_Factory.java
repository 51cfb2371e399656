/*
 * Creates StatsViewModel objects for Dagger from a DeviceRepository provider and a
 * WorkspaceManager provider. get() resolves both providers on each call, and create and
 * newInstance offer wrapping or direct construction.
 */
package com.dallaria.wetalk.ui.stats;

import com.dallaria.wetalk.data.repository.DeviceRepository;
import com.dallaria.wetalk.data.workspace.WorkspaceManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StatsViewModel_Factory implements Factory<StatsViewModel> {
  private final Provider<DeviceRepository> repositoryProvider;

  private final Provider<WorkspaceManager> workspaceManagerProvider;

  public StatsViewModel_Factory(Provider<DeviceRepository> repositoryProvider,
      Provider<WorkspaceManager> workspaceManagerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.workspaceManagerProvider = workspaceManagerProvider;
  }

  /**
   * Both providers are queried on every call; whether the same repository comes back depends on
   * its scope. Argument order follows the StatsViewModel constructor.
   */
  @Override
  public StatsViewModel get() {
    return newInstance(repositoryProvider.get(), workspaceManagerProvider.get());
  }

  public static StatsViewModel_Factory create(Provider<DeviceRepository> repositoryProvider,
      Provider<WorkspaceManager> workspaceManagerProvider) {
    return new StatsViewModel_Factory(repositoryProvider, workspaceManagerProvider);
  }

  public static StatsViewModel newInstance(DeviceRepository repository,
      WorkspaceManager workspaceManager) {
    return new StatsViewModel(repository, workspaceManager);
  }
}
