/*
 * Supplies DeviceRepository objects to Dagger from one ApiService provider: create() stores the
 * provider, get() resolves it, and newInstance() calls the constructor.
 */
package com.dallaria.wetalk.data.repository;

import com.dallaria.wetalk.data.api.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceRepository_Factory implements Factory<DeviceRepository> {
  private final Provider<ApiService> apiProvider;

  public DeviceRepository_Factory(Provider<ApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public DeviceRepository get() {
    // The ApiService is resolved when get() runs, not when the factory is created, and each call
    // builds a new repository.
    return newInstance(apiProvider.get());
  }

  public static DeviceRepository_Factory create(Provider<ApiService> apiProvider) {
    return new DeviceRepository_Factory(apiProvider);
  }

  public static DeviceRepository newInstance(ApiService api) {
    return new DeviceRepository(api);
  }
}
