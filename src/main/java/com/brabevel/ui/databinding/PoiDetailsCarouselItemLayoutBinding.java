/*
 * Binds the R.layout.poi_details_carousel_item_layout hierarchy, whose root is a MaterialCardView,
 * to typed public fields. inflate creates the hierarchy, adds it to a parent when asked, and
 * passes its root to bind. bind checks the fifteen required descendants one at a time in field
 * order and returns a binding only if all are present; otherwise it throws a NullPointerException
 * naming the first missing id. The root fills both rootView and carouselCard, and no field changes
 * after construction.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.brabevel.ui.R;
import com.brabevel.ui.map.views.helper_views.PTRLoader;

import androidx.viewbinding.ViewBindings;

/**
 * The private constructor leaves bind as the only factory, so every field of an instance holds a
 * non-null view.
 */
public final class PoiDetailsCarouselItemLayoutBinding {
    private final MaterialCardView rootView;

    /**
     * Same object as rootView, because bind takes it from the root and not by id.
     */
    public final MaterialCardView carouselCard;

    public final TextView carouselItemDescription;

    public final TextView carouselItemDistance;

    public final ImageView carouselItemImage;

    public final TextView carouselItemLocation;

    public final RecyclerView carouselItemTags;

    public final TextView carouselItemTitle;

    /**
     * detailsBtn and takeMeThereBtn are TextViews; the MaterialCardView fields
     * poiCarouselItemDetailBtn and poiCarouselItemTakeMeThereBtn are separate views with their own
     * ids.
     */
    public final TextView detailsBtn;

    public final TextView indexView;

    public final CardView poiCarouselImageCard;

    /**
     * poiCarouselImgLoader and poiCarouselItemLoader share the PTRLoader type and differ only by
     * id, so swapping their ids in bind would raise no error.
     */
    public final PTRLoader poiCarouselImgLoader;

    public final MaterialCardView poiCarouselItemDetailBtn;

    public final PTRLoader poiCarouselItemLoader;

    public final RelativeLayout poiCarouselItemRelativeLayout;

    public final MaterialCardView poiCarouselItemTakeMeThereBtn;

    public final TextView takeMeThereBtn;

    /**
     * The parameter order must match the single call in bind, because several parameters share a
     * type, such as the ten TextView and three MaterialCardView slots, and a misordered call would
     * still compile.
     */
    private PoiDetailsCarouselItemLayoutBinding(
            MaterialCardView rootView,
            MaterialCardView carouselCard,
            TextView carouselItemDescription,
            TextView carouselItemDistance,
            ImageView carouselItemImage,
            TextView carouselItemLocation,
            RecyclerView carouselItemTags,
            TextView carouselItemTitle,
            TextView detailsBtn,
            TextView indexView,
            CardView poiCarouselImageCard,
            PTRLoader poiCarouselImgLoader,
            MaterialCardView poiCarouselItemDetailBtn,
            PTRLoader poiCarouselItemLoader,
            RelativeLayout poiCarouselItemRelativeLayout,
            MaterialCardView poiCarouselItemTakeMeThereBtn,
            TextView takeMeThereBtn) {
        this.rootView = rootView;
        this.carouselCard = carouselCard;
        this.carouselItemDescription = carouselItemDescription;
        this.carouselItemDistance = carouselItemDistance;
        this.carouselItemImage = carouselItemImage;
        this.carouselItemLocation = carouselItemLocation;
        this.carouselItemTags = carouselItemTags;
        this.carouselItemTitle = carouselItemTitle;
        this.detailsBtn = detailsBtn;
        this.indexView = indexView;
        this.poiCarouselImageCard = poiCarouselImageCard;
        this.poiCarouselImgLoader = poiCarouselImgLoader;
        this.poiCarouselItemDetailBtn = poiCarouselItemDetailBtn;
        this.poiCarouselItemLoader = poiCarouselItemLoader;
        this.poiCarouselItemRelativeLayout = poiCarouselItemRelativeLayout;
        this.poiCarouselItemTakeMeThereBtn = poiCarouselItemTakeMeThereBtn;
        this.takeMeThereBtn = takeMeThereBtn;
    }

    public MaterialCardView getRoot() {
        return rootView;
    }

    public static PoiDetailsCarouselItemLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent may be null only when attachToParent is false, since with true parent.addView is
     * called on it directly; the parent still reaches the inflater so the root gets layout params
     * generated by it.
     */
    public static PoiDetailsCarouselItemLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                              boolean attachToParent) {
        // attachToRoot is always false so the returned view is the item's own root and not parent;
        // attaching happens on the next line, which keeps the root as the value passed to bind.
        View root = inflater.inflate(R.layout.poi_details_carousel_item_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each lookup uses ViewBindings.findChildViewById, which searches the root's descendants but
     * not the root itself; the nested checks run in field order, so only the first missing view is
     * reported.
     */
    public static PoiDetailsCarouselItemLayoutBinding bind(View rootView) {
        int id;
        missingId:
        {
            // A root that is not a MaterialCardView throws ClassCastException here, before any
            // lookup and before id is assigned.
            MaterialCardView carouselCard = (MaterialCardView) rootView;
            // id is written before each lookup, so after a failed check it names the view that was
            // missing.
            id = R.id.carousel_item_description;
            TextView carouselItemDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (carouselItemDescription != null) {
                id = R.id.carousel_item_distance;
                TextView carouselItemDistance = (TextView) ViewBindings.findChildViewById(rootView, id);
                if (carouselItemDistance != null) {
                    id = R.id.carousel_item_image;
                    ImageView carouselItemImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
                    if (carouselItemImage != null) {
                        id = R.id.carousel_item_location;
                        TextView carouselItemLocation = (TextView) ViewBindings.findChildViewById(rootView, id);
                        if (carouselItemLocation != null) {
                            id = R.id.carousel_item_tags;
                            // Cast to RecyclerView; a view of another class under this id throws
                            // ClassCastException, not the missing-view message.
                            RecyclerView carouselItemTags = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
                            if (carouselItemTags != null) {
                                id = R.id.carousel_item_title;
                                TextView carouselItemTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                                if (carouselItemTitle != null) {
                                    id = R.id.details_btn;
                                    TextView detailsBtn = (TextView) ViewBindings.findChildViewById(rootView, id);
                                    if (detailsBtn != null) {
                                        id = R.id.index_view;
                                        TextView indexView = (TextView) ViewBindings.findChildViewById(rootView, id);
                                        if (indexView != null) {
                                            id = R.id.poiCarouselImageCard;
                                            // MaterialCardView extends CardView, so a
                                            // MaterialCardView under this id would also pass this
                                            // cast.
                                            CardView poiCarouselImageCard = (CardView) ViewBindings.findChildViewById(rootView, id);
                                            if (poiCarouselImageCard != null) {
                                                id = R.id.poiCarouselImgLoader;
                                                PTRLoader poiCarouselImgLoader = (PTRLoader) ViewBindings.findChildViewById(rootView, id);
                                                if (poiCarouselImgLoader != null) {
                                                    id = R.id.poiCarouselItemDetailBtn;
                                                    MaterialCardView poiCarouselItemDetailBtn = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
                                                    if (poiCarouselItemDetailBtn != null) {
                                                        id = R.id.poiCarouselItemLoader;
                                                        PTRLoader poiCarouselItemLoader = (PTRLoader) ViewBindings.findChildViewById(rootView, id);
                                                        if (poiCarouselItemLoader != null) {
                                                            id = R.id.poiCarouselItemRelativeLayout;
                                                            RelativeLayout poiCarouselItemRelativeLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
                                                            if (poiCarouselItemRelativeLayout != null) {
                                                                id = R.id.poiCarouselItemTakeMeThereBtn;
                                                                MaterialCardView poiCarouselItemTakeMeThereBtn = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
                                                                if (poiCarouselItemTakeMeThereBtn != null) {
                                                                    // This is the same R.id.take_me_there_btn that
                                                                    // PoiDetailLayoutBinding looks up as a CardView; the
                                                                    // search stays inside this root, so here that id
                                                                    // must resolve to a TextView.
                                                                    id = R.id.take_me_there_btn;
                                                                    TextView takeMeThereBtn = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                    if (takeMeThereBtn != null) {
                                                                        // Arguments follow the constructor's parameter
                                                                        // order; the root is cast again for rootView and
                                                                        // also passed as carouselCard, so both fields hold
                                                                        // one object.
                                                                        return new PoiDetailsCarouselItemLayoutBinding((MaterialCardView) rootView, carouselCard,
                                                                                carouselItemDescription, carouselItemDistance, carouselItemImage, carouselItemLocation,
                                                                                carouselItemTags, carouselItemTitle, detailsBtn, indexView, poiCarouselImageCard,
                                                                                poiCarouselImgLoader, poiCarouselItemDetailBtn, poiCarouselItemLoader,
                                                                                poiCarouselItemRelativeLayout, poiCarouselItemTakeMeThereBtn, takeMeThereBtn);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: a layout without index_view passes the first seven checks and fails at
        // indexView with id equal to R.id.index_view, so the message ends in id/index_view.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
