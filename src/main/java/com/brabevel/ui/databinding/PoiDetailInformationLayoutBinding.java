/*
 * Binds the poi_detail_information_layout layout, a RelativeLayout root holding a separator view,
 * to typed fields. bind treats the root itself as poiDetailInformationLayout and looks up only the
 * separator. If the separator is absent, it throws a NullPointerException carrying its resource
 * name.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brabevel.ui.R;

import androidx.viewbinding.ViewBindings;

/**
 * A view binding class for the R.layout.poi_detail_information_layout layout file
 */
@SuppressWarnings("all")
public final class PoiDetailInformationLayoutBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout poiDetailInformationLayout;

  /**
   * Typed as plain View, so any view class that carries this ID satisfies the lookup.
   */
  @NonNull
  public final View poiDetailInformationSeparator;

  private PoiDetailInformationLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout poiDetailInformationLayout,
      @NonNull View poiDetailInformationSeparator) {
    this.rootView = rootView;
    this.poiDetailInformationLayout = poiDetailInformationLayout;
    this.poiDetailInformationSeparator = poiDetailInformationSeparator;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PoiDetailInformationLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PoiDetailInformationLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here, so that bind receives the layout's own
    // RelativeLayout root.
    View root = inflater.inflate(R.layout.poi_detail_information_layout, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PoiDetailInformationLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Cast first, so a root that is not a RelativeLayout fails with ClassCastException before
      // the separator lookup runs.
      RelativeLayout poiDetailInformationLayout = (RelativeLayout) rootView;

      id = R.id.poiDetailInformationSeparator;
      View poiDetailInformationSeparator = ViewBindings.findChildViewById(rootView,  id);
      if (poiDetailInformationSeparator == null) {
        break missingId;
      }

      return new PoiDetailInformationLayoutBinding((RelativeLayout) rootView,
          poiDetailInformationLayout, poiDetailInformationSeparator);
    }
    // The separator is the only child looked up, so this message can only name
    // poiDetailInformationSeparator.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
