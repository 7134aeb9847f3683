/*
 * Immutable holder of a taxon id, which also names the catalogue file read for it.
 */
package it.valladex.bluebill.taxonomy.mobile;

import javax.annotation.Nonnull;

public class Taxon
  {
    @Nonnull
    private final String id;

    public Taxon (final @Nonnull String id)
      {
        this.id = id;
      }

    @Nonnull
    public String getId()
      {
        return id;
      }
  }
