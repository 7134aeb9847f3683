/*
 * Role of anything with a string id, such as a catalogue number or a URL.
 */
package it.valladex.role;

import javax.annotation.Nonnull;

public interface Identifiable
  {
    public static final Class<Identifiable> Identifiable = Identifiable.class;

    @Nonnull
    public String getId();
  }
