/*
 * Binds the search_view layout, a LinearLayout tree holding the search bar, category grid, filter
 * strip, results list and loader, to one object with a final field per view. Either inflate
 * overload inflates the layout and passes the root to bind. bind looks up each required child by
 * id, in a fixed order, and throws on the first missing one, so the constructor runs only when
 * every view is present. Apart from the root, which is stored twice under different names, the
 * object holds nothing but references, and callers work through its public fields.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.brabevel.ui.R;
import com.brabevel.ui.map.views.helper_views.PTRLoader;
import com.brabevel.ui.map.views.poi.PoiDetailsCarouselView;

import androidx.viewbinding.ViewBindings;

public final class SearchViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout buildingFiltersLayout;

    @NonNull
    public final RecyclerView categoriesGrid;

    @NonNull
    public final ConstraintLayout categoryContainer;

    @NonNull
    public final CircularProgressIndicator categoryLoadingProgressBar;

    @NonNull
    public final FrameLayout collapsePoiGroup;

    @NonNull
    public final TextView loadingCategoriesText;

    @NonNull
    public final PoiDetailsCarouselView poiDetailsCarouselView;

    @NonNull
    public final ImageView searchCollapseView;

    @NonNull
    public final HorizontalScrollView searchFiltersHorizontalScrollView;

    /**
     * Same LinearLayout instance as rootView. It is taken by casting the root in bind, not by id
     * search, because the root is not one of its own children.
     */
    @NonNull
    public final LinearLayout searchFragmentBottomSheetView;

    @NonNull
    public final EditText searchInput;

    @NonNull
    public final LinearLayout searchLayoutContainer;

    @NonNull
    public final FrameLayout searchListParent;

    @NonNull
    public final PTRLoader searchLoader;

    @NonNull
    public final ExpandableListView searchResultsView;

    /**
     * Declared as plain View, so bind stores whatever view carries search_swipe_bar without
     * casting it.
     */
    @NonNull
    public final View searchSwipeBar;

    @NonNull
    public final ConstraintLayout searchViewBarLayout;

    @NonNull
    public final ImageView searchViewClearIcon;

    @NonNull
    public final TextView searchViewMessageTv;

    @NonNull
    public final ImageView searchViewSearchIcon;

    /**
     * Arguments are matched by position. Several neighbours share a type, such as the ImageViews
     * and LinearLayouts, so a swapped pair in bind would still compile but wire fields to the
     * wrong views. Keep the order identical to the call at the end of bind.
     */
    private SearchViewBinding(
            @NonNull final LinearLayout rootView,
            @NonNull final LinearLayout buildingFiltersLayout,
            @NonNull final RecyclerView categoriesGrid,
            @NonNull final ConstraintLayout categoryContainer,
            @NonNull final CircularProgressIndicator categoryLoadingProgressBar,
            @NonNull final FrameLayout collapsePoiGroup,
            @NonNull final TextView loadingCategoriesText,
            @NonNull final PoiDetailsCarouselView poiDetailsCarouselView,
            @NonNull final ImageView searchCollapseView,
            @NonNull final HorizontalScrollView searchFiltersHorizontalScrollView,
            @NonNull final LinearLayout searchFragmentBottomSheetView,
            @NonNull final EditText searchInput,
            @NonNull final LinearLayout searchLayoutContainer,
            @NonNull final FrameLayout searchListParent,
            @NonNull final PTRLoader searchLoader,
            @NonNull final ExpandableListView searchResultsView,
            @NonNull final View searchSwipeBar,
            @NonNull final ConstraintLayout searchViewBarLayout,
            @NonNull final ImageView searchViewClearIcon,
            @NonNull final TextView searchViewMessageTv,
            @NonNull final ImageView searchViewSearchIcon
    ) {
        this.rootView = rootView;
        this.buildingFiltersLayout = buildingFiltersLayout;
        this.categoriesGrid = categoriesGrid;
        this.categoryContainer = categoryContainer;
        this.categoryLoadingProgressBar = categoryLoadingProgressBar;
        this.collapsePoiGroup = collapsePoiGroup;
        this.loadingCategoriesText = loadingCategoriesText;
        this.poiDetailsCarouselView = poiDetailsCarouselView;
        this.searchCollapseView = searchCollapseView;
        this.searchFiltersHorizontalScrollView = searchFiltersHorizontalScrollView;
        this.searchFragmentBottomSheetView = searchFragmentBottomSheetView;
        this.searchInput = searchInput;
        this.searchLayoutContainer = searchLayoutContainer;
        this.searchListParent = searchListParent;
        this.searchLoader = searchLoader;
        this.searchResultsView = searchResultsView;
        this.searchSwipeBar = searchSwipeBar;
        this.searchViewBarLayout = searchViewBarLayout;
        this.searchViewClearIcon = searchViewClearIcon;
        this.searchViewMessageTv = searchViewMessageTv;
        this.searchViewSearchIcon = searchViewSearchIcon;
    }

    /**
     * Returns the same object as getRootLayout, widened to View for callers that only need the
     * container.
     */
    @NonNull
    public View getRoot() {
        return getRootLayout();
    }

    @NonNull
    public LinearLayout getRootLayout() {
        return rootView;
    }

    @NonNull
    public static SearchViewBinding inflate(@NonNull final LayoutInflater inflater) {
        // A null parent means the inflater has no container to derive layout params from, so the
        // root is built with whatever its XML declares alone.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SearchViewBinding inflate(
            @NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent,
            final boolean attachToParent
    ) {
        // The parent is passed only so the root gets layout params matching it. Attaching is done
        // by hand just below, so attachToParent true requires a non-null parent.
        final View root = inflater.inflate(R.layout.search_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SearchViewBinding bind(@NonNull final View rootView) {
        // id is set inside each lookup call, so when a check fails it still holds the id just
        // sought. For example, if building_filters_layout exists but categories_grid does not, the
        // message ends in package:id/categories_grid.
        int id;
        // Each result is cast without a type check. If the layout puts a different view class
        // under one of these ids, a ClassCastException is thrown here instead of the missing-view
        // error. If an id occurs more than once, whichever match the search reaches first is
        // bound.
        final LinearLayout buildingFiltersLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id = R.id.building_filters_layout);
        // Lookups stop at the first failure, so a layout missing several views reports only the
        // earliest in this sequence.
        if (buildingFiltersLayout == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        final RecyclerView categoriesGrid = (RecyclerView) ViewBindings.findChildViewById(rootView, id = R.id.categories_grid);
        if (categoriesGrid == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        final ConstraintLayout categoryContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id = R.id.categoryContainer);
        if (categoryContainer == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        final CircularProgressIndicator categoryLoadingProgressBar = (CircularProgressIndicator) ViewBindings.findChildViewById(rootView, id = R.id.category_loading_progress_bar);
        if (categoryLoadingProgressBar == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        final FrameLayout collapsePoiGroup = (FrameLayout) ViewBindings.findChildViewById(rootView, id = R.id.collapsePoiGroup);
        if (collapsePoiGroup == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        final TextView loadingCategoriesText = (TextView) ViewBindings.findChildViewById(rootView, id = R.id.loading_categories_text);
        if (loadingCategoriesText == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        final PoiDetailsCarouselView poiDetailsCarouselView = (PoiDetailsCarouselView) ViewBindings.findChildViewById(rootView, id = R.id.poiDetailsCarouselView);
        if (poiDetailsCarouselView == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        final ImageView searchCollapseView = (ImageView) ViewBindings.findChildViewById(rootView, id = R.id.search_collapse_view);
        if (searchCollapseView == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        final HorizontalScrollView searchFiltersHorizontalScrollView = (HorizontalScrollView) ViewBindings.findChildViewById(rootView, id = R.id.searchFiltersHorizontalScrollView);
        if (searchFiltersHorizontalScrollView == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        // No null check is needed because the root itself is used; a root that is not a
        // LinearLayout throws ClassCastException here.
        final LinearLayout searchFragmentBottomSheetView = (LinearLayout) rootView;
        final EditText searchInput = (EditText) ViewBindings.findChildViewById(rootView, id = R.id.search_input);
        if (searchInput == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        final LinearLayout searchLayoutContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id = R.id.searchLayoutContainer);
        if (searchLayoutContainer == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        final FrameLayout searchListParent = (FrameLayout) ViewBindings.findChildViewById(rootView, id = R.id.search_list_parent);
        if (searchListParent == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        final PTRLoader searchLoader = (PTRLoader) ViewBindings.findChildViewById(rootView, id = R.id.search_loader);
        if (searchLoader == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        final ExpandableListView searchResultsView = (ExpandableListView) ViewBindings.findChildViewById(rootView, id = R.id.search_results_view);
        if (searchResultsView == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        // Stored without a cast, matching the plain View field, so any view type under this id is
        // accepted.
        final View searchSwipeBar = ViewBindings.findChildViewById(rootView, id = R.id.search_swipe_bar);
        if (searchSwipeBar == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        final ConstraintLayout searchViewBarLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id = R.id.searchViewBarLayout);
        if (searchViewBarLayout == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        final ImageView searchViewClearIcon = (ImageView) ViewBindings.findChildViewById(rootView, id = R.id.searchViewClearIcon);
        if (searchViewClearIcon == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        final TextView searchViewMessageTv = (TextView) ViewBindings.findChildViewById(rootView, id = R.id.searchViewMessageTv);
        if (searchViewMessageTv == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        final ImageView searchViewSearchIcon = (ImageView) ViewBindings.findChildViewById(rootView, id = R.id.searchViewSearchIcon);
        if (searchViewSearchIcon == null) {
            final String errorId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(errorId));
        }
        // The root is cast again for the private rootView field, so the first and eleventh
        // arguments are the same object.
        return new SearchViewBinding(
                (LinearLayout) rootView,
                buildingFiltersLayout,
                categoriesGrid,
                categoryContainer,
                categoryLoadingProgressBar,
                collapsePoiGroup,
                loadingCategoriesText,
                poiDetailsCarouselView,
                searchCollapseView,
                searchFiltersHorizontalScrollView,
                searchFragmentBottomSheetView,
                searchInput,
                searchLayoutContainer,
                searchListParent,
                searchLoader,
                searchResultsView,
                searchSwipeBar,
                searchViewBarLayout,
                searchViewClearIcon,
                searchViewMessageTv,
                searchViewSearchIcon
        );
    }
}
