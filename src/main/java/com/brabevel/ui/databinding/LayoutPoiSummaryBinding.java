/*
 * Holds typed references to the views of the layout_poi_summary layout, so callers reach each view
 * without repeating lookups. Both inflate overloads build the view tree and then hand its root to
 * bind. bind finds each required child by ID and fails fast with a NullPointerException that names
 * the first one missing. searchGroupView is not looked up: it is the root ConstraintLayout itself,
 * the same object getRoot returns. Every field is final and set once in the private constructor,
 * so a binding can only come from inflate or bind.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.brabevel.ui.R;

import androidx.viewbinding.ViewBindings;

/**
 * A view binding class for the R.layout.layout_poi_summary layout file
 */
@SuppressWarnings("all")
public final class LayoutPoiSummaryBinding {
  /**
   * Returned by getRoot, and the same object as searchGroupView.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView childExpandStatus;

  @NonNull
  public final RelativeLayout poiChildExpandIndicator;

  @NonNull
  public final ImageView poiChildExpanderView;

  @NonNull
  public final TextView poiDurationView;

  @NonNull
  public final ConstraintLayout poiLocationContainer;

  @NonNull
  public final TextView poiLocationDescriptionView;

  @NonNull
  public final ImageView poiSameLevelDot;

  @NonNull
  public final TextView poiTitleView;

  /**
   * bind fills this by casting the root rather than by a child lookup, so it is identical to
   * rootView.
   */
  @NonNull
  public final ConstraintLayout searchGroupView;

  /**
   * Private so that instances come only from bind, which has already checked that none of these
   * arguments is null.
   */
  private LayoutPoiSummaryBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView childExpandStatus, @NonNull RelativeLayout poiChildExpandIndicator,
      @NonNull ImageView poiChildExpanderView, @NonNull TextView poiDurationView,
      @NonNull ConstraintLayout poiLocationContainer,
      @NonNull TextView poiLocationDescriptionView, @NonNull ImageView poiSameLevelDot,
      @NonNull TextView poiTitleView, @NonNull ConstraintLayout searchGroupView) {
    this.rootView = rootView;
    this.childExpandStatus = childExpandStatus;
    this.poiChildExpandIndicator = poiChildExpandIndicator;
    this.poiChildExpanderView = poiChildExpanderView;
    this.poiDurationView = poiDurationView;
    this.poiLocationContainer = poiLocationContainer;
    this.poiLocationDescriptionView = poiLocationDescriptionView;
    this.poiSameLevelDot = poiSameLevelDot;
    this.poiTitleView = poiTitleView;
    this.searchGroupView = searchGroupView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent. The root is left detached, and its layout_ attributes are not turned
   * into layout params.
   */
  @NonNull
  public static LayoutPoiSummaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPoiSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while never attaching lets the inflater derive the root's layout params from
    // it. Attaching is done separately below so that bind always receives the layout's own root
    // and not the parent.
    View root = inflater.inflate(R.layout.layout_poi_summary, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the root of a layout_poi_summary tree. If it is not a ConstraintLayout, the
   * casts throw ClassCastException. If any of the eight required children is absent, the method
   * throws NullPointerException.
   */
  @NonNull
  public static LayoutPoiSummaryBinding bind(@NonNull View rootView) {
    // Holds the ID currently being looked up, so that after a break the error message can name the
    // exact view that was missing.
    int id;
    // A failed lookup breaks out of this labeled block to the throw below. Reaching the return
    // means all eight children were found.
    missingId: {
      id = R.id.child_expand_status;
      // Lookups run in this fixed order. If both child_expand_status and poi_title_view were
      // absent, only child_expand_status would be reported.
      TextView childExpandStatus = ViewBindings.findChildViewById(rootView,  id);
      if (childExpandStatus == null) {
        break missingId;
      }

      id = R.id.poiChildExpandIndicator;
      RelativeLayout poiChildExpandIndicator = ViewBindings.findChildViewById(rootView,  id);
      if (poiChildExpandIndicator == null) {
        break missingId;
      }

      id = R.id.poi_child_expander_view;
      ImageView poiChildExpanderView = ViewBindings.findChildViewById(rootView,  id);
      if (poiChildExpanderView == null) {
        break missingId;
      }

      id = R.id.poi_duration_view;
      TextView poiDurationView = ViewBindings.findChildViewById(rootView,  id);
      if (poiDurationView == null) {
        break missingId;
      }

      id = R.id.poi_location_container;
      ConstraintLayout poiLocationContainer = ViewBindings.findChildViewById(rootView,  id);
      if (poiLocationContainer == null) {
        break missingId;
      }

      id = R.id.poi_location_description_view;
      TextView poiLocationDescriptionView = ViewBindings.findChildViewById(rootView,  id);
      if (poiLocationDescriptionView == null) {
        break missingId;
      }

      id = R.id.poi_same_level_dot;
      ImageView poiSameLevelDot = ViewBindings.findChildViewById(rootView,  id);
      if (poiSameLevelDot == null) {
        break missingId;
      }

      id = R.id.poi_title_view;
      TextView poiTitleView = ViewBindings.findChildViewById(rootView,  id);
      if (poiTitleView == null) {
        break missingId;
      }

      // The root is cast rather than searched for, because findChildViewById looks only below the
      // root view.
      ConstraintLayout searchGroupView = (ConstraintLayout) rootView;

      return new LayoutPoiSummaryBinding((ConstraintLayout) rootView, childExpandStatus,
          poiChildExpandIndicator, poiChildExpanderView, poiDurationView, poiLocationContainer,
          poiLocationDescriptionView, poiSameLevelDot, poiTitleView, searchGroupView);
    }
    // Turns the numeric ID into its full resource name, so the message shows a readable name
    // instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
