/*
 * Reports whether a storage area is writable and how much space is free.
 */
package it.valladex.mobile.io;

import javax.annotation.Nonnegative;

public interface FileSystem
  {
    public boolean isWritable();

    /**
     * In bytes.
     */
    @Nonnegative
    public long getFreeSpace();
  }
