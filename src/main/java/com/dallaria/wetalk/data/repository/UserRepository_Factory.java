/*
 * Builds UserRepository objects for Dagger from three providers: ApiService, TokenManager and an
 * Android Context. create() stores the providers, get() resolves all three, and newInstance()
 * calls the constructor, so callers that already hold the objects can skip the providers.
 */
package com.dallaria.wetalk.data.repository;

import android.content.Context;

import com.dallaria.wetalk.data.api.ApiService;
import com.dallaria.wetalk.util.TokenManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserRepository_Factory implements Factory<UserRepository> {
  private final Provider<ApiService> apiProvider;

  private final Provider<TokenManager> tokenManagerProvider;

  private final Provider<Context> contextProvider;

  public UserRepository_Factory(Provider<ApiService> apiProvider,
      Provider<TokenManager> tokenManagerProvider, Provider<Context> contextProvider) {
    this.apiProvider = apiProvider;
    this.tokenManagerProvider = tokenManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public UserRepository get() {
    // The providers are resolved left to right in newInstance's parameter order, and every call
    // yields a new UserRepository.
    return newInstance(apiProvider.get(), tokenManagerProvider.get(), contextProvider.get());
  }

  public static UserRepository_Factory create(Provider<ApiService> apiProvider,
      Provider<TokenManager> tokenManagerProvider, Provider<Context> contextProvider) {
    return new UserRepository_Factory(apiProvider, tokenManagerProvider, contextProvider);
  }

  public static UserRepository newInstance(ApiService api, TokenManager tokenManager,
      Context context) {
    // The argument order must match the UserRepository constructor: api, then tokenManager, then
    // context.
    return new UserRepository(api, tokenManager, context);
  }
}
