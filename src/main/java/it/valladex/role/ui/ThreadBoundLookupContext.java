/*
 * Holds one context per thread in a static ThreadLocal; run saves the current binding, installs
 * its own and then restores the saved one, so nested runs unwind in order.
 */
package it.valladex.role.ui;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Runs a task on the calling thread with a context bound to that thread until the task ends.
 */
public final class ThreadBoundLookupContext
  {
    public static interface Task<E extends Exception>
      {
        public void run()
          throws E;
      }

    private static final ThreadLocal<Object> boundContext = new ThreadLocal<>();

    @Nonnull
    private final Object context;

    private ThreadBoundLookupContext (final @Nonnull Object context)
      {
        this.context = context;
      }

    @Nonnull
    public static ThreadBoundLookupContext with (final @Nonnull Object context)
      {
        return new ThreadBoundLookupContext(context);
      }

    /**
     * The type parameter E lets a task's checked exception pass through unchanged.
     */
    public <E extends Exception> void run (final @Nonnull Task<E> task)
      throws E
      {
        @CheckForNull
        final Object previousContext = boundContext.get();
        boundContext.set(context);

        try
          {
            task.run();
          }
        finally
          {
            // Inside finally, so a task that throws still restores the outer binding, which is
            // null on a thread's first use.
            boundContext.set(previousContext);
          }
      }
  }
