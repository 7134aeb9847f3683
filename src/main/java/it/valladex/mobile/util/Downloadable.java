/*
 * Contract for media fetched to local storage: a status, download, refresh and listeners, with
 * Removable as a separate role that adds deletion.
 */
package it.valladex.mobile.util;

import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * Fires "status" and "downloadProgress" with itself as source.
 */
public interface Downloadable
  {
    /**
     * Class constants let callers write as(Downloadable) or as(Removable) after a static import.
     */
    public static final Class<Downloadable> Downloadable = Downloadable.class;

    public static final Class<Removable> Removable = Removable.class;

    public static enum Status
      {
        NOT_DOWNLOADED, DOWNLOADED, OBSOLETE, BROKEN
      }

    public static interface Removable
      {
        public void remove()
          throws IOException;
      }

    @Nonnull
    public Status getStatus();

    public void download();

    public void refresh();

    public void addPropertyChangeListener (@Nonnull PropertyChangeListener listener);

    public void removePropertyChangeListener (@Nonnull PropertyChangeListener listener);
  }
