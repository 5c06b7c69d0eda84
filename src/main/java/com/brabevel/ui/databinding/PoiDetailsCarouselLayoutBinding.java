/*
 * Wraps the carousel layout's views in typed final fields so callers reach each child without
 * repeated lookups. Both inflate overloads end in bind, which looks up each required child in a
 * fixed order and either returns a fully populated instance or throws at the first one that is
 * absent. The root must be a ConstraintLayout, and it fills both getRoot and the
 * poiCarouselConstraintLayout field, so those two refer to one object.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.brabevel.ui.R;
import com.brabevel.ui.map.views.helper_views.PTRLoader;
import com.brabevel.ui.map.views.helper_views.ResistanceRecyclerView;

public final class PoiDetailsCarouselLayoutBinding {
  /**
   * Returned by getRoot; this is the view to add to a hierarchy, since every looked-up child field
   * was found beneath it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backBtn;

  @NonNull
  public final TextView categoryTitle;

  @NonNull
  public final LinearLayout headerView;

  @NonNull
  public final RelativeLayout poiCarouselCardRelativeLayout;

  @NonNull
  public final CardView poiCarouselCardView;

  /**
   * Not looked up: bind assigns the root view itself here, so this field and getRoot return the
   * same instance.
   */
  @NonNull
  public final ConstraintLayout poiCarouselConstraintLayout;

  @NonNull
  public final PTRLoader poiCarouselLoader;

  @NonNull
  public final TextView poiCarouselNoItemView;

  @NonNull
  public final ResistanceRecyclerView poiCarouselRecyclerView;

  /**
   * Private so that instances come only from bind, which has already checked every argument
   * against null.
   */
  private PoiDetailsCarouselLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backBtn, @NonNull TextView categoryTitle,
      @NonNull LinearLayout headerView, @NonNull RelativeLayout poiCarouselCardRelativeLayout,
      @NonNull CardView poiCarouselCardView, @NonNull ConstraintLayout poiCarouselConstraintLayout,
      @NonNull PTRLoader poiCarouselLoader, @NonNull TextView poiCarouselNoItemView,
      @NonNull ResistanceRecyclerView poiCarouselRecyclerView) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.categoryTitle = categoryTitle;
    this.headerView = headerView;
    this.poiCarouselCardRelativeLayout = poiCarouselCardRelativeLayout;
    this.poiCarouselCardView = poiCarouselCardView;
    this.poiCarouselConstraintLayout = poiCarouselConstraintLayout;
    this.poiCarouselLoader = poiCarouselLoader;
    this.poiCarouselNoItemView = poiCarouselNoItemView;
    this.poiCarouselRecyclerView = poiCarouselRecyclerView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PoiDetailsCarouselLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container until it is
    // added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PoiDetailsCarouselLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so LayoutInflater can build layout params for the root from it;
    // attaching is always done separately below, hence false here.
    View root = inflater.inflate(R.layout.poi_details_carousel_layout, parent, false);
    // When attachToParent is true the parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PoiDetailsCarouselLayoutBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported when that view is missing.
    int id;
    // Labelled block: each failed lookup breaks out with id still set to the view that was
    // missing, so the code after the block reports the first absent view in lookup order. For
    // example, if back_btn is found but category_title is not, id equals R.id.category_title when
    // the throw is reached.
    missingId: {
      id = R.id.back_btn;
      ImageView backBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.category_title;
      TextView categoryTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (categoryTitle == null) {
        break missingId;
      }

      id = R.id.header_view;
      LinearLayout headerView = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.poiCarouselCardRelativeLayout;
      RelativeLayout poiCarouselCardRelativeLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (poiCarouselCardRelativeLayout == null) {
        break missingId;
      }

      id = R.id.poiCarouselCardView;
      CardView poiCarouselCardView = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (poiCarouselCardView == null) {
        break missingId;
      }

      // The root is reused rather than searched for; this cast throws ClassCastException if the
      // layout's root is not a ConstraintLayout.
      ConstraintLayout poiCarouselConstraintLayout = (ConstraintLayout) rootView;

      id = R.id.poiCarouselLoader;
      PTRLoader poiCarouselLoader = (PTRLoader) ViewBindings.findChildViewById(rootView, id);
      if (poiCarouselLoader == null) {
        break missingId;
      }

      id = R.id.poiCarouselNoItemView;
      TextView poiCarouselNoItemView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (poiCarouselNoItemView == null) {
        break missingId;
      }

      id = R.id.poiCarouselRecyclerView;
      ResistanceRecyclerView poiCarouselRecyclerView = (ResistanceRecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (poiCarouselRecyclerView == null) {
        break missingId;
      }

      return new PoiDetailsCarouselLayoutBinding((ConstraintLayout) rootView, backBtn, categoryTitle,
          headerView, poiCarouselCardRelativeLayout, poiCarouselCardView,
          poiCarouselConstraintLayout, poiCarouselLoader, poiCarouselNoItemView,
          poiCarouselRecyclerView);
    }
    // getResourceName turns the numeric id into its full resource name, so the exception message
    // names the missing view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
