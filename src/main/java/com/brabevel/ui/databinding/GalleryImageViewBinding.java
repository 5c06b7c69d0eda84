/*
 * Binds the gallery_image_view layout to typed final fields. Its FrameLayout root holds a
 * ZoomImageView, an error ImageView, two message TextViews, a LinearLayout and a PTRLoader. Either
 * inflate overload produces the tree and calls bind, which resolves the six children in
 * declaration order. The binding is built only when all of them exist; otherwise bind throws a
 * NullPointerException naming the first missing id.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brabevel.ui.R;
import com.brabevel.ui.map.views.helper_views.PTRLoader;
import com.brabevel.ui.map.views.helper_views.ZoomImageView;

import androidx.viewbinding.ViewBindings;

public final class GalleryImageViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView errorImage;

  @NonNull
  public final ZoomImageView image;

  @NonNull
  public final TextView messageDescription;

  @NonNull
  public final TextView messageTitle;

  @NonNull
  public final LinearLayout messageViewParent;

  @NonNull
  public final PTRLoader ptrLoader;

  public static GalleryImageViewBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public View getRoot() {
    return getRootLayout();
  }

  public static GalleryImageViewBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent supplies layout params only, and attaching happens explicitly below, so a true
    // attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.gallery_image_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public FrameLayout getRootLayout() {
    return rootView;
  }

  private GalleryImageViewBinding(@NonNull FrameLayout rootView, @NonNull ImageView errorImage,
      @NonNull ZoomImageView image, @NonNull TextView messageDescription,
      @NonNull TextView messageTitle, @NonNull LinearLayout messageViewParent,
      @NonNull PTRLoader ptrLoader) {
    this.rootView = rootView;
    this.errorImage = errorImage;
    this.image = image;
    this.messageDescription = messageDescription;
    this.messageTitle = messageTitle;
    this.messageViewParent = messageViewParent;
    this.ptrLoader = ptrLoader;
  }

  /**
   * Accepts any view whose descendants carry the six ids; the root must also be a FrameLayout,
   * which only the final cast checks.
   */
  public static GalleryImageViewBinding bind(View rootView) {
    // Any missing child view leaves the block with its id set, for the error below.
    int id;
    missingId: {
      id = R.id.error_image;
      ImageView errorImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (errorImage == null) {
        break missingId;
      }

      id = R.id.image;
      // The view under R.id.image must be a ZoomImageView; a plain ImageView there makes this cast
      // throw ClassCastException, which the missing-view path does not catch.
      ZoomImageView image = (ZoomImageView) ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.message_description;
      TextView messageDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (messageDescription == null) {
        break missingId;
      }

      id = R.id.message_title;
      TextView messageTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (messageTitle == null) {
        break missingId;
      }

      id = R.id.message_view_parent;
      LinearLayout messageViewParent = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (messageViewParent == null) {
        break missingId;
      }

      id = R.id.ptrLoader;
      PTRLoader ptrLoader = (PTRLoader) ViewBindings.findChildViewById(rootView, id);
      if (ptrLoader == null) {
        break missingId;
      }

      // Reached only when all six lookups returned views, so no field of the result can be null.
      return new GalleryImageViewBinding((FrameLayout) rootView, errorImage, image,
          messageDescription, messageTitle, messageViewParent, ptrLoader);
    }
    // Example: with error_image and image present but message_description absent, id is
    // R.id.message_description here and the exception names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
