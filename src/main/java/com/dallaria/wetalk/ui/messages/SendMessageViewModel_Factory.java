/*
 * Creates SendMessageViewModel instances from an ApiService and a WorkspaceManager. Both come from
 * providers that the constructor stores. Each get call asks both providers again, so whether two
 * view models share a WorkspaceManager depends on how that binding is scoped.
 */
package com.dallaria.wetalk.ui.messages;

import com.dallaria.wetalk.data.api.ApiService;
import com.dallaria.wetalk.data.workspace.WorkspaceManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SendMessageViewModel_Factory implements Factory<SendMessageViewModel> {
  private final Provider<ApiService> apiProvider;

  private final Provider<WorkspaceManager> workspaceManagerProvider;

  public SendMessageViewModel_Factory(Provider<ApiService> apiProvider,
      Provider<WorkspaceManager> workspaceManagerProvider) {
    this.apiProvider = apiProvider;
    this.workspaceManagerProvider = workspaceManagerProvider;
  }

  @Override
  public SendMessageViewModel get() {
    // The order matches the constructor: api first, then workspace manager.
    return newInstance(apiProvider.get(), workspaceManagerProvider.get());
  }

  public static SendMessageViewModel_Factory create(Provider<ApiService> apiProvider,
      Provider<WorkspaceManager> workspaceManagerProvider) {
    return new SendMessageViewModel_Factory(apiProvider, workspaceManagerProvider);
  }

  public static SendMessageViewModel newInstance(ApiService api,
      WorkspaceManager workspaceManager) {
    return new SendMessageViewModel(api, workspaceManager);
  }
}
