/*
 * Binds the R.layout.poi_detail_tag_layout hierarchy, whose root must be a CardView, to typed
 * fields. inflate creates the hierarchy and passes its root to bind, which looks up the single
 * text child by id and either returns a binding or throws a NullPointerException naming the
 * missing id.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.brabevel.ui.R;

import androidx.viewbinding.ViewBindings;

public final class PoiDetailTagLayoutBinding {
    private final CardView rootView;

    public final CardView poiDetailTag;

    public final TextView poiDetailTagTextView;

    private PoiDetailTagLayoutBinding(
            CardView rootView,
            CardView poiDetailTag,
            TextView poiDetailTagTextView) {
        this.rootView = rootView;
        this.poiDetailTag = poiDetailTag;
        this.poiDetailTagTextView = poiDetailTagTextView;
    }

    public CardView getRoot() {
        return rootView;
    }

    public static PoiDetailTagLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PoiDetailTagLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.poi_detail_tag_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PoiDetailTagLayoutBinding bind(View rootView) {
        int id;
        missingId:
        {
            // The root itself fills poiDetailTag, so poiDetailTag and rootView are the same
            // CardView; a root of another class throws ClassCastException before any lookup.
            CardView poiDetailTag = (CardView) rootView;

            id = R.id.poiDetailTagTextView;
            TextView poiDetailTagTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
            // A failed check breaks out of missingId and skips the return, so the throw runs with
            // id still holding R.id.poiDetailTagTextView.
            if (poiDetailTagTextView == null) {
                break missingId;
            }

            return new PoiDetailTagLayoutBinding((CardView) rootView, poiDetailTag, poiDetailTagTextView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
