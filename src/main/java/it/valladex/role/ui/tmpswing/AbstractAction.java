/*
 * Base for named actions: enabled unless a subclass overrides isEnabled, and answering only the
 * NAME key.
 */
package it.valladex.role.ui.tmpswing;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public abstract class AbstractAction implements Action
  {
    @CheckForNull
    private final String name;

    public AbstractAction()
      {
        this(null);
      }

    public AbstractAction (final @CheckForNull String name)
      {
        this.name = name;
      }

    @Override
    public boolean isEnabled()
      {
        return true;
      }

    @Override @CheckForNull
    public Object getValue (final @Nonnull String key)
      {
        // Other keys, or NAME when no name was given, yield null.
        return NAME.equals(key) ? name : null;
      }
  }
