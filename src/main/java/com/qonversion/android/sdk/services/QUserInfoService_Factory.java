/*
 * Builds QUserInfoService instances for dependency injection by resolving a Cache and a
 * TokenStorage from providers and passing them to the service constructor.
 */
package com.qonversion.android.sdk.services;

import com.qonversion.android.sdk.storage.Cache;
import com.qonversion.android.sdk.storage.TokenStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class QUserInfoService_Factory implements Factory<QUserInfoService> {
  /**
   * Providers are stored unresolved, so no dependency is fetched until get is called.
   */
  private final Provider<Cache> preferencesProvider;

  private final Provider<TokenStorage> tokenStorageProvider;

  public QUserInfoService_Factory(Provider<Cache> preferencesProvider,
      Provider<TokenStorage> tokenStorageProvider) {
    this.preferencesProvider = preferencesProvider;
    this.tokenStorageProvider = tokenStorageProvider;
  }

  @Override
  public QUserInfoService get() {
    // Both providers are queried on every call, so instance sharing depends on their scoping.
    return newInstance(preferencesProvider.get(), tokenStorageProvider.get());
  }

  public static QUserInfoService_Factory create(Provider<Cache> preferencesProvider,
      Provider<TokenStorage> tokenStorageProvider) {
    return new QUserInfoService_Factory(preferencesProvider, tokenStorageProvider);
  }

  /**
   * Lets callers construct the service directly from already resolved dependencies.
   */
  public static QUserInfoService newInstance(Cache preferences, TokenStorage tokenStorage) {
    return new QUserInfoService(preferences, tokenStorage);
  }
}
