/*
 * Callbacks through which the sound controller reports status changes, results, errors and
 * playback to the UI, and asks it to confirm downloads and deletions.
 */
package it.valladex.bluebill.mobile.taxonomy.factsheet.sound;

import it.valladex.mobile.media.MediaPlayer;
import it.valladex.mobile.ui.QuestionWithFeedback;

import javax.annotation.Nonnull;

/**
 * Implemented by the UI. Questions call onConfirm() when the user answers yes.
 */
public interface TaxonSoundFactSheetView
  {
    public void notifyStatusChanged();

    public void notifyCompletion (@Nonnull String message);

    public void notifyError (@Nonnull String message);

    public void notifyMediaPlaying (@Nonnull MediaPlayer.Controller controller);

    /**
     * A notice rather than a question; the console view prints it without answering.
     */
    public void notifySdCardNotReady (@Nonnull QuestionWithFeedback notice);

    public void confirmToDownloadMedia (@Nonnull QuestionWithFeedback question);

    public void confirmToDeleteMedia (@Nonnull QuestionWithFeedback question);
  }
