/*
 * Produces MessagesViewModel instances, each built from a MessageRepository taken from the stored
 * provider when get is called. The factory keeps only the provider and never a repository.
 */
package com.dallaria.wetalk.ui.messages;

import com.dallaria.wetalk.data.repository.MessageRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MessagesViewModel_Factory implements Factory<MessagesViewModel> {
  private final Provider<MessageRepository> repositoryProvider;

  public MessagesViewModel_Factory(Provider<MessageRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public MessagesViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static MessagesViewModel_Factory create(Provider<MessageRepository> repositoryProvider) {
    return new MessagesViewModel_Factory(repositoryProvider);
  }

  /**
   * Calls the constructor directly, so a caller that already has a repository can skip the
   * provider.
   */
  public static MessagesViewModel newInstance(MessageRepository repository) {
    return new MessagesViewModel(repository);
  }
}
