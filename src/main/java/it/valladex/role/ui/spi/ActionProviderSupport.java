/*
 * Abstract base for ActionProvider implementations; it adds no members.
 */
package it.valladex.role.ui.spi;

import it.valladex.role.ui.ActionProvider;

public abstract class ActionProviderSupport implements ActionProvider
  {
  }
