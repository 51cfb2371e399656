/*
 * Supplies MessageRepository objects to Dagger from one ApiService provider: create() stores the
 * provider, get() resolves it, and newInstance() calls the constructor directly.
 */
package com.dallaria.wetalk.data.repository;

import com.dallaria.wetalk.data.api.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MessageRepository_Factory implements Factory<MessageRepository> {
  private final Provider<ApiService> apiProvider;

  public MessageRepository_Factory(Provider<ApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public MessageRepository get() {
    // Each call resolves the ApiService at that moment and constructs a separate MessageRepository
    // around it.
    return newInstance(apiProvider.get());
  }

  public static MessageRepository_Factory create(Provider<ApiService> apiProvider) {
    return new MessageRepository_Factory(apiProvider);
  }

  public static MessageRepository newInstance(ApiService api) {
    return new MessageRepository(api);
  }
}
