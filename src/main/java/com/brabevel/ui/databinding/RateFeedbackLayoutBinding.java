/*
 * Binds the rate-feedback layout to typed fields, including the EditText that takes feedback text.
 * inflate creates the tree from its layout resource, and bind finds ten required children by id in
 * a fixed order, then passes them with the root to the private constructor. bind only finds views;
 * it sets no text, counters or listeners. The first missing child ends the lookup with an error
 * naming its id.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.brabevel.ui.R;

import androidx.viewbinding.ViewBindings;

public final class RateFeedbackLayoutBinding {
  /**
   * Returned by getRoot. It is the view handed to bind, cast to ConstraintLayout, and is never one
   * of the children found by id.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final ConstraintLayout counterContainer;

  @NonNull
  public final TextView ptrFeedbackError;

  @NonNull
  public final TextView rateFeedbackTitle;

  @NonNull
  public final Button sendButton;

  @NonNull
  public final TextView textCounter;

  /**
   * The lookup casts to ConstraintLayout, so the layout must give this id to one.
   */
  @NonNull
  public final ConstraintLayout textInputLayout;

  @NonNull
  public final ImageView thumb;

  /**
   * The lookup casts to EditText, so a plain TextView with this id would throw ClassCastException.
   */
  @NonNull
  public final EditText yourFeedbackInput;

  @NonNull
  public final TextView yourFeedbackLabel;

  @NonNull
  public static RateFeedbackLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached tree with no container to resolve the root's layout parameters against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RateFeedbackLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the call returns the layout root for bind rather than the
    // parent; the parent, if given, only shapes the root's layout parameters.
    View root = inflater.inflate(R.layout.rate_feedback_layout, parent, false);
    if (attachToParent) {
      // The root is attached only here, and this requires parent to be non-null when
      // attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  private RateFeedbackLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button closeButton, @NonNull ConstraintLayout counterContainer,
      @NonNull TextView ptrFeedbackError, @NonNull TextView rateFeedbackTitle,
      @NonNull Button sendButton, @NonNull TextView textCounter,
      @NonNull ConstraintLayout textInputLayout, @NonNull ImageView thumb,
      @NonNull EditText yourFeedbackInput, @NonNull TextView yourFeedbackLabel) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.counterContainer = counterContainer;
    this.ptrFeedbackError = ptrFeedbackError;
    this.rateFeedbackTitle = rateFeedbackTitle;
    this.sendButton = sendButton;
    this.textCounter = textCounter;
    this.textInputLayout = textInputLayout;
    this.thumb = thumb;
    this.yourFeedbackInput = yourFeedbackInput;
    this.yourFeedbackLabel = yourFeedbackLabel;
  }

  @NonNull
  public static RateFeedbackLayoutBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing view can be named in the error.
    int id;
    // id is reassigned before each search, so a break leaves it naming the first missing view, and
    // no later view is searched. For instance, if every view through rate_feedback_title exists
    // but send_button does not, the block exits with id set to R.id.send_button.
    missingId: {
      id = R.id.close_button;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.counter_container;
      ConstraintLayout counterContainer = ViewBindings.findChildViewById(rootView, id);
      if (counterContainer == null) {
        break missingId;
      }

      id = R.id.ptr_feedback_error;
      TextView ptrFeedbackError = ViewBindings.findChildViewById(rootView, id);
      if (ptrFeedbackError == null) {
        break missingId;
      }

      id = R.id.rate_feedback_title;
      TextView rateFeedbackTitle = ViewBindings.findChildViewById(rootView, id);
      if (rateFeedbackTitle == null) {
        break missingId;
      }

      id = R.id.send_button;
      Button sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.text_counter;
      TextView textCounter = ViewBindings.findChildViewById(rootView, id);
      if (textCounter == null) {
        break missingId;
      }

      id = R.id.text_input_layout;
      ConstraintLayout textInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayout == null) {
        break missingId;
      }

      id = R.id.thumb;
      ImageView thumb = ViewBindings.findChildViewById(rootView, id);
      if (thumb == null) {
        break missingId;
      }

      id = R.id.your_feedback_input;
      EditText yourFeedbackInput = ViewBindings.findChildViewById(rootView, id);
      if (yourFeedbackInput == null) {
        break missingId;
      }

      id = R.id.your_feedback_label;
      TextView yourFeedbackLabel = ViewBindings.findChildViewById(rootView, id);
      if (yourFeedbackLabel == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeed. The root cast throws ClassCastException if the
      // layout root is not a ConstraintLayout.
      return new RateFeedbackLayoutBinding((ConstraintLayout) rootView, closeButton,
          counterContainer, ptrFeedbackError, rateFeedbackTitle, sendButton, textCounter,
          textInputLayout, thumb, yourFeedbackInput, yourFeedbackLabel);
    }
    // getResourceName gives package:type/entry, so the send_button example produces a message
    // ending in id/send_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
