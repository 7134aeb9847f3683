/*
 * Builds a presentation model from capability objects: as searches them for the requested type,
 * and listeners are kept in a PropertyChangeSupport whose event source is the model.
 */
package it.valladex.role.ui.spi;

import it.valladex.role.ui.PresentationModel;
import it.valladex.util.AsException;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

public class DefaultPresentationModel implements PresentationModel
  {
    /**
     * Protected so subclasses can fire their own events with the model as source.
     */
    @Nonnull
    protected final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    @Nonnull
    private final List<Object> capabilities;

    public DefaultPresentationModel (final @Nonnull Object ... capabilities)
      {
        // Arrays.asList wraps the argument array as a fixed-size list in constructor order.
        this.capabilities = Arrays.asList(capabilities);
      }

    /**
     * Answers the first capability of the given type.
     */
    @Override @Nonnull
    public <T> T as (final @Nonnull Class<T> type)
      {
        // The first match in constructor order wins; the model itself is not searched, and with no
        // capabilities every call throws AsException.
        for (final Object capability : capabilities)
          {
            if (type.isInstance(capability))
              {
                return type.cast(capability);
              }
          }

        throw new AsException(type);
      }

    @Override
    public void addPropertyChangeListener (final @Nonnull PropertyChangeListener listener)
      {
        propertyChangeSupport.addPropertyChangeListener(listener);
      }

    @Override
    public void removePropertyChangeListener (final @Nonnull PropertyChangeListener listener)
      {
        propertyChangeSupport.removePropertyChangeListener(listener);
      }
  }
