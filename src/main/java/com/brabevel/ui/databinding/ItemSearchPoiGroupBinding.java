/*
 * Binds item_search_poi_group: a FrameLayout root with a divider, two text views, a card view, a
 * RelativeLayout expand indicator, its image, and an included POI summary bound through
 * LayoutPoiSummaryBinding. bind checks seven IDs in field order and throws a NullPointerException
 * naming the first one absent. The binding is constructed only when every ID resolves. inflate
 * only builds the tree and, optionally, attaches it before calling bind.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.brabevel.ui.R;

import androidx.viewbinding.ViewBindings;

public final class ItemSearchPoiGroupBinding {
    private final FrameLayout rootView;

    public final View dividerPoiGroup;

    public final TextView expandStatus;

    public final TextView morePoisText;

    public final CardView poiGroupCardView;

    public final RelativeLayout poiGroupExpandIndicator;

    public final ImageView poiGroupExpandIndicatorImageView;

    public final LayoutPoiSummaryBinding searchPoiLayout;

    public static ItemSearchPoiGroupBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemSearchPoiGroupBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent only provides layout params. Attaching by hand keeps the inflater from
        // returning the parent, so bind searches this item's tree; a null parent with
        // attachToParent true fails at addView.
        View root = inflater.inflate(R.layout.item_search_poi_group, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    private ItemSearchPoiGroupBinding(FrameLayout rootView, View dividerPoiGroup,
            TextView expandStatus, TextView morePoisText, CardView poiGroupCardView,
            RelativeLayout poiGroupExpandIndicator, ImageView poiGroupExpandIndicatorImageView,
            LayoutPoiSummaryBinding searchPoiLayout) {
        this.rootView = rootView;
        this.dividerPoiGroup = dividerPoiGroup;
        this.expandStatus = expandStatus;
        this.morePoisText = morePoisText;
        this.poiGroupCardView = poiGroupCardView;
        this.poiGroupExpandIndicator = poiGroupExpandIndicator;
        this.poiGroupExpandIndicatorImageView = poiGroupExpandIndicatorImageView;
        this.searchPoiLayout = searchPoiLayout;
    }

    public static ItemSearchPoiGroupBinding bind(View rootView) {
        int id;
        // Before each lookup, id is set to the ID being tried. A null result breaks to the error
        // path with id still naming that child.
        missingId: {
            id = R.id.dividerPoiGroup;
            // The divider is kept as a plain View with no cast, so any view type with this ID is
            // accepted.
            View dividerPoiGroup = ViewBindings.findChildViewById(rootView, id);
            if (dividerPoiGroup == null) {
                break missingId;
            }

            // These two IDs, expand_status and more_pois_text, are written differently from their
            // field names, so searching the layout by field name will not find them.
            id = R.id.expand_status;
            TextView expandStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (expandStatus == null) {
                break missingId;
            }

            id = R.id.more_pois_text;
            TextView morePoisText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (morePoisText == null) {
                break missingId;
            }

            id = R.id.poiGroupCardView;
            CardView poiGroupCardView = (CardView) ViewBindings.findChildViewById(rootView, id);
            if (poiGroupCardView == null) {
                break missingId;
            }

            id = R.id.poiGroupExpandIndicator;
            // The indicator and its image are both searched from rootView, not from inside each
            // other. Each needs its own ID anywhere under the root.
            RelativeLayout poiGroupExpandIndicator = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (poiGroupExpandIndicator == null) {
                break missingId;
            }

            id = R.id.poiGroupExpandIndicatorImageView;
            ImageView poiGroupExpandIndicatorImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (poiGroupExpandIndicatorImageView == null) {
                break missingId;
            }

            id = R.id.searchPoiLayout;
            // The included summary is fetched untyped; when it is absent, the break skips the
            // nested bind below.
            View searchPoiLayout = ViewBindings.findChildViewById(rootView, id);
            if (searchPoiLayout == null) {
                break missingId;
            }
            // Exceptions thrown while binding the nested summary are not caught and propagate to
            // the caller.
            LayoutPoiSummaryBinding binding_searchPoiLayout = LayoutPoiSummaryBinding.bind(searchPoiLayout);

            // The root cast comes after all seven lookups, so missing children are reported before
            // a wrong root type would throw ClassCastException.
            return new ItemSearchPoiGroupBinding((FrameLayout) rootView, dividerPoiGroup,
                    expandStatus, morePoisText, poiGroupCardView, poiGroupExpandIndicator,
                    poiGroupExpandIndicatorImageView, binding_searchPoiLayout);
        }
        // For example, if the card view is found but poiGroupExpandIndicator is not, id still
        // holds poiGroupExpandIndicator and the message names it.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
