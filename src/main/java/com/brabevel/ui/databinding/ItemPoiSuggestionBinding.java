/*
 * Binds the item_poi_suggestion layout, keeping its ConstraintLayout root and two text views for a
 * title and a subtitle. Both inflate overloads hand the inflated root to bind. bind finds each
 * text view by ID and throws a NullPointerException naming the first one missing.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.brabevel.ui.R;

import androidx.viewbinding.ViewBindings;

public final class ItemPoiSuggestionBinding {
    private final ConstraintLayout rootView;

    public final TextView poiSubtitle;

    public final TextView poiTitle;

    public static ItemPoiSuggestionBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemPoiSuggestionBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent only supplies layout params here. Attaching is done separately so that bind
        // receives the item root and not the parent. A null parent with attachToParent true fails
        // at addView.
        View root = inflater.inflate(R.layout.item_poi_suggestion, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    private ItemPoiSuggestionBinding(ConstraintLayout rootView, TextView poiSubtitle,
            TextView poiTitle) {
        this.rootView = rootView;
        this.poiSubtitle = poiSubtitle;
        this.poiTitle = poiTitle;
    }

    public static ItemPoiSuggestionBinding bind(View rootView) {
        int id;
        // The subtitle is looked up before the title, so if both are absent the error names
        // poiSubtitle; id keeps the last ID tried for that message.
        missingId: {
            id = R.id.poiSubtitle;
            TextView poiSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (poiSubtitle == null) {
                break missingId;
            }

            id = R.id.poiTitle;
            TextView poiTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (poiTitle == null) {
                break missingId;
            }

            // The root is cast only after both lookups succeed, so a missing child is reported
            // ahead of a wrong root type.
            return new ItemPoiSuggestionBinding((ConstraintLayout) rootView, poiSubtitle, poiTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
