/*
 * Event handed to an action when it runs, carrying its source.
 */
package it.valladex.mobile.ui;

import java.util.EventObject;

import javax.annotation.Nonnull;

public class ActionEvent extends EventObject
  {
    public ActionEvent (final @Nonnull Object source)
      {
        super(source);
      }
  }
