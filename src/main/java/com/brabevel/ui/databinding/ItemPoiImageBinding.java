/*
 * Holds typed references into an inflated item_poi_image layout: the CardView root, a PTRLoader
 * and an ImageView. inflate builds the view tree and passes its root to bind. bind looks up both
 * children and throws a NullPointerException naming the first one that is absent.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.brabevel.ui.R;
import com.brabevel.ui.map.views.helper_views.PTRLoader;

import androidx.viewbinding.ViewBindings;

public final class ItemPoiImageBinding {
    private final CardView rootView;

    public final CardView poiImageContainer;

    public final PTRLoader poiImageLoaderView;

    public final ImageView poiImageView;

    public static ItemPoiImageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemPoiImageBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing the parent lets the inflater build layout params. Attaching is done afterwards
        // because with attaching on the inflater would return the parent, not this root. parent
        // must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.item_poi_image, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public CardView getRoot() {
        return rootView;
    }

    private ItemPoiImageBinding(CardView rootView, CardView poiImageContainer,
            PTRLoader poiImageLoaderView, ImageView poiImageView) {
        this.rootView = rootView;
        this.poiImageContainer = poiImageContainer;
        this.poiImageLoaderView = poiImageLoaderView;
        this.poiImageView = poiImageView;
    }

    public static ItemPoiImageBinding bind(View rootView) {
        int id;
        missingId: {
            // The root is cast before any child lookup, so a root of the wrong type fails with
            // ClassCastException before any missing child is reported.
            CardView poiImageContainer = (CardView) rootView;

            // The loader is checked before the image view, so when both are missing the error
            // names poiImageLoaderView.
            id = R.id.poiImageLoaderView;
            PTRLoader poiImageLoaderView = (PTRLoader) ViewBindings.findChildViewById(rootView, id);
            if (poiImageLoaderView == null) {
                break missingId;
            }

            id = R.id.poiImageView;
            ImageView poiImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (poiImageView == null) {
                break missingId;
            }

            return new ItemPoiImageBinding((CardView) rootView, poiImageContainer, poiImageLoaderView, poiImageView);
        }
        // getResourceName turns the last ID tried into its full resource name for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
