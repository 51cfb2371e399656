/*
 * Builds DailyReportRepository objects for Dagger from an ApiService provider and a TokenManager
 * provider. create() stores both providers, get() resolves them and passes them to newInstance(),
 * and newInstance() calls the constructor, so callers that already hold both objects can skip the
 * providers.
 */
package com.dallaria.wetalk.data.repository;

import com.dallaria.wetalk.data.api.ApiService;
import com.dallaria.wetalk.util.TokenManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DailyReportRepository_Factory implements Factory<DailyReportRepository> {
  private final Provider<ApiService> apiProvider;

  private final Provider<TokenManager> tokenManagerProvider;

  public DailyReportRepository_Factory(Provider<ApiService> apiProvider,
      Provider<TokenManager> tokenManagerProvider) {
    this.apiProvider = apiProvider;
    this.tokenManagerProvider = tokenManagerProvider;
  }

  @Override
  public DailyReportRepository get() {
    // Both providers are asked again on every call, so each call constructs a new repository; any
    // sharing of the ApiService or TokenManager comes only from how those providers cache.
    return newInstance(apiProvider.get(), tokenManagerProvider.get());
  }

  public static DailyReportRepository_Factory create(Provider<ApiService> apiProvider,
      Provider<TokenManager> tokenManagerProvider) {
    return new DailyReportRepository_Factory(apiProvider, tokenManagerProvider);
  }

  public static DailyReportRepository newInstance(ApiService api, TokenManager tokenManager) {
    return new DailyReportRepository(api, tokenManager);
  }
}
