/*
 * Exercises DefaultTaxonSoundFactSheetViewController against a stub archive on disk and a
 * temporary card folder. Before each test, system properties point the card at the temp folder and
 * the archive at stubs/archive, and allow networking; open then builds a controller for
 * Turdus_merula. The view is a dynamic proxy that records the last argument of each called method
 * by name, and an anonymous subclass collects the observations passed to openWebPage. Tests run
 * actions and then inspect these records.
 */
package it.valladex.bluebill.mobile.taxonomy.factsheet.sound;

import it.valladex.bluebill.mobile.taxonomy.factsheet.presentationmodel.MediaPresentationModel;
import it.valladex.bluebill.mobile.taxonomy.factsheet.sound.DefaultTaxonSoundFactSheetViewController.*;
import it.valladex.bluebill.taxonomy.mobile.Taxon;
import it.valladex.mobile.media.MediaPlayer;
import it.valladex.mobile.ui.ActionEvent;
import it.valladex.mobile.ui.QuestionWithFeedback;
import it.valladex.mobile.util.Downloadable.Status;
import it.valladex.observation.Observation;
import it.valladex.role.ui.ActionProvider;
import it.valladex.role.ui.tmpswing.Action;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static it.valladex.mobile.util.Downloadable.Downloadable;
import static it.valladex.role.Identifiable.Identifiable;
import static it.valladex.role.StringRenderable.StringRenderable;
import static it.valladex.role.ui.ActionProvider.ActionProvider;
import static org.junit.jupiter.api.Assertions.*;

class DefaultTaxonSoundFactSheetViewControllerTest
  {
    /**
     * JUnit supplies a new empty folder for each test, used as the card.
     */
    @TempDir
    File card;

    /** The view's methods that were called, each with the last argument it got. */
    private final Map<String, Object> lastArgument = new HashMap<>();

    /**
     * Filled in call order by the controller subclass built in open.
     */
    private final List<Observation> openedPages = new ArrayList<>();

    private DefaultTaxonSoundFactSheetViewController controller;

    @BeforeEach
    void setUp()
      throws IOException
      {
        // DefaultMasterFileSystem reads this property on every access, so a test can repoint it
        // later, as the unwritable-card test does.
        System.setProperty("externalFileSystem", card.getPath());
        // File.toURI adds the trailing slash for an existing directory, which catalogue URL
        // resolution needs.
        System.setProperty("soundArchive", new File("stubs/archive").toURI().toString());
        // Downloads then proceed without a confirmation question; one test sets it back to false.
        System.setProperty("networkConnectionAllowed", "true");
        controller = open("Turdus_merula");
      }

    @Test
    void initializeLoadsOneModelPerRecording()
      throws IOException
      {
        // Labels come from the second field of each catalogue line, in file order; a taxon without
        // a catalogue file fails to open.
        assertEquals(List.of("Song at dawn", "Alarm call", "Subsong"), controller.getPresentationModels().stream()
                .map(model -> model.as(StringRenderable).render()).collect(Collectors.toList()));
        assertThrows(IOException.class, () -> open("Unknown_taxon"));
      }

    @Test
    void actionsAreEnabledByStatusAndTheDefaultActionFollowsPriority()
      {
        // The default action walks from Download to Play, Stop and Play again as status and
        // playback change, and the five enabled flags flip once the recording is DOWNLOADED.
        assertEquals(List.of(false, true, false, false, true), enabled(0));
        assertTrue(defaultAction(0) instanceof DownloadAction);
        perform(defaultAction(0));
        assertEquals(List.of(true, false, true, true, true), enabled(0));
        assertTrue(defaultAction(0) instanceof PlayAction);
        perform(defaultAction(0));
        assertTrue(defaultAction(0) instanceof StopAction);
        perform(defaultAction(0));
        assertTrue(defaultAction(0) instanceof PlayAction);
      }

    @Test
    void downloadCopiesTheRecordingAndNotifiesTheFreeSpace()
      throws IOException
      {
        perform(action(0, DownloadAction.class));
        assertEquals(Status.DOWNLOADED, status(0));
        assertEquals(Files.readString(new File("stubs/archive/media/turdus-merula-song.mp3").toPath()), 
                     Files.readString(new File(card, "turdus-merula-song.mp3").toPath()));
        assertTrue(lastArgument.containsKey("notifyStatusChanged"));
        // The pattern needs one decimal place of megabytes, as in Download completed. 1234.5 MB
        // free.
        assertTrue(((String)lastArgument.get("notifyCompletion")).matches("Download completed\\. \\d+\\.\\d MB free.*"));
        // Networking is allowed here, so no question is asked.
        assertFalse(lastArgument.containsKey("confirmToDownloadMedia"));
      }

    @Test
    void downloadAsksFirstWhenNetworkConnectionsAreNotAllowed()
      {
        // Set after setUp built the controller, so the preference must be read when the action
        // runs, not at construction.
        System.setProperty("networkConnectionAllowed", "false");
        perform(action(0, DownloadAction.class));
        assertEquals(Status.NOT_DOWNLOADED, status(0));
        ((QuestionWithFeedback)lastArgument.get("confirmToDownloadMedia")).onConfirm();
        assertEquals(Status.DOWNLOADED, status(0));
      }

    @Test
    void downloadIsRefusedWhenTheCardIsNotWritable()
      {
        // A child of the temp folder that does not exist, so it is neither a directory nor
        // writable.
        System.setProperty("externalFileSystem", new File(card, "unmounted").getPath());
        perform(action(0, DownloadAction.class));
        assertEquals("The card is not mounted or not writable.", 
                     ((QuestionWithFeedback)lastArgument.get("notifySdCardNotReady")).getMessage());
        assertEquals(Status.NOT_DOWNLOADED, status(0));
      }

    @Test
    void aBrokenDownloadNotifiesTheFailureAndLeavesNoFile()
      throws IOException
      {
        // The card folder also serves as the archive here: one line with an empty catalogue number
        // and a media file that does not exist.
        Files.writeString(new File(card, "Missing.txt").toPath(), "\tMissing\tmissing.mp3\n");
        System.setProperty("soundArchive", card.toURI().toString());
        controller = open("Missing");
        // A fresh recording's default is Download; opening the missing media fails, so
        // ArchiveMedia ends BROKEN and removes its file.
        perform(defaultAction(0));
        assertEquals(Status.BROKEN, status(0));
        assertEquals("Download failed", lastArgument.get("notifyError"));
        assertFalse(new File(card, "missing.mp3").exists());
        assertTrue(action(0, RefreshAction.class).isEnabled());
      }

    @Test
    void refreshDownloadsAgain()
      throws IOException
      {
        perform(action(0, DownloadAction.class));
        final File file = new File(card, "turdus-merula-song.mp3");
        // Overwriting the downloaded copy shows whether refresh fetches the content again instead
        // of keeping the local file.
        Files.writeString(file.toPath(), "stale");
        // Cleared so the completion notice checked below can only come from the refresh.
        lastArgument.clear();
        perform(action(0, RefreshAction.class));
        assertNotEquals("stale", Files.readString(file.toPath()));
        assertNotNull(lastArgument.get("notifyCompletion"));
      }

    @Test
    void playsOneRecordingAtATimeAndStops()
      {
        perform(action(0, DownloadAction.class));
        perform(action(1, DownloadAction.class));
        perform(action(0, PlayAction.class));
        // Each play hands the view its own player controller; the first is kept to check it stops
        // when the second recording starts.
        final MediaPlayer.Controller first = (MediaPlayer.Controller)lastArgument.get("notifyMediaPlaying");
        perform(action(1, PlayAction.class));
        final MediaPlayer.Controller second = (MediaPlayer.Controller)lastArgument.get("notifyMediaPlaying");
        assertFalse(first.isPlaying());
        assertTrue(second.isPlaying());
        // The first recording's default goes back to Play once the second takes over playback.
        assertTrue(defaultAction(0) instanceof PlayAction);
        perform(defaultAction(1));
        assertFalse(second.isPlaying());
      }

    @Test
    void deleteRemovesTheRecordingOnlyAfterConfirmation()
      {
        perform(action(0, DownloadAction.class));
        // Delete only asks; nothing is removed until the question is confirmed.
        perform(action(0, DeleteAction.class));
        assertEquals(Status.DOWNLOADED, status(0));
        ((QuestionWithFeedback)lastArgument.get("confirmToDeleteMedia")).onConfirm();
        assertEquals(Status.NOT_DOWNLOADED, status(0));
        assertFalse(new File(card, "turdus-merula-song.mp3").exists());
        assertTrue(((String)lastArgument.get("notifyCompletion")).matches("Recording deleted\\. \\d+\\.\\d MB free.*"));
      }

    @Test
    void deleteNotifiesTheFailureWhenTheFileCantBeRemoved()
      {
        perform(action(0, DownloadAction.class));
        // With the file gone, Files.delete in ArchiveMedia.remove throws, and the test expects
        // that to surface as an error notice.
        new File(card, "turdus-merula-song.mp3").delete();
        perform(action(0, DeleteAction.class));
        ((QuestionWithFeedback)lastArgument.get("confirmToDeleteMedia")).onConfirm();
        assertEquals("The recording could not be deleted.", lastArgument.get("notifyError"));
      }

    @Test
    void theWebPageIsOpenedOnlyForAnObservationWithACatalogueNumber()
      {
        perform(action(0, OpenWebPageAction.class));
        assertEquals("SA-1001", openedPages.get(0).as(Identifiable).getId());
        assertFalse(action(2, OpenWebPageAction.class).isEnabled());
      }

    @Test
    void disposePlayerStopsThePlayerAndCanBeRepeated()
      {
        perform(action(0, DownloadAction.class));
        perform(action(0, PlayAction.class));
        controller.disposePlayer();
        controller.disposePlayer();
        assertFalse(((MediaPlayer.Controller)lastArgument.get("notifyMediaPlaying")).isPlaying());
        // After disposal nothing is playing, so the default returns to Play.
        assertTrue(defaultAction(0) instanceof PlayAction);
      }

    @Test
    void aPresentationModelDownloadsAndRefiresTheEventsAsItsOwn()
      {
        // The cast relies on the controller creating MediaPresentationModel instances.
        final MediaPresentationModel model = (MediaPresentationModel)controller.getPresentationModels().get(0);
        final List<PropertyChangeEvent> events = new ArrayList<>();
        model.addPropertyChangeListener(events::add);
        model.download();
        assertTrue(model.isDownloaded());
        // Starting from NOT_DOWNLOADED, download fires no status event on entry; expecting exactly
        // one progress event means the stub arrives in a single read of at most 8192 bytes.
        assertEquals(List.of("downloadProgress", "status"), 
                     events.stream().map(PropertyChangeEvent::getPropertyName).collect(Collectors.toList()));
        // The model refires the media's events with itself as source.
        assertSame(model, events.get(1).getSource());
      }

    @Nonnull
    private DefaultTaxonSoundFactSheetViewController open (final @Nonnull String taxonId)
      throws IOException
      {
        // The proxy returns null for every call, which fits the view because all its methods are
        // void.
        final TaxonSoundFactSheetView view = (TaxonSoundFactSheetView)Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { TaxonSoundFactSheetView.class }, (proxy, method, args) ->
          {
            // Only the first argument is stored; notifyStatusChanged takes none and maps to null,
            // so tests check it with containsKey.
            lastArgument.put(method.getName(), (args != null) ? args[0] : null);
            return null;
          });
        final DefaultTaxonSoundFactSheetViewController result = 
                new DefaultTaxonSoundFactSheetViewController(view, new Taxon(taxonId))
          {
            @Override
            protected void openWebPage (final @Nonnull Observation observation)
              {
                openedPages.add(observation);
              }
          };
        result.initialize();
        return result;
      }

    @Nonnull
    private ActionProvider actionProvider (final int index)
      {
        return controller.getPresentationModels().get(index).as(ActionProvider);
      }

    @Nonnull
    private Action action (final int index, final @Nonnull Class<? extends Action> type)
      {
        // findFirst().get() throws NoSuchElementException when the recording offers no action of
        // that type.
        return actionProvider(index).getActions().stream().filter(type::isInstance).findFirst().get();
      }

    @Nonnull
    private Action defaultAction (final int index)
      {
        return actionProvider(index).getDefaultAction();
      }

    @Nonnull
    private List<Boolean> enabled (final int index)
      {
        return actionProvider(index).getActions().stream().map(Action::isEnabled).collect(Collectors.toList());
      }

    @Nonnull
    private Status status (final int index)
      {
        return controller.getPresentationModels().get(index).as(Downloadable).getStatus();
      }

    private void perform (final @Nonnull Action action)
      {
        action.actionPerformed(new ActionEvent(this));
      }
  }
