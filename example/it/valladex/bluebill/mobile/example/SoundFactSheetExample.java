/*
 * Runs the sound fact sheet from the command line for the taxon id in args[0]. It builds a
 * controller whose view is this class and whose web-page opening only prints, then initializes it
 * and lists each recording's label and actions. It then runs the first recording's default action
 * three times, followed by that recording's delete and web-page actions, and finally disposes the
 * player. Every confirmation is answered yes at once, so downloads and deletions go ahead without
 * waiting.
 */
package it.valladex.bluebill.mobile.example;

import it.valladex.bluebill.mobile.taxonomy.factsheet.sound.DefaultTaxonSoundFactSheetViewController;
import it.valladex.bluebill.mobile.taxonomy.factsheet.sound.TaxonSoundFactSheetView;
import it.valladex.bluebill.taxonomy.mobile.Taxon;
import it.valladex.mobile.media.MediaPlayer;
import it.valladex.mobile.ui.ActionEvent;
import it.valladex.mobile.ui.QuestionWithFeedback;
import it.valladex.observation.Observation;
import it.valladex.role.ui.ActionProvider;
import it.valladex.role.ui.PresentationModel;
import it.valladex.role.ui.tmpswing.Action;

import java.io.IOException;

import javax.annotation.Nonnull;

import static it.valladex.role.Identifiable.Identifiable;
import static it.valladex.role.StringRenderable.StringRenderable;
import static it.valladex.role.ui.ActionProvider.ActionProvider;

/**
 * Plays the UI's part on the console: prints every notice and answers yes to every question.
 */
public class SoundFactSheetExample implements TaxonSoundFactSheetView
  {
    public static void main (final @Nonnull String ... args)
      throws IOException
      {
        // With no argument, args[0] throws ArrayIndexOutOfBoundsException before anything is
        // built.
        final DefaultTaxonSoundFactSheetViewController controller = 
                new DefaultTaxonSoundFactSheetViewController(new SoundFactSheetExample(), new Taxon(args[0]))
          {
            @Override
            protected void openWebPage (final @Nonnull Observation observation)
              {
                // For an ArchiveObservation with an empty catalogue number, as(Identifiable)
                // throws AsException.
                System.out.println("Would open the web page of recording " + observation.as(Identifiable).getId());
              }
          };

        controller.initialize();

        for (final PresentationModel model : controller.getPresentationModels())
          {
            System.out.println(model.as(StringRenderable).render());

            for (final Action action : model.as(ActionProvider).getActions())
              {
                System.out.println("  " + action.getValue(Action.NAME) + (action.isEnabled() ? ": enabled" : ": disabled"));
              }
          }

        // get(0) throws IndexOutOfBoundsException when the catalogue has no lines.
        final ActionProvider first = controller.getPresentationModels().get(0).as(ActionProvider);

        for (int i = 0; i < 3; i++) // download, play, stop
          {
            // Read again on each pass because the default action changes after each run.
            run(first.getDefaultAction());
          }

        for (final Action action : first.getActions())
          {
            // Matched by type, in getActions order; confirm answers the delete question yes, so
            // the recording is removed before the web-page action runs.
            if ((action instanceof DefaultTaxonSoundFactSheetViewController.DeleteAction) 
                || (action instanceof DefaultTaxonSoundFactSheetViewController.OpenWebPageAction))
              {
                run(action);
              }
          }

        // Releases the player before main returns.
        controller.disposePlayer();
      }

    private static void run (final @Nonnull Action action)
      {
        System.out.println("> " + action.getValue(Action.NAME));
        action.actionPerformed(new ActionEvent(action));
      }

    /**
     * Ignored: a console has nothing to redraw.
     */
    @Override
    public void notifyStatusChanged()
      {
      }

    @Override
    public void notifyCompletion (final @Nonnull String message)
      {
        System.out.println(message);
      }

    @Override
    public void notifyError (final @Nonnull String message)
      {
        System.out.println("Error: " + message);
      }

    @Override
    public void notifyMediaPlaying (final @Nonnull MediaPlayer.Controller controller)
      {
        // The player controller is not kept; playback is stopped through the actions instead.
        System.out.println("Playing");
      }

    @Override
    public void notifySdCardNotReady (final @Nonnull QuestionWithFeedback notice)
      {
        // Only printed; a notice never gets onConfirm here.
        System.out.println(notice.getTitle() + ": " + notice.getMessage());
      }

    @Override
    public void confirmToDownloadMedia (final @Nonnull QuestionWithFeedback question)
      {
        confirm(question);
      }

    @Override
    public void confirmToDeleteMedia (final @Nonnull QuestionWithFeedback question)
      {
        confirm(question);
      }

    /**
     * Answers yes on the calling thread, so whatever onConfirm starts runs before the view call
     * returns to the controller.
     */
    private static void confirm (final @Nonnull QuestionWithFeedback question)
      {
        System.out.println(question.getTitle() + ": " + question.getMessage() + " yes");
        question.onConfirm();
      }
  }
