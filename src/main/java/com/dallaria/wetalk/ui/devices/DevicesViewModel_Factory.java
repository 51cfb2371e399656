/*
 * Builds DevicesViewModel objects for Dagger from a DeviceRepository provider and a
 * WorkspaceManager provider. create() stores both providers, get() resolves them, and
 * newInstance() calls the constructor, so callers that already hold the repository and the manager
 * can skip the providers.
 */
package com.dallaria.wetalk.ui.devices;

import com.dallaria.wetalk.data.repository.DeviceRepository;
import com.dallaria.wetalk.data.workspace.WorkspaceManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DevicesViewModel_Factory implements Factory<DevicesViewModel> {
  private final Provider<DeviceRepository> repositoryProvider;

  private final Provider<WorkspaceManager> workspaceManagerProvider;

  public DevicesViewModel_Factory(Provider<DeviceRepository> repositoryProvider,
      Provider<WorkspaceManager> workspaceManagerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.workspaceManagerProvider = workspaceManagerProvider;
  }

  @Override
  public DevicesViewModel get() {
    // Both providers are resolved on each call in the constructor's order, repository then
    // workspace manager, and every call yields a new view model.
    return newInstance(repositoryProvider.get(), workspaceManagerProvider.get());
  }

  public static DevicesViewModel_Factory create(Provider<DeviceRepository> repositoryProvider,
      Provider<WorkspaceManager> workspaceManagerProvider) {
    return new DevicesViewModel_Factory(repositoryProvider, workspaceManagerProvider);
  }

  public static DevicesViewModel newInstance(DeviceRepository repository,
      WorkspaceManager workspaceManager) {
    // The argument order must match the DevicesViewModel constructor; both parameters are
    // different types, so a swap would fail to compile rather than misbehave.
    return new DevicesViewModel(repository, workspaceManager);
  }
}
