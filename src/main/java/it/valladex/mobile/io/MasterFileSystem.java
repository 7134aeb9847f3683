/*
 * Gives access to the external file system, the card used for recordings.
 */
package it.valladex.mobile.io;

import javax.annotation.Nonnull;

public interface MasterFileSystem
  {
    @Nonnull
    public FileSystem getExternalFileSystem();
  }
