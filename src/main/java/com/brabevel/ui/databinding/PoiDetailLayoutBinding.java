/*
 * Binds the views of the R.layout.poi_detail_layout hierarchy to typed public final fields, so
 * callers reach each child without their own findViewById calls. Either inflate overload creates
 * the hierarchy and hands its root to bind, or a caller passes an already inflated root straight
 * to bind. bind looks up every required child by id in a fixed order and casts it to its field's
 * type. Only when every lookup succeeds does it call the private constructor, which stores the
 * views; the first missing id ends binding with a NullPointerException that names that id. An
 * instance holds no other state, and its references never change after construction.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.brabevel.ui.R;
import com.brabevel.ui.map.views.helper_views.PTRLoader;
import com.brabevel.ui.map.views.helper_views.PoiDetailInformationView;
import com.brabevel.ui.map.views.helper_views.PoiOpeningTagView;

import androidx.viewbinding.ViewBindings;

/**
 * Instances come only from bind, because the constructor is private, so every field of a returned
 * binding holds a non-null view from one inflated hierarchy; binding another root yields a
 * separate instance.
 */
public final class PoiDetailLayoutBinding {
    /**
     * Root of the bound hierarchy, returned by getRoot; it is the same object as poiDetailLayout,
     * since bind fills both from its one rootView argument.
     */
    private final ConstraintLayout rootView;

    /**
     * Filled from the descendant with id R.id.accessibility_btn, which bind requires to be a
     * RelativeLayout; a view of another class under that id fails the cast with a
     * ClassCastException, not with the missing-view message.
     */
    public final RelativeLayout accessibilityBtn;

    public final ImageView accessibilityIndicatorImg;

    public final TextView accessibilityIndicatorText;

    public final ImageView dismissBtn;

    public final TextView openingHours;

    public final ImageView openingHoursCaret;

    /**
     * Declared as a plain View, so bind accepts any view class under R.id.openingHoursClickerView
     * without a cast.
     */
    public final View openingHoursClickerView;

    public final RecyclerView openingHoursListView;

    /**
     * Typed as PoiOpeningTagView, so the layout must put that class or a subclass under
     * R.id.openingHoursTag for the cast in bind to pass.
     */
    public final PoiOpeningTagView openingHoursTag;

    public final View peekHeightView;

    public final RecyclerView poiDetailActionsList;

    public final TextView poiDetailButtonText;

    public final RelativeLayout poiDetailButtonTextContainer;

    public final TextView poiDetailDescription;

    public final RecyclerView poiDetailImages;

    public final ConstraintLayout poiDetailInnerContentContainer;

    /**
     * Not looked up by id: bind casts the root view itself into this field, so it and rootView
     * reference one object.
     */
    public final ConstraintLayout poiDetailLayout;

    public final TextView poiDetailReadMoreView;

    public final RelativeLayout poiDetailTitleContainer;

    public final RelativeLayout poiDetailViewContentContainer;

    public final RecyclerView poiDetailsTags;

    public final FrameLayout poiDetailsViewContainer;

    public final ImageView poiImage;

    public final TextView poiLocation;

    public final ImageView poiLocationAlertView;

    public final ConstraintLayout poiLogoContainerCard;

    /**
     * This field and routeToPoiLoader share the PTRLoader type but come from different ids,
     * R.id.poiLogoImageLoader and R.id.routeToPoiLoader, so each refers to its own view.
     */
    public final PTRLoader poiLogoImageLoader;

    public final LinearLayout poiMultiInformationView;

    public final NestedScrollView poiNestedScrollView;

    /**
     * poiPrice and poiRating share the type PoiDetailInformationView and differ only by id,
     * R.id.poi_price versus R.id.poi_rating, so swapping the two ids in bind would swap the views
     * and still raise no error.
     */
    public final PoiDetailInformationView poiPrice;

    public final PoiDetailInformationView poiRating;

    public final TextView poiTitle;

    public final PTRLoader routeToPoiLoader;

    public final View swipeBar;

    public final CardView takeMeThereBtn;

    public final TextView takeMeThereDuration;

    /**
     * Private, so bind, which passes only views it has already null-checked, is the only way to
     * build a binding. The parameter order must match the argument order of the single call in
     * bind, because many parameters share a type and a misordered call would still compile.
     */
    private PoiDetailLayoutBinding(
            ConstraintLayout rootView,
            RelativeLayout accessibilityBtn,
            ImageView accessibilityIndicatorImg,
            TextView accessibilityIndicatorText,
            ImageView dismissBtn,
            TextView openingHours,
            ImageView openingHoursCaret,
            View openingHoursClickerView,
            RecyclerView openingHoursListView,
            PoiOpeningTagView openingHoursTag,
            View peekHeightView,
            RecyclerView poiDetailActionsList,
            TextView poiDetailButtonText,
            RelativeLayout poiDetailButtonTextContainer,
            TextView poiDetailDescription,
            RecyclerView poiDetailImages,
            ConstraintLayout poiDetailInnerContentContainer,
            ConstraintLayout poiDetailLayout,
            TextView poiDetailReadMoreView,
            RelativeLayout poiDetailTitleContainer,
            RelativeLayout poiDetailViewContentContainer,
            RecyclerView poiDetailsTags,
            FrameLayout poiDetailsViewContainer,
            ImageView poiImage,
            TextView poiLocation,
            ImageView poiLocationAlertView,
            ConstraintLayout poiLogoContainerCard,
            PTRLoader poiLogoImageLoader,
            LinearLayout poiMultiInformationView,
            NestedScrollView poiNestedScrollView,
            PoiDetailInformationView poiPrice,
            PoiDetailInformationView poiRating,
            TextView poiTitle,
            PTRLoader routeToPoiLoader,
            View swipeBar,
            CardView takeMeThereBtn,
            TextView takeMeThereDuration) {
        // Plain reference copies with no checks of their own; each one relies on bind having
        // verified the value.
        this.rootView = rootView;
        this.accessibilityBtn = accessibilityBtn;
        this.accessibilityIndicatorImg = accessibilityIndicatorImg;
        this.accessibilityIndicatorText = accessibilityIndicatorText;
        this.dismissBtn = dismissBtn;
        this.openingHours = openingHours;
        this.openingHoursCaret = openingHoursCaret;
        this.openingHoursClickerView = openingHoursClickerView;
        this.openingHoursListView = openingHoursListView;
        this.openingHoursTag = openingHoursTag;
        this.peekHeightView = peekHeightView;
        this.poiDetailActionsList = poiDetailActionsList;
        this.poiDetailButtonText = poiDetailButtonText;
        this.poiDetailButtonTextContainer = poiDetailButtonTextContainer;
        this.poiDetailDescription = poiDetailDescription;
        this.poiDetailImages = poiDetailImages;
        this.poiDetailInnerContentContainer = poiDetailInnerContentContainer;
        // Receives the same object as rootView.
        this.poiDetailLayout = poiDetailLayout;
        this.poiDetailReadMoreView = poiDetailReadMoreView;
        this.poiDetailTitleContainer = poiDetailTitleContainer;
        this.poiDetailViewContentContainer = poiDetailViewContentContainer;
        this.poiDetailsTags = poiDetailsTags;
        this.poiDetailsViewContainer = poiDetailsViewContainer;
        this.poiImage = poiImage;
        this.poiLocation = poiLocation;
        this.poiLocationAlertView = poiLocationAlertView;
        this.poiLogoContainerCard = poiLogoContainerCard;
        this.poiLogoImageLoader = poiLogoImageLoader;
        this.poiMultiInformationView = poiMultiInformationView;
        this.poiNestedScrollView = poiNestedScrollView;
        this.poiPrice = poiPrice;
        this.poiRating = poiRating;
        this.poiTitle = poiTitle;
        this.routeToPoiLoader = routeToPoiLoader;
        this.swipeBar = swipeBar;
        this.takeMeThereBtn = takeMeThereBtn;
        this.takeMeThereDuration = takeMeThereDuration;
    }

    /**
     * Returns the root stored at construction, typed as ConstraintLayout so callers need no cast;
     * it is the view a caller attaches itself when inflate ran with attachToParent false.
     */
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and attaches nothing, so the inflater turns none of the layout_
     * attributes on the layout's root element into layout params; a caller that adds the root
     * later must supply its own.
     */
    public static PoiDetailLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent may be null only when attachToParent is false, because with true parent.addView is
     * called on it directly. parent still reaches the inflater when nothing is attached, so the
     * root gets layout params generated by that parent.
     */
    public static PoiDetailLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false, so the returned view is the layout's own root and not
        // parent; with true the inflater would return parent, and bind would search the wrong
        // hierarchy and cast parent to ConstraintLayout.
        View root = inflater.inflate(R.layout.poi_detail_layout, parent, false);
        if (attachToParent) {
            // Attaching after inflation keeps root as the value handed to bind, and addView reuses
            // the layout params the inflater generated from parent, appending root as the parent's
            // last child.
            parent.addView(root);
        }
        // Inflation and binding share one path, so an inflated hierarchy goes through the same id
        // checks as a root a caller supplies.
        return bind(root);
    }

    /**
     * Looks up each required child with ViewBindings.findChildViewById, which searches the root's
     * descendants but not the root itself, nesting one null check per view in field order. The
     * binding is built only when all 35 lookups succeed. The root itself fills rootView and
     * poiDetailLayout, so it must be a ConstraintLayout.
     */
    public static PoiDetailLayoutBinding bind(View rootView) {
        // Holds the id of the lookup in progress; it is written before each findChildViewById
        // call, so after a failed check it still names the view that was missing.
        int id;
        // Labels the block whose normal exit leads to the throw; each success path returns from
        // inside it, so leaving the block means some lookup returned null.
        missingId:
        {
            // Lookups run in the fields' declaration order, so when several views are missing only
            // the first in this order is reported, starting with accessibility_btn.
            id = R.id.accessibility_btn;
            // findChildViewById returns null both when no descendant has the id and when rootView
            // is not a ViewGroup, and either case ends in the throw; casting the result before the
            // check is harmless, since casting null yields null.
            RelativeLayout accessibilityBtn = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (accessibilityBtn != null) {
                id = R.id.accessibilityIndicatorImg;
                ImageView accessibilityIndicatorImg = (ImageView) ViewBindings.findChildViewById(rootView, id);
                if (accessibilityIndicatorImg != null) {
                    id = R.id.accessibilityIndicatorText;
                    // Example: if the layout lacks accessibilityIndicatorText, id was just set to
                    // R.id.accessibilityIndicatorText, so this check fails, the two views already
                    // found are dropped, and the thrown message ends in
                    // id/accessibilityIndicatorText.
                    TextView accessibilityIndicatorText = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (accessibilityIndicatorText != null) {
                        id = R.id.dismiss_btn;
                        ImageView dismissBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
                        if (dismissBtn != null) {
                            id = R.id.opening_hours;
                            TextView openingHours = (TextView) ViewBindings.findChildViewById(rootView, id);
                            if (openingHours != null) {
                                id = R.id.opening_hours_caret;
                                ImageView openingHoursCaret = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                if (openingHoursCaret != null) {
                                    id = R.id.openingHoursClickerView;
                                    // No cast here, because the field is a plain View: whatever
                                    // class the layout uses under this id is accepted, and only
                                    // its presence is enforced.
                                    View openingHoursClickerView = ViewBindings.findChildViewById(rootView, id);
                                    if (openingHoursClickerView != null) {
                                        id = R.id.opening_hours_list_view;
                                        RecyclerView openingHoursListView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
                                        if (openingHoursListView != null) {
                                            id = R.id.openingHoursTag;
                                            // Cast to PoiOpeningTagView; a view of a different
                                            // class under this id throws ClassCastException at
                                            // this line instead of the missing-view
                                            // NullPointerException.
                                            PoiOpeningTagView openingHoursTag = (PoiOpeningTagView) ViewBindings.findChildViewById(rootView, id);
                                            if (openingHoursTag != null) {
                                                id = R.id.peekHeightView;
                                                // peekHeightView, like swipeBar further down, is an
                                                // untyped View, so this check only enforces that the
                                                // id exists.
                                                View peekHeightView = ViewBindings.findChildViewById(rootView, id);
                                                if (peekHeightView != null) {
                                                    id = R.id.poi_detail_actions_list;
                                                    RecyclerView poiDetailActionsList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
                                                    if (poiDetailActionsList != null) {
                                                        id = R.id.poiDetailButtonText;
                                                        TextView poiDetailButtonText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                        if (poiDetailButtonText != null) {
                                                            id = R.id.poiDetailButtonTextContainer;
                                                            RelativeLayout poiDetailButtonTextContainer = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
                                                            if (poiDetailButtonTextContainer != null) {
                                                                id = R.id.poi_detail_description;
                                                                TextView poiDetailDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                if (poiDetailDescription != null) {
                                                                    id = R.id.poi_detail_images;
                                                                    RecyclerView poiDetailImages = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
                                                                    if (poiDetailImages != null) {
                                                                        id = R.id.poiDetailInnerContentContainer;
                                                                        ConstraintLayout poiDetailInnerContentContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                                                                        if (poiDetailInnerContentContainer != null) {
                                                                            // Taken from the root itself rather than by id. A
                                                                            // root that is not a ConstraintLayout throws
                                                                            // ClassCastException here only after the sixteen
                                                                            // lookups above have passed, so a view missing
                                                                            // earlier is reported first.
                                                                            ConstraintLayout poiDetailLayout = (ConstraintLayout) rootView;
                                                                            // The id sequence resumes after the root cast;
                                                                            // poiDetailLayout needs no id because it is never
                                                                            // searched for.
                                                                            id = R.id.poiDetailReadMoreView;
                                                                            TextView poiDetailReadMoreView = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                            if (poiDetailReadMoreView != null) {
                                                                                id = R.id.poiDetailTitleContainer;
                                                                                RelativeLayout poiDetailTitleContainer = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
                                                                                if (poiDetailTitleContainer != null) {
                                                                                    id = R.id.poiDetailViewContentContainer;
                                                                                    RelativeLayout poiDetailViewContentContainer = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
                                                                                    if (poiDetailViewContentContainer != null) {
                                                                                        id = R.id.poi_details_tags;
                                                                                        RecyclerView poiDetailsTags = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
                                                                                        if (poiDetailsTags != null) {
                                                                                            id = R.id.poiDetailsViewContainer;
                                                                                            FrameLayout poiDetailsViewContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
                                                                                            if (poiDetailsViewContainer != null) {
                                                                                                id = R.id.poi_image;
                                                                                                ImageView poiImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                                                                if (poiImage != null) {
                                                                                                    id = R.id.poi_location;
                                                                                                    TextView poiLocation = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (poiLocation != null) {
                                                                                                        id = R.id.poiLocationAlertView;
                                                                                                        ImageView poiLocationAlertView = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (poiLocationAlertView != null) {
                                                                                                            id = R.id.poiLogoContainerCard;
                                                                                                            ConstraintLayout poiLogoContainerCard = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                                                                                                            if (poiLogoContainerCard != null) {
                                                                                                                id = R.id.poiLogoImageLoader;
                                                                                                                // Cast to PTRLoader; routeToPoiLoader below uses the
                                                                                                                // same type under a different id.
                                                                                                                PTRLoader poiLogoImageLoader = (PTRLoader) ViewBindings.findChildViewById(rootView, id);
                                                                                                                if (poiLogoImageLoader != null) {
                                                                                                                    id = R.id.poiMultiInformationView;
                                                                                                                    LinearLayout poiMultiInformationView = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                                                                                                    if (poiMultiInformationView != null) {
                                                                                                                        id = R.id.poiNestedScrollView;
                                                                                                                        NestedScrollView poiNestedScrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                        if (poiNestedScrollView != null) {
                                                                                                                            id = R.id.poi_price;
                                                                                                                            // poi_price and poi_rating below both cast to
                                                                                                                            // PoiDetailInformationView, so only the id tells
                                                                                                                            // them apart.
                                                                                                                            PoiDetailInformationView poiPrice = (PoiDetailInformationView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                            if (poiPrice != null) {
                                                                                                                                id = R.id.poi_rating;
                                                                                                                                PoiDetailInformationView poiRating = (PoiDetailInformationView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                if (poiRating != null) {
                                                                                                                                    id = R.id.poi_title;
                                                                                                                                    TextView poiTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                    if (poiTitle != null) {
                                                                                                                                        id = R.id.routeToPoiLoader;
                                                                                                                                        PTRLoader routeToPoiLoader = (PTRLoader) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                        if (routeToPoiLoader != null) {
                                                                                                                                            id = R.id.swipe_bar;
                                                                                                                                            // Another untyped View: any class under
                                                                                                                                            // R.id.swipe_bar passes.
                                                                                                                                            View swipeBar = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                            if (swipeBar != null) {
                                                                                                                                                id = R.id.take_me_there_btn;
                                                                                                                                                CardView takeMeThereBtn = (CardView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                if (takeMeThereBtn != null) {
                                                                                                                                                    id = R.id.take_me_there_duration;
                                                                                                                                                    TextView takeMeThereDuration = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                    // Innermost check: passing it means every lookup has
                                                                                                                                                    // succeeded, and the return below leaves bind before
                                                                                                                                                    // the throw.
                                                                                                                                                    if (takeMeThereDuration != null) {
                                                                                                                                                        // Arguments follow the constructor's parameter
                                                                                                                                                        // order. rootView is cast again to ConstraintLayout
                                                                                                                                                        // for the rootView parameter and also passed as
                                                                                                                                                        // poiDetailLayout, which gives both fields the same
                                                                                                                                                        // object.
                                                                                                                                                        return new PoiDetailLayoutBinding((ConstraintLayout) rootView, accessibilityBtn,
                                                                                                                                                                accessibilityIndicatorImg, accessibilityIndicatorText, dismissBtn, openingHours,
                                                                                                                                                                openingHoursCaret, openingHoursClickerView, openingHoursListView, openingHoursTag,
                                                                                                                                                                peekHeightView, poiDetailActionsList, poiDetailButtonText, poiDetailButtonTextContainer,
                                                                                                                                                                poiDetailDescription, poiDetailImages, poiDetailInnerContentContainer, poiDetailLayout,
                                                                                                                                                                poiDetailReadMoreView, poiDetailTitleContainer, poiDetailViewContentContainer,
                                                                                                                                                                poiDetailsTags, poiDetailsViewContainer, poiImage, poiLocation, poiLocationAlertView,
                                                                                                                                                                poiLogoContainerCard, poiLogoImageLoader, poiMultiInformationView, poiNestedScrollView,
                                                                                                                                                                poiPrice, poiRating, poiTitle, routeToPoiLoader, swipeBar, takeMeThereBtn,
                                                                                                                                                                takeMeThereDuration);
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
                    }
                }
            }
        }
        // Reached only when a null check failed, so id is one of the R.id values
        // assigned above. getResourceName turns that int into its full package:type/entry name for
        // the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
