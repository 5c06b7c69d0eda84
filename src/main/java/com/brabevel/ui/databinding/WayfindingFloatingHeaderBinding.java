/*
 * Binds the wayfinding_floating_header layout's views to typed fields: the collapsed and expanded
 * direction containers, the direction icon and message, a RecyclerView of directions, the distance
 * text, and the header card and info container. The only inflate puts the layout straight into a
 * required parent and then binds that parent, so the root is the caller's ViewGroup rather than a
 * view created from the layout. bind can also be called alone on any view whose children carry
 * these ids.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.brabevel.ui.R;

import androidx.viewbinding.ViewBindings;

public final class WayfindingFloatingHeaderBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView arrowDown;

  @NonNull
  public final ConstraintLayout collapsedDirections;

  @NonNull
  public final ImageView directionIcon;

  @NonNull
  public final TextView directionMessage;

  @NonNull
  public final RecyclerView directionRv;

  @NonNull
  public final TextView distanceToNextNode;

  @NonNull
  public final ConstraintLayout expandedDirections;

  /**
   * Found by id like every other field, because the root here is the parent and not a view from
   * this layout.
   */
  @NonNull
  public final CardView wayfindingHeaderContainer;

  @NonNull
  public final ConstraintLayout wayfindingInfoContainer;

  private WayfindingFloatingHeaderBinding(@NonNull View rootView, @NonNull ImageView arrowDown,
      @NonNull ConstraintLayout collapsedDirections, @NonNull ImageView directionIcon,
      @NonNull TextView directionMessage, @NonNull RecyclerView directionRv,
      @NonNull TextView distanceToNextNode, @NonNull ConstraintLayout expandedDirections,
      @NonNull CardView wayfindingHeaderContainer,
      @NonNull ConstraintLayout wayfindingInfoContainer) {
    this.rootView = rootView;
    this.arrowDown = arrowDown;
    this.collapsedDirections = collapsedDirections;
    this.directionIcon = directionIcon;
    this.directionMessage = directionMessage;
    this.directionRv = directionRv;
    this.distanceToNextNode = distanceToNextNode;
    this.expandedDirections = expandedDirections;
    this.wayfindingHeaderContainer = wayfindingHeaderContainer;
    this.wayfindingInfoContainer = wayfindingInfoContainer;
  }

  /**
   * Returns the view given to bind; after inflate, that is the parent, not a view created from the
   * layout.
   */
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * The root is never cast, so any View is accepted. Lookups search the root's children in child
   * order, so on a parent that already holds other content, an earlier child with a matching id is
   * the one returned.
   */
  @NonNull
  public static WayfindingFloatingHeaderBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing child view; id then names that view.
    int id;
    missingId: {
      id = R.id.arrow_down;
      ImageView arrowDown = ViewBindings.findChildViewById(rootView, id);
      if (arrowDown == null) {
        break missingId;
      }

      id = R.id.collapsed_directions;
      ConstraintLayout collapsedDirections = ViewBindings.findChildViewById(rootView, id);
      if (collapsedDirections == null) {
        break missingId;
      }

      id = R.id.direction_icon;
      ImageView directionIcon = ViewBindings.findChildViewById(rootView, id);
      if (directionIcon == null) {
        break missingId;
      }

      id = R.id.direction_message;
      TextView directionMessage = ViewBindings.findChildViewById(rootView, id);
      if (directionMessage == null) {
        break missingId;
      }

      id = R.id.direction_rv;
      RecyclerView directionRv = ViewBindings.findChildViewById(rootView, id);
      if (directionRv == null) {
        break missingId;
      }

      id = R.id.distance_to_next_node;
      TextView distanceToNextNode = ViewBindings.findChildViewById(rootView, id);
      if (distanceToNextNode == null) {
        break missingId;
      }

      id = R.id.expanded_directions;
      ConstraintLayout expandedDirections = ViewBindings.findChildViewById(rootView, id);
      if (expandedDirections == null) {
        break missingId;
      }

      id = R.id.wayfinding_header_container;
      CardView wayfindingHeaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (wayfindingHeaderContainer == null) {
        break missingId;
      }

      id = R.id.wayfinding_info_container;
      ConstraintLayout wayfindingInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (wayfindingInfoContainer == null) {
        break missingId;
      }

      return new WayfindingFloatingHeaderBinding(rootView, arrowDown, collapsedDirections,
          directionIcon, directionMessage, directionRv, distanceToNextNode, expandedDirections,
          wayfindingHeaderContainer, wayfindingInfoContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing RecyclerView, for example, gives "Missing required view with ID: " followed by
    // "package:id/direction_rv".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static WayfindingFloatingHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is not enforced at runtime, so this check makes a null parent fail here, with
    // message "parent", before the inflater is used.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent, so every call changes parent
    // and there is no option to leave it detached.
    inflater.inflate(R.layout.wayfinding_floating_header, parent);
    // Binds parent itself, which is also the view that an attaching inflate returns, so the
    // lookups run over everything parent now holds.
    return bind(parent);
  }
}
