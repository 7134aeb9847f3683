/*
 * Wraps a Media in a presentation model whose capabilities are the media itself, then its
 * Downloadable, Identifiable, Removable and StringRenderable roles, then any extra capabilities
 * the caller passes. download() starts a download only when the media is not already downloaded.
 * While the download runs, downloadListener re-fires each of the Downloadable's property changes
 * with this model as the source. It detaches itself once the status reaches BROKEN or DOWNLOADED.
 */
package it.valladex.bluebill.mobile.taxonomy.factsheet.presentationmodel;

import it.valladex.mobile.media.Media;
import it.valladex.mobile.util.Downloadable;
import it.valladex.mobile.util.Downloadable.Status;
import it.valladex.role.ui.spi.DefaultPresentationModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

import static it.valladex.mobile.util.Downloadable.Downloadable;
import static it.valladex.mobile.util.Downloadable.Removable;
import static it.valladex.role.Identifiable.Identifiable;
import static it.valladex.role.StringRenderable.StringRenderable;

public class MediaPresentationModel extends DefaultPresentationModel
  {
    /**
     * Attached only by download(), and removed by itself on a terminal status, so listeners on
     * this model see download events only while a download is in progress.
     */
    private final PropertyChangeListener downloadListener = new PropertyChangeListener()
      {
        @Override 
        public void propertyChange (final @Nonnull PropertyChangeEvent event) 
          {
            // A new event is built so that the source is this model rather than the Downloadable;
            // name, old value and new value are passed through unchanged.
            propertyChangeSupport.firePropertyChange(new PropertyChangeEvent(MediaPresentationModel.this, 
                    event.getPropertyName(), event.getOldValue(), event.getNewValue()));
            
            if ("status".equals(event.getPropertyName()))
              {
                final Status status = (Status)event.getNewValue();

                // Only these two statuses end the relay; any other status keeps the listener
                // attached.
                if ((status == Status.BROKEN) || (status == Status.DOWNLOADED))
                  {
                    as(Downloadable).removePropertyChangeListener(downloadListener);
                  }
              }
          }
      };
    
    public MediaPresentationModel (final @Nonnull Media media, final @Nonnull Object ... capabilities)
      {
        // The media roles always come first and the caller's capabilities follow in the order
        // given, because merged keeps order.
        super(merged(new Object[] { media, 
                                    media.as(Downloadable), 
                                    media.as(Identifiable), 
                                    media.as(Removable), 
                                    media.as(StringRenderable)
                                  }, capabilities));
      }
    
    public boolean isDownloaded()
      {
        return as(Downloadable).getStatus() == Status.DOWNLOADED;
      }

    public void download()
      {
        final Downloadable downloadable = as(Downloadable);

        // Already-downloaded media is left alone, so no listener is added and no download is
        // started.
        if (downloadable.getStatus() != Status.DOWNLOADED)
          {
            downloadable.addPropertyChangeListener(downloadListener);
            downloadable.download();
          }
      }
    
    /**
     * Concatenates a then b in order.
     */
    private static @Nonnull Object[] merged (final @Nonnull Object[] a, @Nonnull Object[] b)
      {
        // Example: a with 5 items and b with 2 items gives a 7-element array, with a's items
        // first; an empty b yields a copy of a.
        final List<Object> result = new ArrayList<>();
        result.addAll(Arrays.asList(a));
        result.addAll(Arrays.asList(b));
        
        return result.toArray();
      }
  }
