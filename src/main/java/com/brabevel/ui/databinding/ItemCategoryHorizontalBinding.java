/*
 * Wraps an inflated item_category_horizontal layout in typed references to its image, its label
 * and its ConstraintLayout root, so callers skip repeated view lookups. Both inflate overloads end
 * in bind, which is the one place children are resolved and checked. bind throws a
 * NullPointerException naming the first required child it cannot find, so no binding is built with
 * a null field.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.brabevel.ui.R;

import androidx.viewbinding.ViewBindings;

public final class ItemCategoryHorizontalBinding {
    private final ConstraintLayout rootView;

    public final ImageView categoryImage;

    public final TextView categoryLabel;

    public final ConstraintLayout itemCategory;

    public static ItemCategoryHorizontalBinding inflate(LayoutInflater inflater) {
        // With no parent, the inflater applies no parent layout params and nothing is attached.
        return inflate(inflater, null, false);
    }

    public static ItemCategoryHorizontalBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflater can build layout params for the root.
        // Attaching is done by hand because the inflater, with attaching on, would return the
        // parent instead of the item root, and bind needs the item root. parent must not be null
        // when attachToParent is true.
        View root = inflater.inflate(R.layout.item_category_horizontal, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    private ItemCategoryHorizontalBinding(ConstraintLayout rootView, ImageView categoryImage,
            TextView categoryLabel, ConstraintLayout itemCategory) {
        this.rootView = rootView;
        this.categoryImage = categoryImage;
        this.categoryLabel = categoryLabel;
        this.itemCategory = itemCategory;
    }

    public static ItemCategoryHorizontalBinding bind(View rootView) {
        int id;
        // id always holds the ID tried last, so breaking out reports exactly the missing child.
        // For example, if the image is found but no child has category_label, the message names
        // category_label.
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

            // itemCategory is the root itself, so it needs no lookup; a root that is not a
            // ConstraintLayout fails here with a ClassCastException.
            ConstraintLayout itemCategory = (ConstraintLayout) rootView;

            return new ItemCategoryHorizontalBinding((ConstraintLayout) rootView, categoryImage,
                    categoryLabel, itemCategory);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
