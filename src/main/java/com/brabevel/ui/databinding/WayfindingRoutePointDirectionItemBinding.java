/*
 * Binds the wayfinding_route_point_direction_item layout, a ConstraintLayout root that holds a
 * container and two text views. bind looks up route_direction_container, route_direction_text_view
 * and titleTextView in that order and returns a binding only when all three are found; otherwise
 * it throws naming the first missing ID. Both inflate methods finish by calling bind.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brabevel.ui.R;

import androidx.viewbinding.ViewBindings;

public final class WayfindingRoutePointDirectionItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Looked up by its own ID, apart from rootView, which is stored from bind's argument with no
   * lookup.
   */
  @NonNull
  public final ConstraintLayout routeDirectionContainer;

  @NonNull
  public final TextView routeDirectionTextView;

  @NonNull
  public final TextView titleTextView;

  private WayfindingRoutePointDirectionItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout routeDirectionContainer,
      @NonNull TextView routeDirectionTextView, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.routeDirectionContainer = routeDirectionContainer;
    this.routeDirectionTextView = routeDirectionTextView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WayfindingRoutePointDirectionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WayfindingRoutePointDirectionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the call returns the item's own root rather than parent, then attaches
    // manually only if asked; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.wayfinding_route_point_direction_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WayfindingRoutePointDirectionItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The step item binding uses the same ID names, but each binding searches only below the
      // rootView it is given, so the two layouts do not interfere.
      id = R.id.route_direction_container;
      ConstraintLayout routeDirectionContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (routeDirectionContainer == null) {
        break missingId;
      }

      id = R.id.route_direction_text_view;
      // Cast to TextView; the step item binding reads the same ID as an ImageView, so passing the
      // wrong layout's root throws ClassCastException here.
      TextView routeDirectionTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (routeDirectionTextView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      return new WayfindingRoutePointDirectionItemBinding((ConstraintLayout) rootView,
          routeDirectionContainer, routeDirectionTextView, titleTextView);
    }
    // Reached only by a break, so id names the first view that was not found, and the message
    // carries its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
