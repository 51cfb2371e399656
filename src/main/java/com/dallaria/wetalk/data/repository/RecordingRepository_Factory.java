/*
 * Builds RecordingRepository objects for Dagger from an ApiService provider and a TokenManager
 * provider. create() stores both providers, get() resolves them in constructor order, and
 * newInstance() does the construction for callers that already hold the two objects.
 */
package com.dallaria.wetalk.data.repository;

import com.dallaria.wetalk.data.api.ApiService;
import com.dallaria.wetalk.util.TokenManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecordingRepository_Factory implements Factory<RecordingRepository> {
  private final Provider<ApiService> apiProvider;

  private final Provider<TokenManager> tokenManagerProvider;

  public RecordingRepository_Factory(Provider<ApiService> apiProvider,
      Provider<TokenManager> tokenManagerProvider) {
    this.apiProvider = apiProvider;
    this.tokenManagerProvider = tokenManagerProvider;
  }

  @Override
  public RecordingRepository get() {
    // A new repository is built on every call; whether the ApiService or TokenManager is shared
    // depends only on those providers.
    return newInstance(apiProvider.get(), tokenManagerProvider.get());
  }

  public static RecordingRepository_Factory create(Provider<ApiService> apiProvider,
      Provider<TokenManager> tokenManagerProvider) {
    return new RecordingRepository_Factory(apiProvider, tokenManagerProvider);
  }

  public static RecordingRepository newInstance(ApiService api, TokenManager tokenManager) {
    return new RecordingRepository(api, tokenManager);
  }
}
