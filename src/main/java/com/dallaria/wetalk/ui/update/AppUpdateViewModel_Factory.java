/*
 * Builds AppUpdateViewModel objects for Dagger from a stored ApiService provider. get pulls an
 * ApiService and passes it to newInstance, which calls the constructor.
 */
package com.dallaria.wetalk.ui.update;

import com.dallaria.wetalk.data.api.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppUpdateViewModel_Factory implements Factory<AppUpdateViewModel> {
  private final Provider<ApiService> apiProvider;

  public AppUpdateViewModel_Factory(Provider<ApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public AppUpdateViewModel get() {
    return newInstance(apiProvider.get());
  }

  public static AppUpdateViewModel_Factory create(Provider<ApiService> apiProvider) {
    return new AppUpdateViewModel_Factory(apiProvider);
  }

  public static AppUpdateViewModel newInstance(ApiService api) {
    return new AppUpdateViewModel(api);
  }
}
