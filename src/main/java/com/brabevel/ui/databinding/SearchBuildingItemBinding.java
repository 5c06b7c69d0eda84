/*
 * Gives typed access to the views of the search_building_item layout: a RelativeLayout root
 * holding an ImageView and a TextView. Either inflate overload builds the view tree and hands it
 * to bind. bind checks that each child exists before anything is stored, so a returned binding
 * never holds a null view. The root appears twice, as rootView and as buildingItemContainer, and
 * both point to the same object.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brabevel.ui.R;

import androidx.viewbinding.ViewBindings;

public final class SearchBuildingItemBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Refers to the same RelativeLayout as rootView, exposed under the name of the root's own id.
     */
    @NonNull
    public final RelativeLayout buildingItemContainer;

    @NonNull
    public final ImageView imageViewYouAreHere;

    @NonNull
    public final TextView textViewBuildingName;

    private SearchBuildingItemBinding(
            @NonNull final RelativeLayout rootView,
            @NonNull final RelativeLayout buildingItemContainer,
            @NonNull final ImageView imageViewYouAreHere,
            @NonNull final TextView textViewBuildingName
    ) {
        this.rootView = rootView;
        this.buildingItemContainer = buildingItemContainer;
        this.imageViewYouAreHere = imageViewYouAreHere;
        this.textViewBuildingName = textViewBuildingName;
    }

    @NonNull
    public View getRoot() {
        return getRootLayout();
    }

    @NonNull
    public RelativeLayout getRootLayout() {
        return rootView;
    }

    @NonNull
    public static SearchBuildingItemBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SearchBuildingItemBinding inflate(
            @NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent,
            final boolean attachToParent
    ) {
        // The parent is used only to derive layout params, and attaching happens by hand just
        // below, so attachToParent true needs a non-null parent.
        final View root = inflater.inflate(R.layout.search_building_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SearchBuildingItemBinding bind(@NonNull final View rootView) {
        // id is overwritten before each lookup, so a failure message always names the view that
        // was being sought at that moment.
        int id;
        // The root is cast rather than looked up, because findChildViewById searches below the
        // root and the root is not among its own children.
        final RelativeLayout buildingItemContainer = (RelativeLayout) rootView;
        id = R.id.imageViewYouAreHere;
        final ImageView imageViewYouAreHere = (ImageView) ViewBindings.findChildViewById(rootView, id);
        // Checks run in order: a layout missing both children reports only imageViewYouAreHere,
        // and the text view is never looked up.
        if (imageViewYouAreHere == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        id = R.id.textViewBuildingName;
        final TextView textViewBuildingName = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (textViewBuildingName == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        // The root is cast a second time here for the private rootView field, so two constructor
        // arguments receive the same instance.
        return new SearchBuildingItemBinding(
                (RelativeLayout) rootView,
                buildingItemContainer,
                imageViewYouAreHere,
                textViewBuildingName
        );
    }
}
