/*
 * Pairs a catalogue number with its media and exposes them as roles through as: Media always,
 * Identifiable only when the number is non-empty, and nothing else.
 */
package it.valladex.bluebill.mobile.taxonomy.factsheet;

import it.valladex.mobile.media.Media;
import it.valladex.observation.Observation;
import it.valladex.role.Identifiable;
import it.valladex.util.AsException;

import javax.annotation.Nonnull;

/**
 * A line of the sound archive: Identifiable only with a catalogue number.
 */
final class ArchiveObservation implements Observation
  {
    @Nonnull
    private final String catalogueNumber;

    @Nonnull
    private final Media media;

    ArchiveObservation (final @Nonnull String catalogueNumber, final @Nonnull Media media)
      {
        this.catalogueNumber = catalogueNumber;
        this.media = media;
      }

    @Override @Nonnull
    public <T> T as (final @Nonnull Class<T> type)
      {
        // Compared by Class identity; the media, not this observation, answers the role.
        if (type == Media.Media)
          {
            return type.cast(media);
          }

        // A line starting with a tab, such as \tMissing\tmissing.mp3, gives an empty number, and
        // this role is then absent.
        if ((type == Identifiable.Identifiable) && !catalogueNumber.isEmpty())
          {
            return type.cast((Identifiable)() -> catalogueNumber);
          }

        throw new AsException(type);
      }
  }
