/*
 * Builds a typed handle onto the row_level_selector layout, whose root is a FrameLayout holding
 * one LevelView. Both inflate overloads end in bind, which finds that LevelView by id and fails at
 * once if it is absent. The returned object keeps only final references to the root and the
 * LevelView, so callers reach the row's views through it instead of searching by id themselves.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brabevel.ui.R;
import com.brabevel.ui.map.views.level_selector.LevelView;

import androidx.viewbinding.ViewBindings;

public final class RowLevelSelectorBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final LevelView rowLevelView;

    private RowLevelSelectorBinding(
            @NonNull final FrameLayout rootView,
            @NonNull final LevelView rowLevelView
    ) {
        this.rootView = rootView;
        this.rowLevelView = rowLevelView;
    }

    @NonNull
    public View getRoot() {
        return getRootLayout();
    }

    @NonNull
    public FrameLayout getRootLayout() {
        return rootView;
    }

    @NonNull
    public static RowLevelSelectorBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RowLevelSelectorBinding inflate(
            @NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent,
            final boolean attachToParent
    ) {
        // The parent is passed only so the inflater can build layout params suited to it, and
        // attaching is done by hand below. So attachToParent true requires a non-null parent.
        final View root = inflater.inflate(R.layout.row_level_selector, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RowLevelSelectorBinding bind(@NonNull final View rootView) {
        final int id = R.id.rowLevelView;
        final LevelView rowLevelView = (LevelView) ViewBindings.findChildViewById(rootView, id);
        // A missing LevelView aborts with a message naming the id in the package:id/rowLevelView
        // form given by getResourceName, rather than returning a binding with a null field.
        if (rowLevelView == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        // Casting the root throws ClassCastException if bind is given a view whose top element is
        // not a FrameLayout.
        return new RowLevelSelectorBinding((FrameLayout) rootView, rowLevelView);
    }
}
