/*
 * Represents one archive recording as media that is copied from its URL into the card folder and
 * can be removed again, reporting status and progress to listeners. The local file is fixed at
 * construction, and the starting status depends on whether that file exists. download, refresh and
 * remove then change the status through setStatus.
 */
package it.valladex.bluebill.mobile.taxonomy.factsheet;

import it.valladex.mobile.io.DefaultMasterFileSystem;
import it.valladex.mobile.media.Media;
import it.valladex.mobile.util.Downloadable;
import it.valladex.role.Identifiable;
import it.valladex.role.StringRenderable;
import it.valladex.util.AsException;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.annotation.Nonnull;

/**
 * A recording of the sound archive, downloaded to the card's file named as its URL's file.
 */
final class ArchiveMedia implements Media, Downloadable, Downloadable.Removable, Identifiable, StringRenderable
  {
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    @Nonnull
    private final URL url;

    @Nonnull
    private final String label;

    @Nonnull
    private final File file;

    @Nonnull
    private Status status;

    ArchiveMedia (final @Nonnull URL url, final @Nonnull String label)
      {
        this.url = url;
        this.label = label;
        // Only the last path segment is kept: a URL ending in media/turdus-merula-song.mp3 maps to
        // turdus-merula-song.mp3 in the card folder, so URLs with the same final name share one
        // file.
        file = new File(DefaultMasterFileSystem.getFolder(), new File(url.getPath()).getName());
        // A file left from an earlier run counts as downloaded, whatever its content.
        status = file.exists() ? Status.DOWNLOADED : Status.NOT_DOWNLOADED;
      }

    @Override @Nonnull
    public <T> T as (final @Nonnull Class<T> type)
      {
        if (type.isInstance(this))
          {
            return type.cast(this);
          }

        throw new AsException(type);
      }

    @Override @Nonnull
    public String getId()
      {
        return url.toString();
      }

    @Override @Nonnull
    public String render()
      {
        return label;
      }

    @Override @Nonnull
    public Status getStatus()
      {
        return status;
      }

    /**
     * Copies the URL to the file on the calling thread; ends in DOWNLOADED, or BROKEN with the partial file removed.
     */
    @Override
    public void download()
      {
        // From DOWNLOADED this fires a change to NOT_DOWNLOADED before the copy; from
        // NOT_DOWNLOADED nothing fires, since PropertyChangeSupport drops equal old and new
        // values.
        setStatus(Status.NOT_DOWNLOADED);

        try (final InputStream is = url.openStream(); final OutputStream os = new FileOutputStream(file))
          {
            final byte[] buffer = new byte[8192];
            long count = 0;

            for (int n; (n = is.read(buffer)) != -1; )
              {
                os.write(buffer, 0, n);
                final long previousCount = count;
                count += n;
                // The values are running byte totals: reads of 8192 and then 100 bytes fire 0 to
                // 8192, then 8192 to 8292.
                propertyChangeSupport.firePropertyChange("downloadProgress", previousCount, count);
              }
          }
        catch (IOException e)
          {
            // Both streams are already closed here; any IOException, even one from opening the
            // URL, deletes the file, including an earlier complete copy.
            file.delete();
            setStatus(Status.BROKEN);
            return;
          }

        setStatus(Status.DOWNLOADED);
      }

    @Override
    public void refresh()
      {
        download();
      }

    @Override
    public void remove()
      throws IOException
      {
        // Files.delete throws when the file is missing, so the status stays as it was.
        Files.delete(file.toPath());
        setStatus(Status.NOT_DOWNLOADED);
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

    private void setStatus (final @Nonnull Status status)
      {
        final Status previousStatus = this.status;
        this.status = status;
        propertyChangeSupport.firePropertyChange("status", previousStatus, status);
      }
  }
