/*
 * Binds the select_from_map_sheet layout, whose root is a ConstraintLayout, to one object holding
 * its title, description, two buttons with their labels, and their containers. Both inflate
 * overloads inflate the layout and then call bind. bind looks up each child by id and throws on
 * the first one missing, so the constructor only ever receives non-null views. The root is kept
 * both as the private rootView and as the public selectFromMapLayout.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.brabevel.ui.R;

import androidx.viewbinding.ViewBindings;

public final class SelectFromMapSheetBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Held as a ConstraintLayout, not a Button, because bind casts the view found under cancelBtn
     * to that class.
     */
    @NonNull
    public final ConstraintLayout cancelBtn;

    @NonNull
    public final TextView cancelBtnText;

    @NonNull
    public final CardView selectFromMapBtn;

    @NonNull
    public final TextView selectFromMapBtnText;

    @NonNull
    public final ConstraintLayout selectFromMapContent;

    @NonNull
    public final TextView selectFromMapDescription;

    @NonNull
    public final FrameLayout selectFromMapFrame;

    /**
     * Same instance as rootView, obtained in bind by casting the root instead of searching for it.
     */
    @NonNull
    public final ConstraintLayout selectFromMapLayout;

    @NonNull
    public final TextView selectFromMapTitle;

    /**
     * Arguments are positional, and several share a type (three ConstraintLayouts, four
     * TextViews), so the order here must match the call in bind or fields would silently point at
     * the wrong views.
     */
    private SelectFromMapSheetBinding(
            @NonNull final ConstraintLayout rootView,
            @NonNull final ConstraintLayout cancelBtn,
            @NonNull final TextView cancelBtnText,
            @NonNull final CardView selectFromMapBtn,
            @NonNull final TextView selectFromMapBtnText,
            @NonNull final ConstraintLayout selectFromMapContent,
            @NonNull final TextView selectFromMapDescription,
            @NonNull final FrameLayout selectFromMapFrame,
            @NonNull final ConstraintLayout selectFromMapLayout,
            @NonNull final TextView selectFromMapTitle
    ) {
        this.rootView = rootView;
        this.cancelBtn = cancelBtn;
        this.cancelBtnText = cancelBtnText;
        this.selectFromMapBtn = selectFromMapBtn;
        this.selectFromMapBtnText = selectFromMapBtnText;
        this.selectFromMapContent = selectFromMapContent;
        this.selectFromMapDescription = selectFromMapDescription;
        this.selectFromMapFrame = selectFromMapFrame;
        this.selectFromMapLayout = selectFromMapLayout;
        this.selectFromMapTitle = selectFromMapTitle;
    }

    @NonNull
    public View getRoot() {
        return getRootLayout();
    }

    @NonNull
    public ConstraintLayout getRootLayout() {
        return rootView;
    }

    @NonNull
    public static SelectFromMapSheetBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SelectFromMapSheetBinding inflate(
            @NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent,
            final boolean attachToParent
    ) {
        // The parent only supplies layout params, and attaching is done explicitly below, so
        // attachToParent true needs a non-null parent.
        final View root = inflater.inflate(R.layout.select_from_map_sheet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SelectFromMapSheetBinding bind(@NonNull final View rootView) {
        // id is assigned within each lookup, so a failure message names the view that was just
        // sought. For example, if selectFromMapBtn is absent after both cancel views are found,
        // the message ends in package:id/selectFromMapBtn.
        int id;
        // Results are cast without checking their type, so a view of another class under one of
        // these ids throws ClassCastException rather than the missing-view error.
        final ConstraintLayout cancelBtn = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id = R.id.cancelBtn);
        if (cancelBtn == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        final TextView cancelBtnText = (TextView) ViewBindings.findChildViewById(rootView, id = R.id.cancelBtnText);
        if (cancelBtnText == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        final CardView selectFromMapBtn = (CardView) ViewBindings.findChildViewById(rootView, id = R.id.selectFromMapBtn);
        if (selectFromMapBtn == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        final TextView selectFromMapBtnText = (TextView) ViewBindings.findChildViewById(rootView, id = R.id.selectFromMapBtnText);
        if (selectFromMapBtnText == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        final ConstraintLayout selectFromMapContent = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id = R.id.selectFromMapContent);
        if (selectFromMapContent == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        final TextView selectFromMapDescription = (TextView) ViewBindings.findChildViewById(rootView, id = R.id.selectFromMapDescription);
        if (selectFromMapDescription == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        final FrameLayout selectFromMapFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, id = R.id.selectFromMapFrame);
        if (selectFromMapFrame == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        // The root cannot be found by findChildViewById, which searches only below it, so it is
        // cast directly. A non-ConstraintLayout root fails here.
        final ConstraintLayout selectFromMapLayout = (ConstraintLayout) rootView;
        final TextView selectFromMapTitle = (TextView) ViewBindings.findChildViewById(rootView, id = R.id.selectFromMapTitle);
        if (selectFromMapTitle == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        // The root is cast once more for rootView, so the first argument and selectFromMapLayout
        // are the same object.
        return new SelectFromMapSheetBinding(
                (ConstraintLayout) rootView,
                cancelBtn,
                cancelBtnText,
                selectFromMapBtn,
                selectFromMapBtnText,
                selectFromMapContent,
                selectFromMapDescription,
                selectFromMapFrame,
                selectFromMapLayout,
                selectFromMapTitle
        );
    }
}
