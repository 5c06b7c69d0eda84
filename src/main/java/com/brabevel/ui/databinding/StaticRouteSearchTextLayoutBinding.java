/*
 * Binds the static_route_search_text_layout tree, a FrameLayout root holding a route setup panel
 * with title, description, a from field, a suggestion list and a footer, to one object with a
 * final field per view. Both inflate overloads inflate the layout and call bind. bind resolves
 * every child by id in a fixed order and throws on the first one missing. The footer is not stored
 * as a view but wrapped in its own binding, built from the view found under selectFromMapFooter.
 * The root is held twice, as rootView and routePanelContainer.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.brabevel.ui.R;

import androidx.viewbinding.ViewBindings;

public final class StaticRouteSearchTextLayoutBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageButton clearBtn;

    @NonNull
    public final ImageButton closeBtn;

    @NonNull
    public final TextView descText;

    @NonNull
    public final TextView emptySuggestionsText;

    @NonNull
    public final EditText fromEditText;

    @NonNull
    public final ConstraintLayout fromField;

    @NonNull
    public final TextView fromLabel;

    @NonNull
    public final CardView listCard;

    /**
     * Same FrameLayout instance as rootView, produced in bind by casting the root rather than by
     * id lookup.
     */
    @NonNull
    public final FrameLayout routePanelContainer;

    @NonNull
    public final ConstraintLayout routeSetupRoot;

    /**
     * A nested binding, not a view. bind builds it by passing the view found under
     * selectFromMapFooter to ItemSelectFromMapFooterBinding.bind.
     */
    @NonNull
    public final ItemSelectFromMapFooterBinding selectFromMapFooter;

    @NonNull
    public final TextView suggestedHeader;

    @NonNull
    public final RecyclerView suggestionList;

    @NonNull
    public final TextView titleText;

    /**
     * Bound like any other child: bind requires a Guideline under topGuideline and throws if none
     * is found.
     */
    @NonNull
    public final Guideline topGuideline;

    /**
     * Arguments are positional, and many share a type (five TextViews, two ImageButtons, two
     * ConstraintLayouts, two FrameLayouts), so the order must match the call at the end of bind. A
     * swap compiles but binds the wrong views.
     */
    private StaticRouteSearchTextLayoutBinding(
            @NonNull final FrameLayout rootView,
            @NonNull final ImageButton clearBtn,
            @NonNull final ImageButton closeBtn,
            @NonNull final TextView descText,
            @NonNull final TextView emptySuggestionsText,
            @NonNull final EditText fromEditText,
            @NonNull final ConstraintLayout fromField,
            @NonNull final TextView fromLabel,
            @NonNull final CardView listCard,
            @NonNull final FrameLayout routePanelContainer,
            @NonNull final ConstraintLayout routeSetupRoot,
            @NonNull final ItemSelectFromMapFooterBinding selectFromMapFooter,
            @NonNull final TextView suggestedHeader,
            @NonNull final RecyclerView suggestionList,
            @NonNull final TextView titleText,
            @NonNull final Guideline topGuideline
    ) {
        this.rootView = rootView;
        this.clearBtn = clearBtn;
        this.closeBtn = closeBtn;
        this.descText = descText;
        this.emptySuggestionsText = emptySuggestionsText;
        this.fromEditText = fromEditText;
        this.fromField = fromField;
        this.fromLabel = fromLabel;
        this.listCard = listCard;
        this.routePanelContainer = routePanelContainer;
        this.routeSetupRoot = routeSetupRoot;
        this.selectFromMapFooter = selectFromMapFooter;
        this.suggestedHeader = suggestedHeader;
        this.suggestionList = suggestionList;
        this.titleText = titleText;
        this.topGuideline = topGuideline;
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
    public static StaticRouteSearchTextLayoutBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static StaticRouteSearchTextLayoutBinding inflate(
            @NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent,
            final boolean attachToParent
    ) {
        // The parent only shapes the root's layout params, and attachment is done manually below,
        // so attachToParent true requires a non-null parent.
        final View root = inflater.inflate(R.layout.static_route_search_text_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static StaticRouteSearchTextLayoutBinding bind(@NonNull final View rootView) {
        // id is reassigned inside every lookup, so a failure message names the view just sought.
        // For example, if clearBtn is found but closeBtn is not, the message ends in
        // package:id/closeBtn.
        int id;
        // Each result is cast without a type check, so a view of another class under one of these
        // ids raises ClassCastException instead of the missing-view error.
        final ImageButton clearBtn = (ImageButton) ViewBindings.findChildViewById(rootView, id = R.id.clearBtn);
        if (clearBtn == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        final ImageButton closeBtn = (ImageButton) ViewBindings.findChildViewById(rootView, id = R.id.closeBtn);
        if (closeBtn == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        final TextView descText = (TextView) ViewBindings.findChildViewById(rootView, id = R.id.descText);
        if (descText == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        final TextView emptySuggestionsText = (TextView) ViewBindings.findChildViewById(rootView, id = R.id.emptySuggestionsText);
        if (emptySuggestionsText == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        final EditText fromEditText = (EditText) ViewBindings.findChildViewById(rootView, id = R.id.fromEditText);
        if (fromEditText == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        final ConstraintLayout fromField = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id = R.id.fromField);
        if (fromField == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        final TextView fromLabel = (TextView) ViewBindings.findChildViewById(rootView, id = R.id.fromLabel);
        if (fromLabel == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        final CardView listCard = (CardView) ViewBindings.findChildViewById(rootView, id = R.id.listCard);
        if (listCard == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        // Cast from the root instead of searched for, since findChildViewById looks only below the
        // root. A root that is not a FrameLayout fails here.
        final FrameLayout routePanelContainer = (FrameLayout) rootView;
        final ConstraintLayout routeSetupRoot = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id = R.id.routeSetupRoot);
        if (routeSetupRoot == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        // Starts as null only so the branch below can assign it. Every path either binds the
        // footer or throws, so the constructor never receives null.
        ItemSelectFromMapFooterBinding selectFromMapFooter = null;
        // Looked up as a plain View because the footer's own children are resolved by
        // ItemSelectFromMapFooterBinding.bind, not here. Any exception that call throws passes
        // straight out of this method.
        final View selectFromMapFooterView = ViewBindings.findChildViewById(rootView, id = R.id.selectFromMapFooter);
        if (selectFromMapFooterView != null) {
            selectFromMapFooter = ItemSelectFromMapFooterBinding.bind(selectFromMapFooterView);
        } else {
            // id still holds R.id.selectFromMapFooter here, so the message names the footer itself
            // rather than any view inside it.
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        final TextView suggestedHeader = (TextView) ViewBindings.findChildViewById(rootView, id = R.id.suggestedHeader);
        if (suggestedHeader == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        final RecyclerView suggestionList = (RecyclerView) ViewBindings.findChildViewById(rootView, id = R.id.suggestionList);
        if (suggestionList == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        final TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id = R.id.titleText);
        if (titleText == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        final Guideline topGuideline = (Guideline) ViewBindings.findChildViewById(rootView, id = R.id.topGuideline);
        if (topGuideline == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        // The root is cast again for rootView, so the first argument and routePanelContainer are
        // the same object.
        return new StaticRouteSearchTextLayoutBinding(
                (FrameLayout) rootView,
                clearBtn,
                closeBtn,
                descText,
                emptySuggestionsText,
                fromEditText,
                fromField,
                fromLabel,
                listCard,
                routePanelContainer,
                routeSetupRoot,
                selectFromMapFooter,
                suggestedHeader,
                suggestionList,
                titleText,
                topGuideline
        );
    }
}
