/*
 * Binds one numbered step row: a ConstraintLayout root with two required TextViews. bind looks up
 * step_number then step_text and, only when both exist, returns an instance whose stepView field
 * is the root itself.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.brabevel.ui.R;

public final class PtrDialogStepViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView stepNumber;

  @NonNull
  public final TextView stepText;

  /**
   * Same object as getRoot; bind assigns the cast root here instead of searching for it.
   */
  @NonNull
  public final ConstraintLayout stepView;

  private PtrDialogStepViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView stepNumber, @NonNull TextView stepText,
      @NonNull ConstraintLayout stepView) {
    this.rootView = rootView;
    this.stepNumber = stepNumber;
    this.stepText = stepText;
    this.stepView = stepView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PtrDialogStepViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PtrDialogStepViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ptr_dialog_step_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind receives the row's own root whether or not it was attached, because attaching is done
    // by addView above rather than by the inflater.
    return bind(root);
  }

  @NonNull
  public static PtrDialogStepViewBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported when that view is missing.
    int id;
    // A missing step_number breaks out before step_text is looked up, so the message names
    // step_number even if both are absent.
    missingId: {
      id = R.id.step_number;
      TextView stepNumber = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (stepNumber == null) {
        break missingId;
      }

      id = R.id.step_text;
      TextView stepText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (stepText == null) {
        break missingId;
      }

      // This cast comes after both lookups, so a root that is not a ConstraintLayout throws
      // ClassCastException only once both text views were found.
      ConstraintLayout stepView = (ConstraintLayout) rootView;

      return new PtrDialogStepViewBinding((ConstraintLayout) rootView, stepNumber, stepText,
          stepView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
