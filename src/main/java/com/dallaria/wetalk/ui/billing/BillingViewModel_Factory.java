/*
 * Builds BillingViewModel objects for Dagger from a RecordingRepository provider: create() stores
 * the provider, get() resolves it, and newInstance() passes the repository to the constructor.
 */
package com.dallaria.wetalk.ui.billing;

import com.dallaria.wetalk.data.repository.RecordingRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BillingViewModel_Factory implements Factory<BillingViewModel> {
  private final Provider<RecordingRepository> repositoryProvider;

  public BillingViewModel_Factory(Provider<RecordingRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public BillingViewModel get() {
    // The repository is resolved on every call, so each new view model gets whatever the provider
    // returns at that moment.
    return newInstance(repositoryProvider.get());
  }

  public static BillingViewModel_Factory create(
      Provider<RecordingRepository> repositoryProvider) {
    return new BillingViewModel_Factory(repositoryProvider);
  }

  public static BillingViewModel newInstance(RecordingRepository repository) {
    return new BillingViewModel(repository);
  }
}
