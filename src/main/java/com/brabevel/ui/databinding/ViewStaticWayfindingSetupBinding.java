/*
 * Binds the view_static_wayfinding_setup layout to typed fields. The layout holds from and to
 * cards, each with label, name and location texts, plus title and description texts, clear, close
 * and continue controls, and a progress bar for the continue button. inflate creates the layout
 * and passes its root to bind. bind resolves the children in a fixed order and either builds the
 * binding or throws, naming the first id that is missing.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.brabevel.ui.R;

import androidx.viewbinding.ViewBindings;

public final class ViewStaticWayfindingSetupBinding {
  /**
   * Layout root; staticWayfindingSetupContainer refers to the same view.
   */
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView clearFromButton;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final Button continueButton;

  @NonNull
  public final ProgressBar continueButtonProgressBar;

  @NonNull
  public final TextView descriptionTextView;

  @NonNull
  public final CardView fromCardView;

  @NonNull
  public final TextView fromLabelTextView;

  @NonNull
  public final TextView fromLocationTextView;

  @NonNull
  public final TextView fromNameTextView;

  /**
   * Nested ConstraintLayout found by id, unlike staticWayfindingSetupContainer, which is the root
   * itself.
   */
  @NonNull
  public final ConstraintLayout readyToCalculateRouteFromContainer;

  /**
   * Never looked up by id: bind assigns the root view here, so this field cannot be the cause of a
   * missing-view failure.
   */
  @NonNull
  public final ConstraintLayout staticWayfindingSetupContainer;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final CardView toCardView;

  @NonNull
  public final TextView toLabelTextView;

  @NonNull
  public final TextView toLocationTextView;

  @NonNull
  public final TextView toNameTextView;

  private ViewStaticWayfindingSetupBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView clearFromButton, @NonNull ImageView closeButton,
      @NonNull Button continueButton, @NonNull ProgressBar continueButtonProgressBar,
      @NonNull TextView descriptionTextView, @NonNull CardView fromCardView,
      @NonNull TextView fromLabelTextView, @NonNull TextView fromLocationTextView,
      @NonNull TextView fromNameTextView,
      @NonNull ConstraintLayout readyToCalculateRouteFromContainer,
      @NonNull ConstraintLayout staticWayfindingSetupContainer, @NonNull TextView titleTextView,
      @NonNull CardView toCardView, @NonNull TextView toLabelTextView,
      @NonNull TextView toLocationTextView, @NonNull TextView toNameTextView) {
    this.rootView = rootView;
    this.clearFromButton = clearFromButton;
    this.closeButton = closeButton;
    this.continueButton = continueButton;
    this.continueButtonProgressBar = continueButtonProgressBar;
    this.descriptionTextView = descriptionTextView;
    this.fromCardView = fromCardView;
    this.fromLabelTextView = fromLabelTextView;
    this.fromLocationTextView = fromLocationTextView;
    this.fromNameTextView = fromNameTextView;
    this.readyToCalculateRouteFromContainer = readyToCalculateRouteFromContainer;
    this.staticWayfindingSetupContainer = staticWayfindingSetupContainer;
    this.titleTextView = titleTextView;
    this.toCardView = toCardView;
    this.toLabelTextView = toLabelTextView;
    this.toLocationTextView = toLocationTextView;
    this.toNameTextView = toNameTextView;
  }

  /**
   * Returns the root ConstraintLayout, the same view held in staticWayfindingSetupContainer.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewStaticWayfindingSetupBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater drops the layout_ attributes on the XML root, so a caller
    // that adds the view later must provide layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewStaticWayfindingSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, so the returned view is the layout root that
    // bind expects rather than the parent; parent only supplies layout params.
    View root = inflater.inflate(R.layout.view_static_wayfinding_setup, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; otherwise addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewStaticWayfindingSetupBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing child view; id then names that view.
    int id;
    missingId: {
      // id is set before each lookup so that a break leaves it naming the view that was just
      // missed.
      id = R.id.clearFromButton;
      ImageView clearFromButton = ViewBindings.findChildViewById(rootView, id);
      if (clearFromButton == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.continueButton;
      // Typed as Button, so the view with this id must be a Button or a subclass; any other type
      // fails this assignment with ClassCastException instead of the missing-view message.
      Button continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.continueButtonProgressBar;
      ProgressBar continueButtonProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (continueButtonProgressBar == null) {
        break missingId;
      }

      id = R.id.descriptionTextView;
      TextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.fromCardView;
      CardView fromCardView = ViewBindings.findChildViewById(rootView, id);
      if (fromCardView == null) {
        break missingId;
      }

      id = R.id.fromLabelTextView;
      TextView fromLabelTextView = ViewBindings.findChildViewById(rootView, id);
      if (fromLabelTextView == null) {
        break missingId;
      }

      id = R.id.fromLocationTextView;
      TextView fromLocationTextView = ViewBindings.findChildViewById(rootView, id);
      if (fromLocationTextView == null) {
        break missingId;
      }

      id = R.id.fromNameTextView;
      TextView fromNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (fromNameTextView == null) {
        break missingId;
      }

      id = R.id.readyToCalculateRouteFromContainer;
      ConstraintLayout readyToCalculateRouteFromContainer = ViewBindings.findChildViewById(rootView, id);
      if (readyToCalculateRouteFromContainer == null) {
        break missingId;
      }

      // The root stands in as the container without a lookup and leaves id unchanged. A root that
      // is not a ConstraintLayout throws ClassCastException here.
      ConstraintLayout staticWayfindingSetupContainer = (ConstraintLayout) rootView;

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.toCardView;
      CardView toCardView = ViewBindings.findChildViewById(rootView, id);
      if (toCardView == null) {
        break missingId;
      }

      id = R.id.toLabelTextView;
      TextView toLabelTextView = ViewBindings.findChildViewById(rootView, id);
      if (toLabelTextView == null) {
        break missingId;
      }

      id = R.id.toLocationTextView;
      TextView toLocationTextView = ViewBindings.findChildViewById(rootView, id);
      if (toLocationTextView == null) {
        break missingId;
      }

      id = R.id.toNameTextView;
      TextView toNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (toNameTextView == null) {
        break missingId;
      }

      // The cast repeats one that has already succeeded, so it cannot fail. The first argument and
      // staticWayfindingSetupContainer are the same view.
      return new ViewStaticWayfindingSetupBinding((ConstraintLayout) rootView, clearFromButton,
          closeButton, continueButton, continueButtonProgressBar, descriptionTextView, fromCardView,
          fromLabelTextView, fromLocationTextView, fromNameTextView,
          readyToCalculateRouteFromContainer, staticWayfindingSetupContainer, titleTextView,
          toCardView, toLabelTextView, toLocationTextView, toNameTextView);
    }
    // For example, a layout without the to card reports "Missing required view with ID: " followed
    // by "package:id/toCardView".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
