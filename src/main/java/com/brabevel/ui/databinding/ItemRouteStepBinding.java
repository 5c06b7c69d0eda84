/*
 * Binds item_route_step: a RelativeLayout root holding a direction image, distance and message
 * texts, a lessThanTextView, a separator view and a ConstraintLayout text container. bind resolves
 * all six children in a fixed order and stops at the first absent one, throwing a
 * NullPointerException with that ID's resource name. Both inflate overloads end in bind, so any
 * binding they return has all six child fields non-null.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.brabevel.ui.R;

import androidx.viewbinding.ViewBindings;

public final class ItemRouteStepBinding {
    private final RelativeLayout rootView;

    public final TextView lessThanTextView;

    public final ImageView routeStepDirectionImageView;

    public final TextView routeStepDistanceTextView;

    public final View routeStepItemSeparatorView;

    public final TextView routeStepMessageTextView;

    public final ConstraintLayout routeStepTextContainer;

    public static ItemRouteStepBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemRouteStepBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent supplies layout params only. Attaching is done after inflating because the
        // inflater would otherwise return the parent and bind would search the wrong tree.
        // attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.item_route_step, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    private ItemRouteStepBinding(RelativeLayout rootView, TextView lessThanTextView,
            ImageView routeStepDirectionImageView, TextView routeStepDistanceTextView,
            View routeStepItemSeparatorView, TextView routeStepMessageTextView,
            ConstraintLayout routeStepTextContainer) {
        this.rootView = rootView;
        this.lessThanTextView = lessThanTextView;
        this.routeStepDirectionImageView = routeStepDirectionImageView;
        this.routeStepDistanceTextView = routeStepDistanceTextView;
        this.routeStepItemSeparatorView = routeStepItemSeparatorView;
        this.routeStepMessageTextView = routeStepMessageTextView;
        this.routeStepTextContainer = routeStepTextContainer;
    }

    public static ItemRouteStepBinding bind(View rootView) {
        int id;
        // Each lookup first stores its ID in id, then breaks out of the labelled block on null.
        // The code after the block therefore always knows which child was missing, and the
        // constructor is reached only when all six were found.
        missingId: {
            id = R.id.lessThanTextView;
            TextView lessThanTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (lessThanTextView == null) {
                break missingId;
            }

            id = R.id.routeStepDirectionImageView;
            ImageView routeStepDirectionImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (routeStepDirectionImageView == null) {
                break missingId;
            }

            id = R.id.routeStepDistanceTextView;
            TextView routeStepDistanceTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (routeStepDistanceTextView == null) {
                break missingId;
            }

            // The separator is kept as a plain View with no cast, so any view type carrying this
            // ID is accepted.
            id = R.id.routeStepItemSeparatorView;
            View routeStepItemSeparatorView = ViewBindings.findChildViewById(rootView, id);
            if (routeStepItemSeparatorView == null) {
                break missingId;
            }

            id = R.id.routeStepMessageTextView;
            TextView routeStepMessageTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (routeStepMessageTextView == null) {
                break missingId;
            }

            // The text container is found by ID among the children, unlike layouts where a
            // container field is simply the root.
            id = R.id.routeStepTextContainer;
            ConstraintLayout routeStepTextContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (routeStepTextContainer == null) {
                break missingId;
            }

            // The root is cast to RelativeLayout only after all six lookups pass, so a missing
            // child is reported before a wrong root type.
            return new ItemRouteStepBinding((RelativeLayout) rootView, lessThanTextView,
                    routeStepDirectionImageView, routeStepDistanceTextView, routeStepItemSeparatorView,
                    routeStepMessageTextView, routeStepTextContainer);
        }
        // For example, if every child up to routeStepMessageTextView is found but
        // routeStepTextContainer is not, id still holds routeStepTextContainer and the message
        // names it.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
