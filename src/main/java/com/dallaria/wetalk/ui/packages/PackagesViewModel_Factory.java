/*
 * Assembles PackagesViewModel instances from a PackageRepository, an OrderRepository and a
 * WorkspaceManager. The constructor and create only keep the three providers. get resolves all
 * three in turn and passes them to newInstance, which calls the view model constructor directly. A
 * caller that already holds the dependencies can use newInstance and skip the providers.
 */
package com.dallaria.wetalk.ui.packages;

import com.dallaria.wetalk.data.repository.OrderRepository;
import com.dallaria.wetalk.data.repository.PackageRepository;
import com.dallaria.wetalk.data.workspace.WorkspaceManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PackagesViewModel_Factory implements Factory<PackagesViewModel> {
  private final Provider<PackageRepository> packageRepositoryProvider;

  private final Provider<OrderRepository> orderRepositoryProvider;

  private final Provider<WorkspaceManager> workspaceManagerProvider;

  public PackagesViewModel_Factory(Provider<PackageRepository> packageRepositoryProvider,
      Provider<OrderRepository> orderRepositoryProvider,
      Provider<WorkspaceManager> workspaceManagerProvider) {
    this.packageRepositoryProvider = packageRepositoryProvider;
    this.orderRepositoryProvider = orderRepositoryProvider;
    this.workspaceManagerProvider = workspaceManagerProvider;
  }

  @Override
  public PackagesViewModel get() {
    // The providers are queried in parameter order: packages, orders, workspace. The three types
    // all differ, so a misordered argument list would not compile.
    return newInstance(packageRepositoryProvider.get(), orderRepositoryProvider.get(), workspaceManagerProvider.get());
  }

  /**
   * Each call returns a new factory, unlike the key factories, because this one holds per-caller
   * providers.
   */
  public static PackagesViewModel_Factory create(
      Provider<PackageRepository> packageRepositoryProvider,
      Provider<OrderRepository> orderRepositoryProvider,
      Provider<WorkspaceManager> workspaceManagerProvider) {
    return new PackagesViewModel_Factory(packageRepositoryProvider, orderRepositoryProvider, workspaceManagerProvider);
  }

  public static PackagesViewModel newInstance(PackageRepository packageRepository,
      OrderRepository orderRepository, WorkspaceManager workspaceManager) {
    return new PackagesViewModel(packageRepository, orderRepository, workspaceManager);
  }
}
