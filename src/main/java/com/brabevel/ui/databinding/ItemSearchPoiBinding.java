/*
 * Binds item_search_poi: a FrameLayout root containing a CardView and an included POI summary
 * layout. bind finds the card view, then finds the summary's root view and hands it to
 * LayoutPoiSummaryBinding.bind. poiSummary is thus a nested binding rather than a plain view.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;

import com.brabevel.ui.R;

import androidx.viewbinding.ViewBindings;

public final class ItemSearchPoiBinding {
    private final FrameLayout rootView;

    public final CardView itemSearchPoiCardView;

    public final LayoutPoiSummaryBinding poiSummary;

    public static ItemSearchPoiBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemSearchPoiBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent supplies layout params only. Attaching is done separately so bind receives
        // this item's root, and a null parent with attachToParent true fails at addView.
        View root = inflater.inflate(R.layout.item_search_poi, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    private ItemSearchPoiBinding(FrameLayout rootView, CardView itemSearchPoiCardView,
            LayoutPoiSummaryBinding poiSummary) {
        this.rootView = rootView;
        this.itemSearchPoiCardView = itemSearchPoiCardView;
        this.poiSummary = poiSummary;
    }

    public static ItemSearchPoiBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.item_search_poi_card_view;
            CardView itemSearchPoiCardView = (CardView) ViewBindings.findChildViewById(rootView, id);
            if (itemSearchPoiCardView == null) {
                break missingId;
            }

            id = R.id.poiSummary;
            // The included layout is fetched as a plain View because it is bound separately next;
            // a null here breaks out before the nested bind is called.
            View poiSummary = ViewBindings.findChildViewById(rootView, id);
            if (poiSummary == null) {
                break missingId;
            }
            // No exception is caught here, so anything thrown by the nested bind propagates out of
            // this method unchanged.
            LayoutPoiSummaryBinding binding_poiSummary = LayoutPoiSummaryBinding.bind(poiSummary);

            return new ItemSearchPoiBinding((FrameLayout) rootView, itemSearchPoiCardView,
                    binding_poiSummary);
        }
        // id holds whichever of the two IDs failed, and its resource name goes into the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
