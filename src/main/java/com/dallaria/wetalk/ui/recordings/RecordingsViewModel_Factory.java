/*
 * Produces RecordingsViewModel objects for Dagger from four providers: recording repository, API
 * service, workspace manager and token manager. Each get() call resolves all four providers and
 * passes them to newInstance. create only wraps the providers, while newInstance builds directly
 * from resolved objects.
 */
package com.dallaria.wetalk.ui.recordings;

import com.dallaria.wetalk.data.api.ApiService;
import com.dallaria.wetalk.data.repository.RecordingRepository;
import com.dallaria.wetalk.data.workspace.WorkspaceManager;
import com.dallaria.wetalk.util.TokenManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecordingsViewModel_Factory implements Factory<RecordingsViewModel> {
  private final Provider<RecordingRepository> repositoryProvider;

  private final Provider<ApiService> apiProvider;

  private final Provider<WorkspaceManager> workspaceManagerProvider;

  private final Provider<TokenManager> tokenManagerProvider;

  /**
   * The providers are kept unresolved, so building the factory itself triggers no dependency
   * lookups.
   */
  public RecordingsViewModel_Factory(Provider<RecordingRepository> repositoryProvider,
      Provider<ApiService> apiProvider, Provider<WorkspaceManager> workspaceManagerProvider,
      Provider<TokenManager> tokenManagerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.apiProvider = apiProvider;
    this.workspaceManagerProvider = workspaceManagerProvider;
    this.tokenManagerProvider = tokenManagerProvider;
  }

  /**
   * A fresh lookup happens on each call, so provider scoping decides whether instances are reused.
   * The argument order must match the RecordingsViewModel constructor, or the wrong object would
   * reach a parameter of the same type position.
   */
  @Override
  public RecordingsViewModel get() {
    return newInstance(repositoryProvider.get(), apiProvider.get(), workspaceManagerProvider.get(), tokenManagerProvider.get());
  }

  public static RecordingsViewModel_Factory create(
      Provider<RecordingRepository> repositoryProvider, Provider<ApiService> apiProvider,
      Provider<WorkspaceManager> workspaceManagerProvider,
      Provider<TokenManager> tokenManagerProvider) {
    return new RecordingsViewModel_Factory(repositoryProvider, apiProvider, workspaceManagerProvider, tokenManagerProvider);
  }

  public static RecordingsViewModel newInstance(RecordingRepository repository, ApiService api,
      WorkspaceManager workspaceManager, TokenManager tokenManager) {
    return new RecordingsViewModel(repository, api, workspaceManager, tokenManager);
  }
}
