/*
 * Builds WorkspaceManager objects for Dagger from a TokenManager provider and an ApiService
 * provider. create() stores both providers, get() resolves them, and newInstance() calls the
 * constructor.
 */
package com.dallaria.wetalk.data.workspace;

import com.dallaria.wetalk.data.api.ApiService;
import com.dallaria.wetalk.util.TokenManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WorkspaceManager_Factory implements Factory<WorkspaceManager> {
  /**
   * TokenManager comes before ApiService here, the reverse of the repository factories, because
   * newInstance and the WorkspaceManager constructor take it first.
   */
  private final Provider<TokenManager> tokenManagerProvider;

  private final Provider<ApiService> apiProvider;

  public WorkspaceManager_Factory(Provider<TokenManager> tokenManagerProvider,
      Provider<ApiService> apiProvider) {
    this.tokenManagerProvider = tokenManagerProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public WorkspaceManager get() {
    // Resolves both providers on each call and builds a new WorkspaceManager from them.
    return newInstance(tokenManagerProvider.get(), apiProvider.get());
  }

  public static WorkspaceManager_Factory create(Provider<TokenManager> tokenManagerProvider,
      Provider<ApiService> apiProvider) {
    return new WorkspaceManager_Factory(tokenManagerProvider, apiProvider);
  }

  public static WorkspaceManager newInstance(TokenManager tokenManager, ApiService api) {
    return new WorkspaceManager(tokenManager, api);
  }
}
