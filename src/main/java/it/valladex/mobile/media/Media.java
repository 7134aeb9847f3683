/*
 * Media that a player can play, with its roles reached through as.
 */
package it.valladex.mobile.media;

import javax.annotation.Nonnull;

public interface Media
  {
    public static final Class<Media> Media = Media.class;

    @Nonnull
    public <T> T as (@Nonnull Class<T> type);
  }
