/*
 * Binds the rate-experience dialog's layout to typed fields. inflate creates the tree from its
 * layout resource, and bind finds seven required children by id in a fixed order before building
 * the binding. The first one missing stops the search with an error naming its id. bind attaches
 * no listeners; callers wire the thumbs and buttons through the public fields.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.brabevel.ui.R;

import androidx.viewbinding.ViewBindings;

public final class RateExperienceDialogBinding {
  /**
   * Returned by getRoot; it is the view handed to bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as TextView, so any TextView subclass with this id passes the lookup's cast.
   */
  @NonNull
  public final TextView dismissButton;

  @NonNull
  public final TextView feedbackNote;

  @NonNull
  public final TextView rateTitle;

  @NonNull
  public final ConstraintLayout selectionContainer;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final ImageView thumbDown;

  @NonNull
  public final ImageView thumbUp;

  @NonNull
  public static RateExperienceDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach: the tree is detached, and the root's layout parameters are not
    // resolved against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RateExperienceDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so this call returns the layout root for bind. Attaching, when
    // asked for, happens next and needs a non-null parent.
    View root = inflater.inflate(R.layout.rate_experience_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  private RateExperienceDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView dismissButton, @NonNull TextView feedbackNote,
      @NonNull TextView rateTitle, @NonNull ConstraintLayout selectionContainer,
      @NonNull Button submitButton, @NonNull ImageView thumbDown, @NonNull ImageView thumbUp) {
    this.rootView = rootView;
    this.dismissButton = dismissButton;
    this.feedbackNote = feedbackNote;
    this.rateTitle = rateTitle;
    this.selectionContainer = selectionContainer;
    this.submitButton = submitButton;
    this.thumbDown = thumbDown;
    this.thumbUp = thumbUp;
  }

  @NonNull
  public static RateExperienceDialogBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing view can be named in the error.
    int id;
    // Because id is set before each search, a break leaves it on the first missing view. If
    // dismiss_button, feedback_note and rate_title exist but selection_container does not, id is
    // R.id.selection_container on exit and later views are never searched.
    missingId: {
      id = R.id.dismiss_button;
      TextView dismissButton = ViewBindings.findChildViewById(rootView, id);
      if (dismissButton == null) {
        break missingId;
      }

      id = R.id.feedback_note;
      TextView feedbackNote = ViewBindings.findChildViewById(rootView, id);
      if (feedbackNote == null) {
        break missingId;
      }

      id = R.id.rate_title;
      TextView rateTitle = ViewBindings.findChildViewById(rootView, id);
      if (rateTitle == null) {
        break missingId;
      }

      id = R.id.selection_container;
      ConstraintLayout selectionContainer = ViewBindings.findChildViewById(rootView, id);
      if (selectionContainer == null) {
        break missingId;
      }

      id = R.id.submit_button;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.thumb_down;
      ImageView thumbDown = ViewBindings.findChildViewById(rootView, id);
      if (thumbDown == null) {
        break missingId;
      }

      id = R.id.thumb_up;
      ImageView thumbUp = ViewBindings.findChildViewById(rootView, id);
      if (thumbUp == null) {
        break missingId;
      }

      // The root cast to ConstraintLayout throws ClassCastException for any other root type, after
      // all seven children were found.
      return new RateExperienceDialogBinding((ConstraintLayout) rootView, dismissButton,
          feedbackNote, rateTitle, selectionContainer, submitButton, thumbDown, thumbUp);
    }
    // Turns the kept id into its package:type/entry name, which ends in id/selection_container in
    // the example above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
