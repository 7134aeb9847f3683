/*
 * A recorded observation whose roles, such as Media or Identifiable, are reached through as.
 */
package it.valladex.observation;

import javax.annotation.Nonnull;

public interface Observation
  {
    public static final Class<Observation> Observation = Observation.class;

    @Nonnull
    public <T> T as (@Nonnull Class<T> type);
  }
