package it.valladex.mobile.io;

import java.io.File;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

/**
 * The card is the folder named by the system property externalFileSystem; unset or missing, it is not mounted.
 */
public class DefaultMasterFileSystem implements MasterFileSystem, FileSystem
  {
    @Nonnull
    public static File getFolder()
      {
        return new File(System.getProperty("externalFileSystem", ""));
      }

    @Override @Nonnull
    public FileSystem getExternalFileSystem()
      {
        return this;
      }

    @Override
    public boolean isWritable()
      {
        final File folder = getFolder();
        return folder.isDirectory() && folder.canWrite();
      }

    @Override @Nonnegative
    public long getFreeSpace()
      {
        return getFolder().getUsableSpace();
      }
  }
