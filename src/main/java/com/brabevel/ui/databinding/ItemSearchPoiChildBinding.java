/*
 * Binds item_search_poi_child: a FrameLayout root holding a CardView and an included POI summary.
 * The summary is wrapped in its own LayoutPoiSummaryBinding. bind checks the card view first, then
 * the summary, and throws a NullPointerException naming the first absent ID. The remaining field
 * is the root itself, so it needs no lookup.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;

import com.brabevel.ui.R;

import androidx.viewbinding.ViewBindings;

public final class ItemSearchPoiChildBinding {
    private final FrameLayout rootView;

    public final CardView poiSummaryCardView;

    public final LayoutPoiSummaryBinding poiSummaryChild;

    public final FrameLayout poiSummaryViewItemContainerRelativeLayout;

    public static ItemSearchPoiChildBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemSearchPoiChildBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent is used only for layout params. Attaching happens afterwards by addView so
        // that bind gets the item root, and that step requires a non-null parent.
        View root = inflater.inflate(R.layout.item_search_poi_child, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    private ItemSearchPoiChildBinding(FrameLayout rootView, CardView poiSummaryCardView,
            LayoutPoiSummaryBinding poiSummaryChild,
            FrameLayout poiSummaryViewItemContainerRelativeLayout) {
        this.rootView = rootView;
        this.poiSummaryCardView = poiSummaryCardView;
        this.poiSummaryChild = poiSummaryChild;
        this.poiSummaryViewItemContainerRelativeLayout = poiSummaryViewItemContainerRelativeLayout;
    }

    public static ItemSearchPoiChildBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.poiSummaryCardView;
            CardView poiSummaryCardView = (CardView) ViewBindings.findChildViewById(rootView, id);
            if (poiSummaryCardView == null) {
                break missingId;
            }

            id = R.id.poiSummaryChild;
            // The summary's root is fetched untyped because LayoutPoiSummaryBinding.bind resolves
            // its inner views. If it is absent, the break skips the nested bind and id names
            // poiSummaryChild.
            View poiSummaryChild = ViewBindings.findChildViewById(rootView, id);
            if (poiSummaryChild == null) {
                break missingId;
            }
            // Exceptions from the nested bind are not caught here and reach the caller unchanged.
            LayoutPoiSummaryBinding binding_poiSummaryChild = LayoutPoiSummaryBinding.bind(poiSummaryChild);

            // poiSummaryViewItemContainerRelativeLayout is the root cast to FrameLayout, the same
            // object as rootView; a root of another type throws ClassCastException.
            FrameLayout poiSummaryViewItemContainerRelativeLayout = (FrameLayout) rootView;

            return new ItemSearchPoiChildBinding((FrameLayout) rootView, poiSummaryCardView,
                    binding_poiSummaryChild, poiSummaryViewItemContainerRelativeLayout);
        }
        // id is poiSummaryCardView or poiSummaryChild, whichever lookup failed, and its resource
        // name becomes the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
