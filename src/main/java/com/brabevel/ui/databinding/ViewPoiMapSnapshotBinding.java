/*
 * Wraps the view_poi_map_snapshot layout and exposes its snapshot image view and PTRLoader as
 * typed fields. Either inflate overload creates the layout and passes its root to bind. bind looks
 * up both children once and either returns a binding holding them or throws, naming the first id
 * it could not find.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.brabevel.ui.R;
import com.brabevel.ui.map.views.helper_views.PTRLoader;

import androidx.viewbinding.ViewBindings;

public final class ViewPoiMapSnapshotBinding {
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView poiSnapshotImageView;

  @NonNull
  public final PTRLoader poiSnapshotProgressBar;

  private ViewPoiMapSnapshotBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView poiSnapshotImageView, @NonNull PTRLoader poiSnapshotProgressBar) {
    this.rootView = rootView;
    this.poiSnapshotImageView = poiSnapshotImageView;
    this.poiSnapshotProgressBar = poiSnapshotProgressBar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPoiMapSnapshotBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater ignores the layout_ attributes on the XML root, so a caller
    // that adds the view later must supply its own layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPoiMapSnapshotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout root rather than the
    // parent, and that root is what bind needs; parent only supplies layout params. When
    // attachToParent is true, parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.view_poi_map_snapshot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPoiMapSnapshotBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing child view; id then names that view.
    int id;
    missingId: {
      id = R.id.poi_snapshot_image_view;
      ImageView poiSnapshotImageView = ViewBindings.findChildViewById(rootView, id);
      if (poiSnapshotImageView == null) {
        break missingId;
      }

      id = R.id.poi_snapshot_progress_bar;
      PTRLoader poiSnapshotProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (poiSnapshotProgressBar == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the layout root is not a ConstraintLayout.
      return new ViewPoiMapSnapshotBinding((ConstraintLayout) rootView, poiSnapshotImageView,
          poiSnapshotProgressBar);
    }
    // getResourceName returns "package:id/entry", so a missing progress bar gives a message ending
    // in "id/poi_snapshot_progress_bar".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
