/*
 * Drives a taxon's sound fact sheet: it builds one MediaPresentationModel per loaded observation,
 * each carrying a SoundActionProvider whose actions call back into this controller. Which actions
 * are enabled, and which action is the default, follows from the media's Downloadable status and
 * from the single shared player controller. A download or refresh first asks for confirmation when
 * network use is not allowed, then checks that external storage is writable and has free space,
 * then attaches downloadablePropertyChangeListener to report the outcome. Playback keeps at most
 * one player controller at a time, and each state change ends in notifyStatusChanged on the view.
 */
package it.valladex.bluebill.mobile.taxonomy.factsheet.sound;

import it.valladex.bluebill.mobile.network.NetworkingPreferences;
import it.valladex.bluebill.mobile.taxonomy.factsheet.TaxonFactSheetViewControllerSupport;
import it.valladex.bluebill.mobile.taxonomy.factsheet.presentationmodel.MediaPresentationModel;
import it.valladex.bluebill.taxonomy.mobile.Taxon;
import it.valladex.mobile.io.FileSystem;
import it.valladex.mobile.io.MasterFileSystem;
import it.valladex.mobile.media.Media;
import it.valladex.mobile.media.MediaPlayer;
import it.valladex.mobile.ui.ActionEvent;
import it.valladex.mobile.ui.QuestionWithFeedback;
import it.valladex.mobile.util.Downloadable;
import it.valladex.mobile.util.Downloadable.Status;
import it.valladex.netbeans.util.Locator;
import it.valladex.observation.Observation;
import it.valladex.role.ui.ThreadBoundLookupContext;
import it.valladex.role.ui.ThreadBoundLookupContext.Task;
import it.valladex.role.ui.spi.ActionProviderSupport;
import it.valladex.role.ui.tmpswing.AbstractAction;
import it.valladex.role.ui.tmpswing.Action;
import it.valladex.util.AsException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.inject.Provider;

import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static it.valladex.mobile.media.Media.Media;
import static it.valladex.mobile.util.Downloadable.Downloadable;
import static it.valladex.mobile.util.Downloadable.Removable;
import static it.valladex.observation.Observation.Observation;
import static it.valladex.role.Identifiable.Identifiable;

public abstract class DefaultTaxonSoundFactSheetViewController 
extends TaxonFactSheetViewControllerSupport<TaxonSoundFactSheetView>
implements TaxonSoundFactSheetViewController
  {
    /**
     * A double, so byte counts divide into fractional megabytes.
     */
    private static final double MEGA = 1024 * 1024;
    
    /**
     * A download is refused when free space is at or below this.
     */
    static final long MIN_FREE_SPACE = (long)(20 * MEGA);
    
    private static final Logger log = LoggerFactory.getLogger(DefaultTaxonSoundFactSheetViewController.class);

    /**
     * Key class for every NbBundle message lookup in this controller and its inner actions.
     */
    private static final Class<DefaultTaxonSoundFactSheetViewController> bundleClass = DefaultTaxonSoundFactSheetViewController.class;
    
    /**
     * Only changes to these property names make downloadablePropertyChangeListener refresh the
     * view.
     */
    private static final List<String> WATCHED_PROPERTIES = Arrays.asList("status", "downloadProgress");
    
    /**
     * Lets doDownloadMedia apply the same storage checks and listener setup to both download and
     * refresh, differing only in the final call.
     */
    private enum Operation 
      {
        DOWNLOAD 
          {
            @Override
            public void run (final @Nonnull Downloadable downloadable)
              {
                downloadable.download();
              }
          },
        
        REFRESH 
          {
            @Override
            public void run (final @Nonnull Downloadable downloadable)
              {
                downloadable.refresh();
              }
          };

        public abstract void run (final @Nonnull Downloadable downloadable);
      }
    
    /**
     * Non-null only between a successful playMedia and the next disposePlayer; isPlaying and
     * disposePlayer both test it for null.
     */
    @CheckForNull
    MediaPlayer.Controller mediaPlayerController;

    @Nonnull
    private final Provider<MediaPlayer> mediaPlayer = Locator.createProviderFor(MediaPlayer.class);

    @Nonnull
    private final Provider<MasterFileSystem> masterFileSystem = Locator.createProviderFor(MasterFileSystem.class);

    @Nonnull
    private final Provider<NetworkingPreferences> networkingPreferences = 
            Locator.createProviderFor(NetworkingPreferences.class);

    /**
     * Not cleared by disposePlayer, so isPlaying also requires a live controller; compared by
     * reference, not equals.
     */
    @CheckForNull
    private Media playingMedia;

    public DefaultTaxonSoundFactSheetViewController (final @Nonnull TaxonSoundFactSheetView view, 
                                                     final @Nonnull Taxon taxon)
      { 
        super(view, taxon);
      }
    
    @Override
    public void disposePlayer()
      {
        log.info("disposePlayer()");
        
        // Detaching first means the disposed controller no longer reaches mediaChangeListener, and
        // nulling the field makes repeated calls do nothing.
        if (mediaPlayerController != null)
          {
            mediaPlayerController.removePropertyChangeListener(mediaChangeListener);
            mediaPlayerController.dispose();
            mediaPlayerController = null;
          }
      }

    /**
     * NOT_DOWNLOADED media is only downloadable, while OBSOLETE media is downloadable,
     * refreshable, deletable and playable at once.
     */
    boolean isDownloadable (final @Nonnull Media media)
      {
        return isStatus(media, Status.NOT_DOWNLOADED, Status.OBSOLETE, Status.BROKEN);
      }

    /**
     * BROKEN media can be refreshed but not played or deleted.
     */
    boolean isRefreshable (final @Nonnull Media media)
      {
        return isStatus(media, Status.DOWNLOADED, Status.OBSOLETE, Status.BROKEN);
      }
    
    boolean isDeletable (final @Nonnull Media media)
      {
        return isStatus(media, Status.DOWNLOADED, Status.OBSOLETE);
      }

    boolean isPlayable (final @Nonnull Media media)
      {
        return isStatus(media, Status.DOWNLOADED, Status.OBSOLETE);
      }

    boolean isPlaying (final @Nonnull Media media)
      {
        // Example: two different Media objects that are both DOWNLOADED give true only for the one
        // passed to the last playMedia, while its controller reports playing.
        return isPlayable(media) && (mediaPlayerController != null) 
                && mediaPlayerController.isPlaying() && (media == playingMedia);
      }
    
    boolean hasWebPage (final @Nonnull Observation observation)
      {
        // True exactly when the Identifiable lookup and getId complete without AsException; any
        // other exception propagates to the caller.
        boolean result = false;
        
        try
          {
            observation.as(Identifiable).getId();
            result = true;
          }
        catch (AsException e)
          { // not found
          }
        
        return result;
      }
    
    void downloadMedia (final @Nonnull Media media)
      {
        log.info("downloadMedia({})", media);

        // The status is checked again here, so a stale action invoked on media whose status has
        // since changed does nothing.
        if (isDownloadable(media))
          {
            downloadMediaWithConfirmation(media, Operation.DOWNLOAD);
          }
      }

    void refreshMedia (final @Nonnull Media media)
      {
        log.info("refreshMedia({})", media);

        if (isRefreshable(media))
          {
            downloadMediaWithConfirmation(media, Operation.REFRESH);
          }
      }

    void deleteMedia (final @Nonnull Media media)
      {
        log.info("deleteMedia({})", media);

        if (isDeletable(media))
          {
            final String title   = NbBundle.getMessage(bundleClass, "confirmDeletionTitle");
            final String message = NbBundle.getMessage(bundleClass, "confirmDeletionMessage");
            // Deletion happens only in onConfirm; if the user declines, the media and view stay
            // unchanged.
            view.confirmToDeleteMedia(new QuestionWithFeedback(title, message)
                {
                    @Override
                    public void onConfirm ()
                      {
                        try
                          {
                            media.as(Removable).remove();
                            // Bytes are converted to megabytes for the message, e.g. 52428800
                            // bytes / 1048576 = 50.0.
                            final double freeSpace = masterFileSystem.get().getExternalFileSystem().getFreeSpace() / MEGA;
                            view.notifyCompletion(NbBundle.getMessage(bundleClass, "deletionCompleted", freeSpace));
                          }
                        catch (Exception e)
                          {
                            // Any exception from remove or the free-space lookup is reported as a
                            // deletion failure instead of propagating.
                            log.warn("Can't delete sound {}", e);
                            log.warn("", e);
                            view.notifyError(NbBundle.getMessage(bundleClass, "deletionFailed"));
                          }

                        // Runs after both success and failure, so the view re-reads the status
                        // either way.
                        notifyStatusChanged();
                      }
                });
          }
      }

    void playMedia (final @Nonnull Media media)
      {
        log.info("playMedia({})", media);

        if (isPlayable(media))
          {
            try
              {
                // The old controller is disposed first, so at most one controller plays at once.
                // If play throws, playingMedia stays set but the controller is null, so isPlaying
                // stays false.
                disposePlayer();
                playingMedia = media;
                mediaPlayerController = mediaPlayer.get().play(media);
                // From here every player property change refreshes the view, until disposePlayer
                // detaches the listener.
                mediaPlayerController.addPropertyChangeListener(mediaChangeListener);
                view.notifyMediaPlaying(mediaPlayerController);
                notifyStatusChanged();
              }
            catch (Exception e)
              {
                log.warn("Can't play sound {}", e);
                log.warn("", e);
                view.notifyError(NbBundle.getMessage(bundleClass, "playFailed"));
              }
          }
      }

    void stopPlayer()
      {
        log.info("stopPlayer()");
        disposePlayer();
        notifyStatusChanged();
      }

    Media getMedia (final @Nonnegative int index)
      {
        return getObservation(index).as(Media);
      }
    
    Observation getObservation (final @Nonnegative int index)
      {
        return getPresentationModel(index).as(Observation);
      }
    
    @Override
    protected void createPresentationModels()
      throws IOException
      {
        // Observations are loaded and wrapped inside a task that ThreadBoundLookupContext runs
        // with this controller; an IOException from loading propagates out of
        // createPresentationModels.
        ThreadBoundLookupContext.with(this).run(new Task<IOException>()
          {
            @Override public void run()
              throws IOException 
              {
                for (final Observation observation : loadObservationSet().find(Observation).results()) 
                  {
                    final Media media = observation.as(Media);
                    // The observation and the action provider are added after the media roles, so
                    // the model can be queried both as Observation and for its actions.
                    add(new MediaPresentationModel(media,
                                                   observation, new SoundActionProvider(media, observation)));
                  }
              }
          });
      }    
 
    /**
     * Binds one media and its observation to this controller's actions; every action re-reads the
     * current status through the controller each time it is asked.
     */
    class SoundActionProvider extends ActionProviderSupport
      {
        @Nonnull
        private final Media media;
        
        /**
         * The default action for any status that is neither playing, playable nor downloadable.
         */
        private final Action doNothingAction = new DoNothingAction();

        private final Action downloadAction;
        
        private final Action refreshAction;

        private final Action playAction;

        private final Action stopAction;

        private final Action deleteAction;

        private final Action openWebPageAction;
        
        public SoundActionProvider (final @Nonnull Media media, final @Nonnull Observation observation)
          {
            this.media = media;
            downloadAction    = new DownloadAction(media);
            refreshAction    = new RefreshAction(media);
            playAction        = new PlayAction(media);
            stopAction        = new StopAction(media);
            deleteAction      = new DeleteAction(media);
            openWebPageAction = new OpenWebPageAction(observation);
          }

        @Override @Nonnull
        public Collection<? extends Action> getActions() 
          {
            // stopAction is not in this list; it can only be reached as the default action while
            // the media is playing.
            return Arrays.asList(playAction, downloadAction, refreshAction, deleteAction, openWebPageAction);
          }

        @Override @Nonnull
        public Action getDefaultAction() 
          {
            // Checked in priority order: OBSOLETE media that is not playing gets playAction, even
            // though downloadAction would also apply.
            return isPlaying(media)      ? stopAction
                 : isPlayable(media)     ? playAction
                 : isDownloadable(media) ? downloadAction
                 :                         doNothingAction;
          }
      }
    
    public class DownloadAction extends AbstractAction
      {
        private final Media media;
        
        public DownloadAction (final @Nonnull Media media)
          {
            // The label comes from the resource bundle; StopAction alone uses a literal name.
            super(NbBundle.getMessage(bundleClass, "downloadMedia"));
            this.media = media;
          }

        @Override
        public void actionPerformed (final @Nonnull ActionEvent event)
          {
            downloadMedia(media);
          }
        
        @Override
        public boolean isEnabled()
          {
            // Evaluated on each call, so the enabled state tracks status changes without any
            // listener.
            return isDownloadable(media);
          }
      }

    public class RefreshAction extends AbstractAction
      {
        private final Media media;
        
        public RefreshAction (final @Nonnull Media media)
          {
            super(NbBundle.getMessage(bundleClass, "refreshMedia"));
            this.media = media;
          }

        @Override
        public void actionPerformed (final @Nonnull ActionEvent event)
          {
            refreshMedia(media);
          }
        
        @Override
        public boolean isEnabled()
          {
            return isRefreshable(media);
          }
      }

    public class PlayAction extends AbstractAction
      {
        private final Media media;
        
        public PlayAction (final @Nonnull Media media)
          {
            super(NbBundle.getMessage(bundleClass, "playMedia"));
            this.media = media;
          }

        @Override
        public void actionPerformed (final @Nonnull ActionEvent event)
          {
            playMedia(media);
          }
        
        @Override
        public boolean isEnabled()
          {
            return isPlayable(media);
          }
      }

    public class StopAction extends AbstractAction
      {
        private final Media media;
        
        public StopAction (final @Nonnull Media media)
          {
            // Uses the literal "stop" instead of a bundle message, unlike the other actions.
            super("stop");
            this.media = media;
          }

        @Override
        public void actionPerformed (final @Nonnull ActionEvent event)
          {
            stopPlayer();
          }
        
        @Override
        public boolean isEnabled()
          {
            return isPlaying(media);
          }
      }

    public class DeleteAction extends AbstractAction
      {
        private final Media media;
        
        public DeleteAction (final @Nonnull Media media)
          {
            super(NbBundle.getMessage(bundleClass, "deleteMedia"));
            this.media = media;
          }

        @Override
        public void actionPerformed (final @Nonnull ActionEvent event)
          {
            deleteMedia(media);
          }
        
        @Override
        public boolean isEnabled()
          {
            return isDeletable(media);
          }
      }

    public class OpenWebPageAction extends AbstractAction
      {
        private final Observation observation;
        
        public OpenWebPageAction (final @Nonnull Observation observation)
          {
            super(NbBundle.getMessage(bundleClass, "openMediaWebPage"));
            this.observation = observation;
          }

        @Override
        public void actionPerformed (final @Nonnull ActionEvent event)
          {
            openWebPage(observation);
          }
        
        @Override
        public boolean isEnabled()
          {
            return hasWebPage(observation);
          }
      }

    /**
     * Built with the no-argument constructor, so no display name is set here.
     */
    public class DoNothingAction extends AbstractAction
      {
        @Override
        public void actionPerformed (final @Nonnull ActionEvent event)
          {
          }
      }

    /*******************************************************************************************************************
     * 
     * Refreshes the view whenever the media player changes its state.
     *
     ******************************************************************************************************************/
    final PropertyChangeListener mediaChangeListener = new PropertyChangeListener() 
      {
        // Every player property change, whatever its name or value, triggers a full view status
        // refresh.
        @Override
        public void propertyChange (final @Nonnull PropertyChangeEvent event) 
          {
            notifyStatusChanged();
          }
      };

    /*******************************************************************************************************************
     * 
     * Shared by all media: refreshes the view on download progress and notifies the outcome of a download.
     *
     ******************************************************************************************************************/
    final PropertyChangeListener downloadablePropertyChangeListener = new PropertyChangeListener() 
      {
        @Override
        public void propertyChange (final @Nonnull PropertyChangeEvent event)
          {
            // Old and new values are compared by reference, so an event whose values are different
            // objects that are equal still counts as a change.
            if (WATCHED_PROPERTIES.contains(event.getPropertyName()) && (event.getOldValue() != event.getNewValue())) 
              {
                notifyStatusChanged();
                
                if (event.getPropertyName().equals("status")) 
                  {
                    // The listener assumes that it is only attached to Downloadables, as
                    // doDownloadMedia does.
                    final Downloadable downloadable = (Downloadable)event.getSource();
                    
                    switch ((Status)event.getNewValue()) 
                      {
                        // Terminal statuses detach the shared listener from this one Downloadable
                        // only; other media that are still downloading keep it attached.
                        case DOWNLOADED:
                            final double freeSpace = masterFileSystem.get().getExternalFileSystem().getFreeSpace() / MEGA;
                            view.notifyCompletion(NbBundle.getMessage(bundleClass, "downloadComplete", freeSpace));
                            downloadable.removePropertyChangeListener(downloadablePropertyChangeListener);
                            break;

                        case BROKEN:
                            view.notifyError(NbBundle.getMessage(bundleClass, "downloadFailed"));
                            downloadable.removePropertyChangeListener(downloadablePropertyChangeListener);
                            break;
                      }
                  }
              }
          }
      };

    protected void notifyStatusChanged()
      {
        view.notifyStatusChanged();
      }

    /**
     * When network use is allowed, the download runs at once; otherwise it runs only if the user
     * confirms the question.
     */
    private void downloadMediaWithConfirmation (final @Nonnull Media media, final @Nonnull Operation operation)
      {
        final String title   = NbBundle.getMessage(bundleClass, "confirmDownloadTitle");
        final String message = NbBundle.getMessage(bundleClass, "confirmDownloadMessage");

        if (networkingPreferences.get().isNetworkConnectionAllowed())
          {
            doDownloadMedia(media, operation);
          }
        else
          {
            view.confirmToDownloadMedia(new QuestionWithFeedback(title, message)
              {
                @Override
                public void onConfirm()
                  {
                    doDownloadMedia(media, operation);
                  }
              });
          }
      }
    
    /**
     * The checks run in order: a storage that is not writable wins over low free space, and only
     * when both pass is the operation started.
     */
    void doDownloadMedia (final @Nonnull Media media, final @Nonnull Operation operation)
      { 
        final FileSystem externalFileSystem = masterFileSystem.get().getExternalFileSystem();

        // Check write permissions
        if (!externalFileSystem.isWritable())
          {
            final String title   = NbBundle.getMessage(bundleClass, "downloadFailed");
            final String message = NbBundle.getMessage(bundleClass, "diskNotMountedMessage");
            view.notifySdCardNotReady(new QuestionWithFeedback(title, message));
          }

        // Check free space
        else if (externalFileSystem.getFreeSpace() <= MIN_FREE_SPACE)
          {
            final String title   = NbBundle.getMessage(bundleClass, "downloadFailed");
            // MIN_FREE_SPACE / MEGA is 20971520 / 1048576 = 20.0, which is shown to the user as
            // the required megabytes.
            final String message = NbBundle.getMessage(bundleClass, "diskFullMessage", MIN_FREE_SPACE / MEGA);
            view.notifySdCardNotReady(new QuestionWithFeedback(title, message));
          }

        // Finally start downloading
        else
          {
            final Downloadable downloadable = media.as(Downloadable);
            // The listener is attached before run, so status changes fired while the operation is
            // starting are not missed.
            downloadable.addPropertyChangeListener(downloadablePropertyChangeListener);
            operation.run(downloadable);
            // Called only after an operation has actually been started; it does nothing here.
            ping();
          }
      }
    
    private boolean isStatus (final @Nonnull Media media, final @Nonnull Status ... status)
      {
        // The allowed statuses are matched with List.contains, so the call is true when the
        // current status equals any one of the varargs.
        return Arrays.asList(status).contains(media.as(Downloadable).getStatus());
      }

    /**
     * Empty hook that doDownloadMedia calls after starting a download or refresh.
     */
    protected void ping()
      {
      }
  } // class DefaultTaxonSoundFactSheetViewController
