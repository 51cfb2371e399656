/*
 * Fills the deviceRepository field of a VirtualRecordService that already exists. injectMembers
 * reads one DeviceRepository from the stored provider and hands it to the static
 * injectDeviceRepository, which assigns the field directly.
 */
package com.dallaria.wetalk.ui.virtualdevice;

import com.dallaria.wetalk.data.repository.DeviceRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VirtualRecordService_MembersInjector implements MembersInjector<VirtualRecordService> {
  private final Provider<DeviceRepository> deviceRepositoryProvider;

  public VirtualRecordService_MembersInjector(
      Provider<DeviceRepository> deviceRepositoryProvider) {
    this.deviceRepositoryProvider = deviceRepositoryProvider;
  }

  public static MembersInjector<VirtualRecordService> create(
      Provider<DeviceRepository> deviceRepositoryProvider) {
    return new VirtualRecordService_MembersInjector(deviceRepositoryProvider);
  }

  @Override
  public void injectMembers(VirtualRecordService instance) {
    // Each call asks the provider again, so two injected services get the same repository only if
    // the provider is scoped.
    injectDeviceRepository(instance, deviceRepositoryProvider.get());
  }

  public static void injectDeviceRepository(VirtualRecordService instance,
      DeviceRepository deviceRepository) {
    // This is a plain field write, so deviceRepository must be visible within this package. Until
    // injectMembers runs, the field keeps whatever value the service gave it.
    instance.deviceRepository = deviceRepository;
  }
}
