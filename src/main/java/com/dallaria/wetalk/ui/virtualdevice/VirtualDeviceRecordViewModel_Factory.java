/*
 * Creates VirtualDeviceRecordViewModel objects for Dagger from three stored providers: Context,
 * DeviceRepository and WorkspaceManager. create and the public constructor only keep the
 * providers, so no dependency is resolved until get runs. get then asks each provider once and
 * hands the three results to newInstance, which passes them straight to the constructor.
 */
package com.dallaria.wetalk.ui.virtualdevice;

import android.content.Context;

import com.dallaria.wetalk.data.repository.DeviceRepository;
import com.dallaria.wetalk.data.workspace.WorkspaceManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VirtualDeviceRecordViewModel_Factory implements Factory<VirtualDeviceRecordViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<DeviceRepository> deviceRepositoryProvider;

  private final Provider<WorkspaceManager> workspaceManagerProvider;

  public VirtualDeviceRecordViewModel_Factory(Provider<Context> contextProvider,
      Provider<DeviceRepository> deviceRepositoryProvider,
      Provider<WorkspaceManager> workspaceManagerProvider) {
    this.contextProvider = contextProvider;
    this.deviceRepositoryProvider = deviceRepositoryProvider;
    this.workspaceManagerProvider = workspaceManagerProvider;
  }

  @Override
  public VirtualDeviceRecordViewModel get() {
    // Java evaluates arguments left to right, so the Context provider is queried first and
    // WorkspaceManager last. Each call yields a new view model, while whether the dependencies are
    // shared depends on each provider's scope.
    return newInstance(contextProvider.get(), deviceRepositoryProvider.get(), workspaceManagerProvider.get());
  }

  public static VirtualDeviceRecordViewModel_Factory create(Provider<Context> contextProvider,
      Provider<DeviceRepository> deviceRepositoryProvider,
      Provider<WorkspaceManager> workspaceManagerProvider) {
    return new VirtualDeviceRecordViewModel_Factory(contextProvider, deviceRepositoryProvider, workspaceManagerProvider);
  }

  /**
   * The parameter order must match the VirtualDeviceRecordViewModel constructor. get relies on
   * this order.
   */
  public static VirtualDeviceRecordViewModel newInstance(Context context,
      DeviceRepository deviceRepository, WorkspaceManager workspaceManager) {
    return new VirtualDeviceRecordViewModel(context, deviceRepository, workspaceManager);
  }
}
