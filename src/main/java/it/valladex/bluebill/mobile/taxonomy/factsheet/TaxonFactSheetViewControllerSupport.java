/*
 * Base for fact-sheet controllers of one taxon. It holds the view and the taxon, and collects the
 * presentation models that subclasses add while initialize runs their createPresentationModels,
 * exposing them read-only. loadObservationSet builds the taxon's recordings from a tab-separated
 * catalogue found under the soundArchive system property.
 */
package it.valladex.bluebill.mobile.taxonomy.factsheet;

import it.valladex.bluebill.taxonomy.mobile.Taxon;
import it.valladex.observation.Observation;
import it.valladex.observation.ObservationSet;
import it.valladex.role.ui.PresentationModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

public abstract class TaxonFactSheetViewControllerSupport<V>
  {
    @Nonnull
    protected final V view;

    @Nonnull
    protected final Taxon taxon;

    private final List<PresentationModel> presentationModels = new ArrayList<>();

    protected TaxonFactSheetViewControllerSupport (final @Nonnull V view, final @Nonnull Taxon taxon)
      {
        this.view = view;
        this.taxon = taxon;
      }

    public void initialize()
      throws IOException
      {
        createPresentationModels();
      }

    @Nonnull
    public List<PresentationModel> getPresentationModels()
      {
        // A read-only view over the live list, so models added later still show through.
        return Collections.unmodifiableList(presentationModels);
      }

    protected void add (final @Nonnull PresentationModel presentationModel)
      {
        presentationModels.add(presentationModel);
      }

    @Nonnull
    protected PresentationModel getPresentationModel (final @Nonnegative int index)
      {
        return presentationModels.get(index);
      }

    /**
     * Reads <soundArchive>/<taxon id>.txt: one recording a line, tab-separated catalogue number (may be empty),
     * label and media path relative to that file.
     */
    @Nonnull
    protected ObservationSet loadObservationSet()
      throws IOException
      {
        // The base must end with a slash, as File.toURI gives for an existing directory: base
        // .../stubs/archive/ and taxon Turdus_merula resolve to
        // .../stubs/archive/Turdus_merula.txt.
        final URL catalogue = new URL(new URL(System.getProperty("soundArchive")), taxon.getId() + ".txt");
        final List<Observation> observations = new ArrayList<>();

        try (final BufferedReader reader = new BufferedReader(new InputStreamReader(catalogue.openStream(), 
                                                                                    StandardCharsets.UTF_8)))
          {
            for (String line; (line = reader.readLine()) != null; )
              {
                // split drops trailing empty fields but keeps leading ones, so each line needs a
                // non-empty third field or fields[2] throws ArrayIndexOutOfBoundsException.
                final String[] fields = line.split("\t");
                // The media path resolves against the catalogue URL, so
                // media/turdus-merula-song.mp3 points into a media folder beside the catalogue.
                observations.add(new ArchiveObservation(fields[0], 
                                                        new ArchiveMedia(new URL(catalogue, fields[2]), fields[1])));
              }
          }

        return new ObservationSet(observations);
      }

    protected abstract void createPresentationModels()
      throws IOException;

    protected abstract void openWebPage (@Nonnull Observation observation);
  }
