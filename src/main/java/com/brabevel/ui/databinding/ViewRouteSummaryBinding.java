/*
 * Binds the view_route_summary layout to typed fields for its header, close icon, source and
 * destination texts, route details list, loader and start-navigation button. inflate creates the
 * layout and passes its root to bind. bind resolves each child by id in a fixed order and then
 * either builds the binding from every reference or throws, naming the first id it could not find.
 * A binding keeps no other state, so it stays tied to the view tree it was bound to.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.brabevel.ui.R;
import com.brabevel.ui.map.views.helper_views.PTRLoader;

import androidx.viewbinding.ViewBindings;

public final class ViewRouteSummaryBinding {
  /**
   * Layout root, held as the same object that routeSummaryContainer refers to.
   */
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeRouteSummaryImageView;

  @NonNull
  public final TextView destinationTitleTv;

  @NonNull
  public final TextView routeDestinationNameTextView;

  @NonNull
  public final RecyclerView routeDetailsRecyclerView;

  @NonNull
  public final TextView routeSourceLabelTextView;

  @NonNull
  public final TextView routeSourceValueTextView;

  @NonNull
  public final TextView routeStepDetailsLabelTextView;

  @NonNull
  public final RelativeLayout routeSummaryButtonTextContainer;

  /**
   * Declared as FrameLayout, so the view with this id must be a FrameLayout or a subclass;
   * otherwise the typed assignment in bind fails with ClassCastException, not with the
   * missing-view message.
   */
  @NonNull
  public final FrameLayout routeSummaryCardView;

  /**
   * Not found by id: bind sets it to the root view itself, so it is always present and is the same
   * view that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout routeSummaryContainer;

  @NonNull
  public final ConstraintLayout routeSummaryHeader;

  @NonNull
  public final PTRLoader routeSummaryLoader;

  @NonNull
  public final TextView routeSummaryLocationInformationText;

  @NonNull
  public final View routeSummaryPeekHeightView;

  @NonNull
  public final CardView startNavigationButton;

  @NonNull
  public final TextView startNavigationButtonTextView;

  @NonNull
  public final View viewNotchRouteSummary;

  private ViewRouteSummaryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView closeRouteSummaryImageView, @NonNull TextView destinationTitleTv,
      @NonNull TextView routeDestinationNameTextView,
      @NonNull RecyclerView routeDetailsRecyclerView,
      @NonNull TextView routeSourceLabelTextView,
      @NonNull TextView routeSourceValueTextView,
      @NonNull TextView routeStepDetailsLabelTextView,
      @NonNull RelativeLayout routeSummaryButtonTextContainer,
      @NonNull FrameLayout routeSummaryCardView,
      @NonNull ConstraintLayout routeSummaryContainer,
      @NonNull ConstraintLayout routeSummaryHeader, @NonNull PTRLoader routeSummaryLoader,
      @NonNull TextView routeSummaryLocationInformationText,
      @NonNull View routeSummaryPeekHeightView, @NonNull CardView startNavigationButton,
      @NonNull TextView startNavigationButtonTextView, @NonNull View viewNotchRouteSummary) {
    this.rootView = rootView;
    this.closeRouteSummaryImageView = closeRouteSummaryImageView;
    this.destinationTitleTv = destinationTitleTv;
    this.routeDestinationNameTextView = routeDestinationNameTextView;
    this.routeDetailsRecyclerView = routeDetailsRecyclerView;
    this.routeSourceLabelTextView = routeSourceLabelTextView;
    this.routeSourceValueTextView = routeSourceValueTextView;
    this.routeStepDetailsLabelTextView = routeStepDetailsLabelTextView;
    this.routeSummaryButtonTextContainer = routeSummaryButtonTextContainer;
    this.routeSummaryCardView = routeSummaryCardView;
    this.routeSummaryContainer = routeSummaryContainer;
    this.routeSummaryHeader = routeSummaryHeader;
    this.routeSummaryLoader = routeSummaryLoader;
    this.routeSummaryLocationInformationText = routeSummaryLocationInformationText;
    this.routeSummaryPeekHeightView = routeSummaryPeekHeightView;
    this.startNavigationButton = startNavigationButton;
    this.startNavigationButtonTextView = startNavigationButtonTextView;
    this.viewNotchRouteSummary = viewNotchRouteSummary;
  }

  /**
   * Returns the ConstraintLayout that bind received, the same view held in routeSummaryContainer.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewRouteSummaryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater ignores the layout_ attributes on the XML root, so a caller
    // that adds this view later must supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewRouteSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, so inflate returns the layout root rather than
    // the parent, and that root is what bind expects; parent only supplies layout params.
    View root = inflater.inflate(R.layout.view_route_summary, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order and stop at the first miss, so if several views are absent only the
   * earliest is named in the exception. If a view is removed from the layout while its id still
   * exists in R, this compiles and fails only here at runtime.
   */
  @NonNull
  public static ViewRouteSummaryBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing child view; id then names that view.
    int id;
    missingId: {
      // id is assigned before each lookup so that, after a break, the failure path reports the id
      // of the view that was just missed.
      id = R.id.closeRouteSummaryImageView;
      ImageView closeRouteSummaryImageView = ViewBindings.findChildViewById(rootView, id);
      if (closeRouteSummaryImageView == null) {
        break missingId;
      }

      id = R.id.destinationTitleTv;
      TextView destinationTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (destinationTitleTv == null) {
        break missingId;
      }

      id = R.id.routeDestinationNameTextView;
      TextView routeDestinationNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (routeDestinationNameTextView == null) {
        break missingId;
      }

      id = R.id.routeDetailsRecyclerView;
      RecyclerView routeDetailsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (routeDetailsRecyclerView == null) {
        break missingId;
      }

      id = R.id.routeSourceLabelTextView;
      TextView routeSourceLabelTextView = ViewBindings.findChildViewById(rootView, id);
      if (routeSourceLabelTextView == null) {
        break missingId;
      }

      id = R.id.routeSourceValueTextView;
      TextView routeSourceValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (routeSourceValueTextView == null) {
        break missingId;
      }

      id = R.id.routeStepDetailsLabelTextView;
      TextView routeStepDetailsLabelTextView = ViewBindings.findChildViewById(rootView, id);
      if (routeStepDetailsLabelTextView == null) {
        break missingId;
      }

      id = R.id.routeSummaryButtonTextContainer;
      RelativeLayout routeSummaryButtonTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (routeSummaryButtonTextContainer == null) {
        break missingId;
      }

      id = R.id.routeSummaryCardView;
      FrameLayout routeSummaryCardView = ViewBindings.findChildViewById(rootView, id);
      if (routeSummaryCardView == null) {
        break missingId;
      }

      // The root counts as the container without any lookup, and id is not changed here. If the
      // root is not a ConstraintLayout, the result is a ClassCastException, not the missing-view
      // message.
      ConstraintLayout routeSummaryContainer = (ConstraintLayout) rootView;

      id = R.id.routeSummaryHeader;
      ConstraintLayout routeSummaryHeader = ViewBindings.findChildViewById(rootView, id);
      if (routeSummaryHeader == null) {
        break missingId;
      }

      id = R.id.routeSummaryLoader;
      PTRLoader routeSummaryLoader = ViewBindings.findChildViewById(rootView, id);
      if (routeSummaryLoader == null) {
        break missingId;
      }

      id = R.id.routeSummaryLocationInformationText;
      TextView routeSummaryLocationInformationText = ViewBindings.findChildViewById(rootView, id);
      if (routeSummaryLocationInformationText == null) {
        break missingId;
      }

      id = R.id.routeSummaryPeekHeightView;
      View routeSummaryPeekHeightView = ViewBindings.findChildViewById(rootView, id);
      if (routeSummaryPeekHeightView == null) {
        break missingId;
      }

      id = R.id.startNavigationButton;
      CardView startNavigationButton = ViewBindings.findChildViewById(rootView, id);
      if (startNavigationButton == null) {
        break missingId;
      }

      id = R.id.startNavigationButtonTextView;
      TextView startNavigationButtonTextView = ViewBindings.findChildViewById(rootView, id);
      if (startNavigationButtonTextView == null) {
        break missingId;
      }

      id = R.id.viewNotchRouteSummary;
      View viewNotchRouteSummary = ViewBindings.findChildViewById(rootView, id);
      if (viewNotchRouteSummary == null) {
        break missingId;
      }

      // The root was already cast successfully into routeSummaryContainer, so this cast cannot
      // fail. The first argument and routeSummaryContainer are one and the same view.
      return new ViewRouteSummaryBinding((ConstraintLayout) rootView, closeRouteSummaryImageView,
          destinationTitleTv, routeDestinationNameTextView, routeDetailsRecyclerView,
          routeSourceLabelTextView, routeSourceValueTextView, routeStepDetailsLabelTextView,
          routeSummaryButtonTextContainer, routeSummaryCardView, routeSummaryContainer,
          routeSummaryHeader, routeSummaryLoader, routeSummaryLocationInformationText,
          routeSummaryPeekHeightView, startNavigationButton, startNavigationButtonTextView,
          viewNotchRouteSummary);
    }
    // For example, if the header is absent, getResourceName yields "package:id/routeSummaryHeader"
    // and the message becomes "Missing required view with ID: " followed by that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
