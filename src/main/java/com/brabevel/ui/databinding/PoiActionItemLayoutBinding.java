/*
 * Binds the poi_action_item_layout layout, whose root is a MaterialCardView, to typed fields for
 * its text, icon image and PTRLoader. inflate creates the tree, and bind resolves the three
 * children by ID, throwing a NullPointerException that names the first one missing.
 * poiActionItemLayout is the root itself, so it and getRoot refer to the same card.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;
import com.brabevel.ui.R;
import com.brabevel.ui.map.views.helper_views.PTRLoader;

import androidx.viewbinding.ViewBindings;

/**
 * A view binding class for the R.layout.poi_action_item_layout layout file
 */
@SuppressWarnings("all")
public final class PoiActionItemLayoutBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Set from a cast of the root, not from a lookup, so it equals rootView.
   */
  @NonNull
  public final MaterialCardView poiActionItemLayout;

  @NonNull
  public final TextView poiActionItemText;

  @NonNull
  public final ImageView poiButtonIconImage;

  @NonNull
  public final PTRLoader poiButtonIconLoader;

  private PoiActionItemLayoutBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView poiActionItemLayout, @NonNull TextView poiActionItemText,
      @NonNull ImageView poiButtonIconImage, @NonNull PTRLoader poiButtonIconLoader) {
    this.rootView = rootView;
    this.poiActionItemLayout = poiActionItemLayout;
    this.poiActionItemText = poiActionItemText;
    this.poiButtonIconImage = poiButtonIconImage;
    this.poiButtonIconLoader = poiButtonIconLoader;
  }

  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PoiActionItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the card detached and without layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PoiActionItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here, so that bind receives the card itself and not the
    // parent.
    View root = inflater.inflate(R.layout.poi_action_item_layout, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PoiActionItemLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This cast runs before any lookup. A root that is not a MaterialCardView throws
      // ClassCastException before any missing-view check happens.
      MaterialCardView poiActionItemLayout = (MaterialCardView) rootView;

      // The three lookups stop at the first null. For example, a missing poiActionItemText is
      // reported even if the other two children are also absent.
      id = R.id.poiActionItemText;
      TextView poiActionItemText = ViewBindings.findChildViewById(rootView,  id);
      if (poiActionItemText == null) {
        break missingId;
      }

      id = R.id.poiButtonIconImage;
      ImageView poiButtonIconImage = ViewBindings.findChildViewById(rootView,  id);
      if (poiButtonIconImage == null) {
        break missingId;
      }

      id = R.id.poiButtonIconLoader;
      PTRLoader poiButtonIconLoader = ViewBindings.findChildViewById(rootView,  id);
      if (poiButtonIconLoader == null) {
        break missingId;
      }

      return new PoiActionItemLayoutBinding((MaterialCardView) rootView, poiActionItemLayout,
          poiActionItemText, poiButtonIconImage, poiButtonIconLoader);
    }
    // Converts the numeric ID into its resource name, so the exception names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
