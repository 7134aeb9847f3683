/*
 * UI-facing object that exposes roles through as and notifies listeners of property changes.
 */
package it.valladex.role.ui;

import java.beans.PropertyChangeListener;

import javax.annotation.Nonnull;

public interface PresentationModel
  {
    @Nonnull
    public <T> T as (@Nonnull Class<T> type);

    public void addPropertyChangeListener (@Nonnull PropertyChangeListener listener);

    public void removePropertyChangeListener (@Nonnull PropertyChangeListener listener);
  }
