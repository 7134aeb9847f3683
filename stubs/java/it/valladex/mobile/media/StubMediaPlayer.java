/*
 * Every play call returns a new controller that ignores the media and stays playing until dispose,
 * which fires a playing change on each call.
 */
package it.valladex.mobile.media;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.annotation.Nonnull;

/**
 * Stand-in for the device's media player: there is no audio device here, so a media plays until its controller is
 * disposed.
 */
public class StubMediaPlayer implements MediaPlayer
  {
    @Override @Nonnull
    public Controller play (final @Nonnull Media media)
      {
        return new Controller()
          {
            private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

            private boolean playing = true;

            @Override
            public boolean isPlaying()
              {
                return playing;
              }

            @Override
            public void dispose()
              {
                playing = false;
                propertyChangeSupport.firePropertyChange("playing", true, false);
              }

            @Override
            public void addPropertyChangeListener (final @Nonnull PropertyChangeListener listener)
              {
                propertyChangeSupport.addPropertyChangeListener(listener);
              }

            @Override
            public void removePropertyChangeListener (final @Nonnull PropertyChangeListener listener)
              {
                propertyChangeSupport.removePropertyChangeListener(listener);
              }
          };
      }
  }
