/*
 * Binds the review summary layout, a RelativeLayout root with three TextViews and a star
 * ImageView, all required. bind checks the children in a fixed order, stops at the first missing
 * one and throws with its resource name; otherwise it returns an instance whose poiReviewLayout
 * field and getRoot refer to the same root object.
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
import androidx.viewbinding.ViewBindings;

import com.brabevel.ui.R;

public final class PoiReviewLayoutBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView maxStar;

  /**
   * Assigned the root view itself in bind, so it is never a separate child.
   */
  @NonNull
  public final RelativeLayout poiReviewLayout;

  @NonNull
  public final TextView ratingCount;

  @NonNull
  public final TextView reviewCount;

  @NonNull
  public final ImageView reviewStarImage;

  private PoiReviewLayoutBinding(@NonNull RelativeLayout rootView, @NonNull TextView maxStar,
      @NonNull RelativeLayout poiReviewLayout, @NonNull TextView ratingCount,
      @NonNull TextView reviewCount, @NonNull ImageView reviewStarImage) {
    this.rootView = rootView;
    this.maxStar = maxStar;
    this.poiReviewLayout = poiReviewLayout;
    this.ratingCount = ratingCount;
    this.reviewCount = reviewCount;
    this.reviewStarImage = reviewStarImage;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PoiReviewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PoiReviewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.poi_review_layout, parent, false);
    // A null parent with attachToParent true fails here, since addView is called on it without a
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PoiReviewLayoutBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported when that view is missing.
    int id;
    // id is updated before each lookup, so at any break it names the view that was not found; with
    // max_star and rating_count present but review_count absent, id is left at R.id.review_count.
    missingId: {
      id = R.id.max_star;
      TextView maxStar = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (maxStar == null) {
        break missingId;
      }

      // The cast sits between lookups; a root that is not a RelativeLayout throws
      // ClassCastException here, after max_star was already found.
      RelativeLayout poiReviewLayout = (RelativeLayout) rootView;

      id = R.id.rating_count;
      TextView ratingCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (ratingCount == null) {
        break missingId;
      }

      id = R.id.review_count;
      TextView reviewCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (reviewCount == null) {
        break missingId;
      }

      id = R.id.reviewStarImage;
      ImageView reviewStarImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (reviewStarImage == null) {
        break missingId;
      }

      return new PoiReviewLayoutBinding((RelativeLayout) rootView, maxStar, poiReviewLayout,
          ratingCount, reviewCount, reviewStarImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
