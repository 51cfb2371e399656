/*
 * Creates TeamViewModel objects for Dagger from providers of the API service, order repository and
 * package repository. get() resolves all three providers on every call and hands them to
 * newInstance. create only wraps the providers for later use.
 */
package com.dallaria.wetalk.ui.team;

import com.dallaria.wetalk.data.api.ApiService;
import com.dallaria.wetalk.data.repository.OrderRepository;
import com.dallaria.wetalk.data.repository.PackageRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TeamViewModel_Factory implements Factory<TeamViewModel> {
  private final Provider<ApiService> apiProvider;

  private final Provider<OrderRepository> orderRepositoryProvider;

  private final Provider<PackageRepository> packageRepositoryProvider;

  /**
   * Storing the providers, not their values, postpones every lookup until get() is called.
   */
  public TeamViewModel_Factory(Provider<ApiService> apiProvider,
      Provider<OrderRepository> orderRepositoryProvider,
      Provider<PackageRepository> packageRepositoryProvider) {
    this.apiProvider = apiProvider;
    this.orderRepositoryProvider = orderRepositoryProvider;
    this.packageRepositoryProvider = packageRepositoryProvider;
  }

  /**
   * Each call fetches new values from the providers, so their scopes determine any sharing. The
   * order must match the TeamViewModel constructor: API, orders, packages.
   */
  @Override
  public TeamViewModel get() {
    return newInstance(apiProvider.get(), orderRepositoryProvider.get(), packageRepositoryProvider.get());
  }

  public static TeamViewModel_Factory create(Provider<ApiService> apiProvider,
      Provider<OrderRepository> orderRepositoryProvider,
      Provider<PackageRepository> packageRepositoryProvider) {
    return new TeamViewModel_Factory(apiProvider, orderRepositoryProvider, packageRepositoryProvider);
  }

  public static TeamViewModel newInstance(ApiService api, OrderRepository orderRepository,
      PackageRepository packageRepository) {
    return new TeamViewModel(api, orderRepository, packageRepository);
  }
}
