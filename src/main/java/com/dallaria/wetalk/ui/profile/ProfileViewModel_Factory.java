/*
 * Supplies ProfileViewModel objects to Dagger. It keeps one Provider for each of the four
 * constructor dependencies and resolves all of them on every get() call. Callers can use create to
 * wrap existing providers, or newInstance to build directly from dependencies they already hold.
 */
package com.dallaria.wetalk.ui.profile;

import com.dallaria.wetalk.data.api.ApiService;
import com.dallaria.wetalk.data.repository.DeviceRepository;
import com.dallaria.wetalk.data.repository.UserRepository;
import com.dallaria.wetalk.data.workspace.WorkspaceManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<DeviceRepository> deviceRepositoryProvider;

  private final Provider<ApiService> apiProvider;

  private final Provider<WorkspaceManager> workspaceManagerProvider;

  /**
   * The providers are only stored here, so no repository, API or workspace object is fetched until
   * get() runs.
   */
  public ProfileViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<DeviceRepository> deviceRepositoryProvider, Provider<ApiService> apiProvider,
      Provider<WorkspaceManager> workspaceManagerProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.deviceRepositoryProvider = deviceRepositoryProvider;
    this.apiProvider = apiProvider;
    this.workspaceManagerProvider = workspaceManagerProvider;
  }

  /**
   * Every call asks each provider again, so whether two view models share a repository depends on
   * how those providers are scoped. The argument order must follow the ProfileViewModel
   * constructor.
   */
  @Override
  public ProfileViewModel get() {
    return newInstance(userRepositoryProvider.get(), deviceRepositoryProvider.get(), apiProvider.get(), workspaceManagerProvider.get());
  }

  public static ProfileViewModel_Factory create(
      Provider<UserRepository> userRepositoryProvider,
      Provider<DeviceRepository> deviceRepositoryProvider, Provider<ApiService> apiProvider,
      Provider<WorkspaceManager> workspaceManagerProvider) {
    return new ProfileViewModel_Factory(userRepositoryProvider, deviceRepositoryProvider, apiProvider, workspaceManagerProvider);
  }

  public static ProfileViewModel newInstance(UserRepository userRepository,
      DeviceRepository deviceRepository, ApiService api, WorkspaceManager workspaceManager) {
    return new ProfileViewModel(userRepository, deviceRepository, api, workspaceManager);
  }
}
