/*
 * Creates VoiceprintsViewModel objects for Dagger from four stored providers: ApiService,
 * WorkspaceManager, TokenManager and Context. create and the constructor only wrap the providers,
 * so nothing is resolved until get. get then resolves each provider once, in that order, and
 * passes the results to newInstance, which calls the constructor with the same argument order.
 */
package com.dallaria.wetalk.ui.voiceprints;

import android.content.Context;

import com.dallaria.wetalk.data.api.ApiService;
import com.dallaria.wetalk.data.workspace.WorkspaceManager;
import com.dallaria.wetalk.util.TokenManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VoiceprintsViewModel_Factory implements Factory<VoiceprintsViewModel> {
  private final Provider<ApiService> apiProvider;

  private final Provider<WorkspaceManager> workspaceManagerProvider;

  private final Provider<TokenManager> tokenManagerProvider;

  private final Provider<Context> contextProvider;

  public VoiceprintsViewModel_Factory(Provider<ApiService> apiProvider,
      Provider<WorkspaceManager> workspaceManagerProvider,
      Provider<TokenManager> tokenManagerProvider, Provider<Context> contextProvider) {
    this.apiProvider = apiProvider;
    this.workspaceManagerProvider = workspaceManagerProvider;
    this.tokenManagerProvider = tokenManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public VoiceprintsViewModel get() {
    // Context comes last here, matching the VoiceprintsViewModel constructor. Each call builds a
    // new view model, and whether the four dependencies are shared depends on each provider's
    // scope.
    return newInstance(apiProvider.get(), workspaceManagerProvider.get(), tokenManagerProvider.get(), contextProvider.get());
  }

  public static VoiceprintsViewModel_Factory create(Provider<ApiService> apiProvider,
      Provider<WorkspaceManager> workspaceManagerProvider,
      Provider<TokenManager> tokenManagerProvider, Provider<Context> contextProvider) {
    return new VoiceprintsViewModel_Factory(apiProvider, workspaceManagerProvider, tokenManagerProvider, contextProvider);
  }

  /**
   * If the VoiceprintsViewModel constructor's parameter order changes, this signature and the call
   * in get must change with it.
   */
  public static VoiceprintsViewModel newInstance(ApiService api,
      WorkspaceManager workspaceManager, TokenManager tokenManager, Context context) {
    return new VoiceprintsViewModel(api, workspaceManager, tokenManager, context);
  }
}
