/*
 * Binds the item_select_from_map_footer layout, keeping its ConstraintLayout root plus an icon and
 * a text view. Both inflate overloads end in bind. bind looks up each child by ID and throws a
 * NullPointerException naming the first one absent.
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

public final class ItemSelectFromMapFooterBinding {
    private final ConstraintLayout rootView;

    public final ImageView btnIcon;

    public final TextView btnText;

    public static ItemSelectFromMapFooterBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemSelectFromMapFooterBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent only supplies layout params. Attaching is done by hand so the inflater
        // returns this root rather than the parent, and attachToParent true needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.item_select_from_map_footer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    private ItemSelectFromMapFooterBinding(ConstraintLayout rootView, ImageView btnIcon,
            TextView btnText) {
        this.rootView = rootView;
        this.btnIcon = btnIcon;
        this.btnText = btnText;
    }

    public static ItemSelectFromMapFooterBinding bind(View rootView) {
        int id;
        // The icon is looked up before the text, so if both are missing the error names btnIcon;
        // id always holds the ID tried last.
        missingId: {
            id = R.id.btnIcon;
            ImageView btnIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (btnIcon == null) {
                break missingId;
            }

            id = R.id.btnText;
            TextView btnText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (btnText == null) {
                break missingId;
            }

            // The root is cast only after both children are found; a root that is not a
            // ConstraintLayout then fails with ClassCastException.
            return new ItemSelectFromMapFooterBinding((ConstraintLayout) rootView, btnIcon,
                    btnText);
        }
        // getResourceName turns the failing ID into its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
