/*
 * Builds javax.inject providers that ask the NetBeans Lookup on every get, with no caching, and
 * that fail with IllegalStateException when no implementation is registered.
 */
package it.valladex.netbeans.util;

import javax.annotation.Nonnull;
import javax.inject.Provider;

import org.openide.util.Lookup;

public final class Locator
  {
    private Locator()
      {
      }

    /**
     * Each get() asks the default Lookup, which reads META-INF/services.
     */
    @Nonnull
    public static <T> Provider<T> createProviderFor (final @Nonnull Class<T> type)
      {
        return () ->
          {
            final T service = Lookup.getDefault().lookup(type);

            // Lookup.lookup answers null when nothing matches.
            if (service == null)
              {
                throw new IllegalStateException("No " + type.getName() + " registered in META-INF/services");
              }

            return service;
          };
      }
  }
