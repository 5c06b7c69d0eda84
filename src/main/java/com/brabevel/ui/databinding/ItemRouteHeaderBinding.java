/*
 * Binds the item_route_header layout, whose root is itself a TextView. headerTitle and the root
 * are therefore the same object, and bind needs no child lookup.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brabevel.ui.R;

public final class ItemRouteHeaderBinding {
    private final TextView rootView;

    public final TextView headerTitle;

    public static ItemRouteHeaderBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemRouteHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_route_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public TextView getRoot() {
        return rootView;
    }

    private ItemRouteHeaderBinding(TextView rootView, TextView headerTitle) {
        this.rootView = rootView;
        this.headerTitle = headerTitle;
    }

    public static ItemRouteHeaderBinding bind(View rootView) {
        // Without this check the casts below would accept null and a binding with null fields
        // would be returned.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root that is not a TextView fails here with ClassCastException.
        TextView headerTitle = (TextView) rootView;
        return new ItemRouteHeaderBinding((TextView) rootView, headerTitle);
    }
}
