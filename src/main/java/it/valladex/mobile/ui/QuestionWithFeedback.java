package it.valladex.mobile.ui;

import javax.annotation.Nonnull;

/**
 * A question or notice for the user; onConfirm runs when the user answers yes.
 */
public class QuestionWithFeedback
  {
    @Nonnull
    private final String title;

    @Nonnull
    private final String message;

    public QuestionWithFeedback (final @Nonnull String title, final @Nonnull String message)
      {
        this.title = title;
        this.message = message;
      }

    @Nonnull
    public String getTitle()
      {
        return title;
      }

    @Nonnull
    public String getMessage()
      {
        return message;
      }

    public void onConfirm()
      {
      }
  }
