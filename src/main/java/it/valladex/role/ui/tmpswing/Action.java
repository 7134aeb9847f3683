/*
 * Action contract shared by controller and UI: perform on an event, report whether enabled, and
 * look up keyed values such as NAME.
 */
package it.valladex.role.ui.tmpswing;

import it.valladex.mobile.ui.ActionEvent;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * As javax.swing.Action, for what is used here.
 */
public interface Action
  {
    public static final String NAME = "Name";

    public void actionPerformed (@Nonnull ActionEvent event);

    public boolean isEnabled();

    @CheckForNull
    public Object getValue (@Nonnull String key);
  }
