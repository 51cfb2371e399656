/*
 * Builds DailyReportsViewModel objects for Dagger from a DailyReportRepository provider: create()
 * stores the provider, get() resolves it, and newInstance() passes the repository to the
 * constructor.
 */
package com.dallaria.wetalk.ui.dailyreport;

import com.dallaria.wetalk.data.repository.DailyReportRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DailyReportsViewModel_Factory implements Factory<DailyReportsViewModel> {
  private final Provider<DailyReportRepository> repositoryProvider;

  public DailyReportsViewModel_Factory(Provider<DailyReportRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public DailyReportsViewModel get() {
    // Each call resolves the repository again and constructs a separate view model, so any sharing
    // of the repository comes only from the provider.
    return newInstance(repositoryProvider.get());
  }

  public static DailyReportsViewModel_Factory create(
      Provider<DailyReportRepository> repositoryProvider) {
    return new DailyReportsViewModel_Factory(repositoryProvider);
  }

  public static DailyReportsViewModel newInstance(DailyReportRepository repository) {
    return new DailyReportsViewModel(repository);
  }
}
