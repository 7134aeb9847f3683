/*
 * Plays a media and returns a controller for that one playback, which reports whether it is still
 * playing, ends it through dispose, and notifies listeners.
 */
package it.valladex.mobile.media;

import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.annotation.Nonnull;

public interface MediaPlayer
  {
    public static interface Controller
      {
        public boolean isPlaying();

        public void dispose();

        public void addPropertyChangeListener (@Nonnull PropertyChangeListener listener);

        public void removePropertyChangeListener (@Nonnull PropertyChangeListener listener);
      }

    @Nonnull
    public Controller play (@Nonnull Media media)
      throws IOException;
  }
