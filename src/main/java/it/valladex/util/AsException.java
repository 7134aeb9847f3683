package it.valladex.util;

import javax.annotation.Nonnull;

/**
 * Thrown by as(type) when the role is absent.
 */
public class AsException extends RuntimeException
  {
    public AsException (final @Nonnull Class<?> type)
      {
        super("No role: " + type.getName());
      }
  }
