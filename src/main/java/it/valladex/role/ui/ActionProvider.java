/*
 * Role offering a set of actions plus the one to run by default, which the test shows changing
 * with state.
 */
package it.valladex.role.ui;

import it.valladex.role.ui.tmpswing.Action;

import java.util.Collection;

import javax.annotation.Nonnull;

public interface ActionProvider
  {
    public static final Class<ActionProvider> ActionProvider = ActionProvider.class;

    @Nonnull
    public Collection<? extends Action> getActions();

    @Nonnull
    public Action getDefaultAction();
  }
