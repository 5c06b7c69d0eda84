/*
 * Binds the item_category layout, a LinearLayout root with a category image and a label, to typed
 * final fields, and exposes the root a second time as itemCategory. inflate produces the tree and
 * calls bind, which requires both children and throws a NullPointerException naming the first
 * missing id.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brabevel.ui.R;

import androidx.viewbinding.ViewBindings;

public final class ItemCategoryBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView categoryImage;

  @NonNull
  public final TextView categoryLabel;

  @NonNull
  public final LinearLayout itemCategory;

  public static ItemCategoryBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public View getRoot() {
    return getRootLayout();
  }

  public static ItemCategoryBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public LinearLayout getRootLayout() {
    return rootView;
  }

  private ItemCategoryBinding(@NonNull LinearLayout rootView, @NonNull ImageView categoryImage,
      @NonNull TextView categoryLabel, @NonNull LinearLayout itemCategory) {
    this.rootView = rootView;
    this.categoryImage = categoryImage;
    this.categoryLabel = categoryLabel;
    this.itemCategory = itemCategory;
  }

  /**
   * Only two lookups run; a root that is not a LinearLayout fails with ClassCastException at the
   * casts below.
   */
  public static ItemCategoryBinding bind(View rootView) {
    // Any missing child view leaves the block with its id set, for the error below.
    int id;
    missingId: {
      id = R.id.category_image;
      ImageView categoryImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (categoryImage == null) {
        break missingId;
      }

      id = R.id.category_label;
      TextView categoryLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (categoryLabel == null) {
        break missingId;
      }

      // Taken from the root directly rather than looked up: findChildViewById searches only
      // descendants and would never return the root, so the root's own id is not checked.
      LinearLayout itemCategory = (LinearLayout) rootView;

      // rootView and itemCategory are the same object, so getRootLayout and itemCategory return
      // identical references.
      return new ItemCategoryBinding((LinearLayout) rootView, categoryImage, categoryLabel,
          itemCategory);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
