/*
 * Binds the wayfinding_route_step_direction_item layout, which shares the container and title IDs
 * of the point item but adds route_time_distance_text and holds an ImageView under
 * route_direction_text_view. bind finds the four children in declaration order, builds the binding
 * only when all four are present, and otherwise throws with the resource name of the first missing
 * ID. getRoot returns the ConstraintLayout root that bind cast from its argument.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brabevel.ui.R;

import androidx.viewbinding.ViewBindings;

public final class WayfindingRouteStepDirectionItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout routeDirectionContainer;

  /**
   * Typed ImageView under the ID route_direction_text_view; the point item binding casts the same
   * ID to TextView, so each binding must be given only its own layout's root.
   */
  @NonNull
  public final ImageView routeDirectionTextView;

  @NonNull
  public final TextView routeTimeDistanceText;

  @NonNull
  public final TextView titleTextView;

  private WayfindingRouteStepDirectionItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout routeDirectionContainer,
      @NonNull ImageView routeDirectionTextView, @NonNull TextView routeTimeDistanceText,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.routeDirectionContainer = routeDirectionContainer;
    this.routeDirectionTextView = routeDirectionTextView;
    this.routeTimeDistanceText = routeTimeDistanceText;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WayfindingRouteStepDirectionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WayfindingRouteStepDirectionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the call returns the item's own root, then attaches only when asked;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.wayfinding_route_step_direction_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WayfindingRouteStepDirectionItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.route_direction_container;
      ConstraintLayout routeDirectionContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (routeDirectionContainer == null) {
        break missingId;
      }

      id = R.id.route_direction_text_view;
      // A TextView found under this ID, as in the point item layout, throws ClassCastException
      // here instead of reaching the missing-ID path.
      ImageView routeDirectionTextView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (routeDirectionTextView == null) {
        break missingId;
      }

      // The only lookup this binding has that the point item binding lacks; a layout without this
      // ID makes bind throw.
      id = R.id.route_time_distance_text;
      TextView routeTimeDistanceText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (routeTimeDistanceText == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The root cast expects a ConstraintLayout, as the constructor parameter requires.
      return new WayfindingRouteStepDirectionItemBinding((ConstraintLayout) rootView,
          routeDirectionContainer, routeDirectionTextView, routeTimeDistanceText, titleTextView);
    }
    // id still holds the ID whose lookup returned null, because each lookup sets it first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
