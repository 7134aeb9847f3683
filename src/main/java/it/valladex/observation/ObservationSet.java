/*
 * Holds a list of items and lets callers pick out those of one type.
 */
package it.valladex.observation;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

public class ObservationSet
  {
    public static interface Finder<T>
      {
        @Nonnull
        public List<T> results();
      }

    @Nonnull
    private final List<?> items;

    public ObservationSet (final @Nonnull List<?> items)
      {
        this.items = items;
      }

    @Nonnull
    public <T> Finder<T> find (final @Nonnull Class<T> type)
      {
        // The list is stored without copying and filtered again on each results call, so later
        // changes to it show up.
        return () -> items.stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
      }
  }
