/*
 * Constructs LoginViewModel instances by fetching a UserRepository, an ApiService and a
 * TokenManager from their providers each time get runs. The constructor and create only store the
 * providers, and nothing is resolved before get. Any reuse of a dependency across view models
 * therefore depends on how each binding is scoped, not on this factory.
 */
package com.dallaria.wetalk.ui.login;

import com.dallaria.wetalk.data.api.ApiService;
import com.dallaria.wetalk.data.repository.UserRepository;
import com.dallaria.wetalk.util.TokenManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<ApiService> apiProvider;

  private final Provider<TokenManager> tokenManagerProvider;

  public LoginViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<ApiService> apiProvider, Provider<TokenManager> tokenManagerProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.apiProvider = apiProvider;
    this.tokenManagerProvider = tokenManagerProvider;
  }

  @Override
  public LoginViewModel get() {
    // The arguments follow the LoginViewModel constructor order: repository, api, token manager.
    return newInstance(userRepositoryProvider.get(), apiProvider.get(), tokenManagerProvider.get());
  }

  public static LoginViewModel_Factory create(Provider<UserRepository> userRepositoryProvider,
      Provider<ApiService> apiProvider, Provider<TokenManager> tokenManagerProvider) {
    return new LoginViewModel_Factory(userRepositoryProvider, apiProvider, tokenManagerProvider);
  }

  /**
   * A caller that already holds all three dependencies can use this method and skip the providers.
   */
  public static LoginViewModel newInstance(UserRepository userRepository, ApiService api,
      TokenManager tokenManager) {
    return new LoginViewModel(userRepository, api, tokenManager);
  }
}
