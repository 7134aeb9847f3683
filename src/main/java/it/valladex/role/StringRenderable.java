/*
 * Role of anything that renders as a string, such as a recording's label.
 */
package it.valladex.role;

import javax.annotation.Nonnull;

public interface StringRenderable
  {
    public static final Class<StringRenderable> StringRenderable = StringRenderable.class;

    /**
     * The label shown.
     */
    @Nonnull
    public String render();
  }
