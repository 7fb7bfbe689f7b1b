/*
 * Provides the installed package name as a String. On each get() it fetches the Context lazily and
 * passes it to ApkFileUtil.getPackageName. A null name is not returned; checkNotNull fails with
 * its message instead.
 */
package app.storage;

import android.content.Context;

import inject.Preconditions;
import inject.Provider;
import provider.Lazy;

public final class PackageNameFactory implements Provider<String> {

  /**
   * Context that contains the installed Android package's package name.
   */
  private final Lazy<Context> contextProvider;

  public PackageNameFactory(Lazy<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static PackageNameFactory create(Lazy<Context> contextProvider) {
    return new PackageNameFactory(contextProvider);
  }

  public static String providePackageName(Context context) {
    return Preconditions.checkNotNull(ApkFileUtil.getPackageName(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public String get() {
    return providePackageName(contextProvider.get());
  }
}
