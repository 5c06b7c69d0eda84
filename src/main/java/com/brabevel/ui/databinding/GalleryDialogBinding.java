/*
 * Binds the gallery_dialog layout, a ConstraintLayout root with a BlurImageView background, two
 * RecyclerViews, a close ImageView and a dots container, to typed final fields. inflate builds the
 * view tree and passes its root to bind. bind looks up each child by id in a fixed order and
 * builds the binding only if all five are present. The first absent child aborts it with a
 * NullPointerException naming its id.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.brabevel.ui.R;
import com.brabevel.ui.util.BlurImageView;

import androidx.viewbinding.ViewBindings;

public final class GalleryDialogBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BlurImageView background;

  @NonNull
  public final RecyclerView carouselLarge;

  @NonNull
  public final RecyclerView carouselSmall;

  @NonNull
  public final ImageView closeBtn;

  @NonNull
  public final ConstraintLayout dotsContainer;

  public static GalleryDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public View getRoot() {
    return getRootLayout();
  }

  public static GalleryDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates without attaching and uses parent only for layout params. A true attachToParent
    // with a null parent throws at addView, and the root is attached before bind checks its
    // children.
    View root = inflater.inflate(R.layout.gallery_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public ConstraintLayout getRootLayout() {
    return rootView;
  }

  private GalleryDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull BlurImageView background, @NonNull RecyclerView carouselLarge,
      @NonNull RecyclerView carouselSmall, @NonNull ImageView closeBtn,
      @NonNull ConstraintLayout dotsContainer) {
    this.rootView = rootView;
    this.background = background;
    this.carouselLarge = carouselLarge;
    this.carouselSmall = carouselSmall;
    this.closeBtn = closeBtn;
    this.dotsContainer = dotsContainer;
  }

  /**
   * Searches only the root's descendants; a found view of the wrong type fails with
   * ClassCastException rather than the missing-view error.
   */
  public static GalleryDialogBinding bind(View rootView) {
    // Any missing child view leaves the block with its id set, for the error below.
    int id;
    missingId: {
      id = R.id.background;
      BlurImageView background = (BlurImageView) ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.carousel_large;
      RecyclerView carouselLarge = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (carouselLarge == null) {
        break missingId;
      }

      id = R.id.carousel_small;
      RecyclerView carouselSmall = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (carouselSmall == null) {
        break missingId;
      }

      id = R.id.close_btn;
      ImageView closeBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.dots_container;
      ConstraintLayout dotsContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (dotsContainer == null) {
        break missingId;
      }

      // The root itself must be a ConstraintLayout, which only this cast checks, after all five
      // children were found.
      return new GalleryDialogBinding((ConstraintLayout) rootView, background, carouselLarge,
          carouselSmall, closeBtn, dotsContainer);
    }
    // id still holds the value of the failed step. Example: R.id.close_btn when background and
    // both carousels were found but the close view was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
