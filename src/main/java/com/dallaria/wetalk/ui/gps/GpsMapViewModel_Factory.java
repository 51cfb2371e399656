/*
 * Builds GpsMapViewModel instances for the injection graph, asking the stored provider for a
 * DeviceRepository on each get call, so every new view model receives whatever that provider
 * supplies at that moment.
 */
package com.dallaria.wetalk.ui.gps;

import com.dallaria.wetalk.data.repository.DeviceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GpsMapViewModel_Factory implements Factory<GpsMapViewModel> {
  private final Provider<DeviceRepository> deviceRepositoryProvider;

  public GpsMapViewModel_Factory(Provider<DeviceRepository> deviceRepositoryProvider) {
    this.deviceRepositoryProvider = deviceRepositoryProvider;
  }

  @Override
  public GpsMapViewModel get() {
    // The repository is resolved here, when get runs, and not in the constructor; the factory
    // itself never holds a repository.
    return newInstance(deviceRepositoryProvider.get());
  }

  public static GpsMapViewModel_Factory create(
      Provider<DeviceRepository> deviceRepositoryProvider) {
    return new GpsMapViewModel_Factory(deviceRepositoryProvider);
  }

  public static GpsMapViewModel newInstance(DeviceRepository deviceRepository) {
    return new GpsMapViewModel(deviceRepository);
  }
}
