/*
 * Binds the fragment_map_widget layout to typed final fields, so callers reach each child view
 * without repeated lookups. Either inflate overload turns the layout into a view tree and hands
 * its root to bind. bind finds every required child by id, casts it, binds the splash overlay
 * through WidgetSplashOverlayBinding, and passes everything to the constructor. A binding exists
 * only when every lookup succeeded, and the first missing child ends bind with a
 * NullPointerException naming that id. Instances share no mutable state: every field is a final
 * reference into one view tree.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.brabevel.ui.R;
import com.brabevel.ui.map.views.StaticWayfindingSetupView;
import com.brabevel.ui.map.views.banner.BannerView;
import com.brabevel.ui.map.views.bluedot_overlay.BlueDotOverlayView;
import com.brabevel.ui.map.views.brand.BrandView;
import com.brabevel.ui.map.views.helper_views.joystick.PinControlView;
import com.brabevel.ui.map.views.level_selector.LevelSelectorView;
import com.brabevel.ui.map.views.poi.PoiDetailsView;
import com.brabevel.ui.map.views.rate.PTRCoordinatorLayout;
import com.brabevel.ui.map.views.route.RouteSummaryView;
import com.brabevel.ui.map.views.route_set_up.RouteSetupPanelView;
import com.brabevel.ui.map.views.select_from_map.SelectFromMapView;
import com.brabevel.ui.map.views.tracking_mode.PTRMapTrackingModeButton;
import com.brabevel.ui.map.views.wayfinding.MarkMyCarBottomSheet;
import com.brabevel.ui.map.views.wayfinding.WayfindingView;

import androidx.viewbinding.ViewBindings;

/**
 * Instances are immutable holders: each field is assigned once in the constructor and never
 * reassigned. One binding therefore keeps pointing at the tree it was built from, even if views
 * are later removed from that tree.
 */
public final class FragmentMapWidgetBinding {
  /**
   * The root is kept private and typed as LinearLayout; getRootLayout exposes it with that type
   * and getRoot as a plain View.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every public field is final and marked non-null, and bind upholds the annotation because it
   * never passes on a lookup that returned null.
   */
  @NonNull
  public final BannerView bannerView;

  @NonNull
  public final BlueDotOverlayView blueDotOverlayView;

  @NonNull
  public final ConstraintLayout bottomViewsContainer;

  @NonNull
  public final BrandView brandView;

  @NonNull
  public final ImageView carPinView;

  /**
   * Declared as a plain View, so bind accepts whatever view type carries this id and performs no
   * cast for it.
   */
  @NonNull
  public final View cloudView;

  @NonNull
  public final TextView exitBtn;

  @NonNull
  public final ImageView infoButton;

  @NonNull
  public final LevelSelectorView levelSelectorView;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final TextView loadingText;

  @NonNull
  public final LinearLayout locationSourceBannerContainer;

  @NonNull
  public final ImageView locationSourceIcon;

  @NonNull
  public final TextView locationSourceText;

  @NonNull
  public final FrameLayout mapFragmentHolder;

  @NonNull
  public final PTRMapTrackingModeButton mapTrackingModeChangeView;

  @NonNull
  public final ImageButton markMyCarBtn;

  @NonNull
  public final MarkMyCarBottomSheet markMyCarSheet;

  @NonNull
  public final FrameLayout onboardingLoadingScreen;

  @NonNull
  public final PinControlView pinControlView;

  @NonNull
  public final PoiDetailsView poiDetailsView;

  @NonNull
  public final PTRCoordinatorLayout pointrMapFragmentRootCoordinatorLayout;

  @NonNull
  public final RouteSetupPanelView routeSetupPanel;

  @NonNull
  public final RouteSummaryView routeSummaryView;

  @NonNull
  public final CoordinatorLayout searchFragmentHolder;

  @NonNull
  public final SelectFromMapView selectFromMapSheet;

  @NonNull
  public final ImageView startingPointPinView;

  @NonNull
  public final StaticWayfindingSetupView staticWayfindingSetupView;

  @NonNull
  public final CardView toastMessageCard;

  @NonNull
  public final ImageView toastMessageImage;

  @NonNull
  public final LinearLayout toastMessageLayout;

  @NonNull
  public final ProgressBar toastMessageProgressBar;

  @NonNull
  public final TextView toastMessageText;

  @NonNull
  public final WayfindingView wayfindingView;

  @NonNull
  public final FrameLayout widgetSplashContainer;

  /**
   * Holds a binding object for the included overlay, not a view; it is built by
   * WidgetSplashOverlayBinding.bind from the child found under widget_splash_overlay.
   */
  @NonNull
  public final WidgetSplashOverlayBinding widgetSplashOverlay;

  /**
   * Same as calling the three-argument overload with no parent and attachToParent false, so the
   * root gets no layout params from a parent and stays detached.
   */
  public static FragmentMapWidgetBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Returns the same object as getRootLayout, widened to View for callers that only need the root
   * as a view.
   */
  public View getRoot() {
    return getRootLayout();
  }

  /**
   * When attachToParent is true, parent must be non-null, or addView below throws
   * NullPointerException.
   */
  public static FragmentMapWidgetBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root from the
    // parent's type. false stops the inflater from attaching, because attaching is done explicitly
    // on the next line.
    View root = inflater.inflate(R.layout.fragment_map_widget, parent, false);
    if (attachToParent) {
      // The root is added before bind runs, so if bind throws for a missing child, the parent
      // still holds the unbound view.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Returns the root with its concrete LinearLayout type; the cast that guarantees this type
   * happened in bind.
   */
  public LinearLayout getRootLayout() {
    return rootView;
  }

  /**
   * Only bind calls this, passing the looked-up views in exactly this parameter order. Adding a
   * view means adding a field, a parameter, an assignment here, and a lookup and argument in bind,
   * all in matching order. Several parameters share a type, so a swap would still compile.
   */
  private FragmentMapWidgetBinding(@NonNull LinearLayout rootView,
      @NonNull BannerView bannerView, @NonNull BlueDotOverlayView blueDotOverlayView,
      @NonNull ConstraintLayout bottomViewsContainer, @NonNull BrandView brandView,
      @NonNull ImageView carPinView, @NonNull View cloudView, @NonNull TextView exitBtn,
      @NonNull ImageView infoButton, @NonNull LevelSelectorView levelSelectorView,
      @NonNull ProgressBar loadingProgress, @NonNull TextView loadingText,
      @NonNull LinearLayout locationSourceBannerContainer, @NonNull ImageView locationSourceIcon,
      @NonNull TextView locationSourceText, @NonNull FrameLayout mapFragmentHolder,
      @NonNull PTRMapTrackingModeButton mapTrackingModeChangeView,
      @NonNull ImageButton markMyCarBtn, @NonNull MarkMyCarBottomSheet markMyCarSheet,
      @NonNull FrameLayout onboardingLoadingScreen, @NonNull PinControlView pinControlView,
      @NonNull PoiDetailsView poiDetailsView,
      @NonNull PTRCoordinatorLayout pointrMapFragmentRootCoordinatorLayout,
      @NonNull RouteSetupPanelView routeSetupPanel, @NonNull RouteSummaryView routeSummaryView,
      @NonNull CoordinatorLayout searchFragmentHolder,
      @NonNull SelectFromMapView selectFromMapSheet, @NonNull ImageView startingPointPinView,
      @NonNull StaticWayfindingSetupView staticWayfindingSetupView,
      @NonNull CardView toastMessageCard, @NonNull ImageView toastMessageImage,
      @NonNull LinearLayout toastMessageLayout, @NonNull ProgressBar toastMessageProgressBar,
      @NonNull TextView toastMessageText, @NonNull WayfindingView wayfindingView,
      @NonNull FrameLayout widgetSplashContainer,
      @NonNull WidgetSplashOverlayBinding widgetSplashOverlay) {
    // Plain field copies with no checks; the values are non-null because of bind's lookups, not
    // because of this constructor.
    this.rootView = rootView;
    this.bannerView = bannerView;
    this.blueDotOverlayView = blueDotOverlayView;
    this.bottomViewsContainer = bottomViewsContainer;
    this.brandView = brandView;
    this.carPinView = carPinView;
    this.cloudView = cloudView;
    this.exitBtn = exitBtn;
    this.infoButton = infoButton;
    this.levelSelectorView = levelSelectorView;
    this.loadingProgress = loadingProgress;
    this.loadingText = loadingText;
    this.locationSourceBannerContainer = locationSourceBannerContainer;
    this.locationSourceIcon = locationSourceIcon;
    this.locationSourceText = locationSourceText;
    this.mapFragmentHolder = mapFragmentHolder;
    this.mapTrackingModeChangeView = mapTrackingModeChangeView;
    this.markMyCarBtn = markMyCarBtn;
    this.markMyCarSheet = markMyCarSheet;
    this.onboardingLoadingScreen = onboardingLoadingScreen;
    this.pinControlView = pinControlView;
    this.poiDetailsView = poiDetailsView;
    this.pointrMapFragmentRootCoordinatorLayout = pointrMapFragmentRootCoordinatorLayout;
    this.routeSetupPanel = routeSetupPanel;
    this.routeSummaryView = routeSummaryView;
    this.searchFragmentHolder = searchFragmentHolder;
    this.selectFromMapSheet = selectFromMapSheet;
    this.startingPointPinView = startingPointPinView;
    this.staticWayfindingSetupView = staticWayfindingSetupView;
    this.toastMessageCard = toastMessageCard;
    this.toastMessageImage = toastMessageImage;
    this.toastMessageLayout = toastMessageLayout;
    this.toastMessageProgressBar = toastMessageProgressBar;
    this.toastMessageText = toastMessageText;
    this.wayfindingView = wayfindingView;
    this.widgetSplashContainer = widgetSplashContainer;
    this.widgetSplashOverlay = widgetSplashOverlay;
  }

  /**
   * Works on a view tree that already exists, for example one inflated elsewhere. It throws rather
   * than returning null, so a returned binding always has every field set.
   */
  public static FragmentMapWidgetBinding bind(View rootView) {
    // Any missing child view leaves the block with its id set, for the error below.
    int id;
    // The labeled block lets each failed lookup jump straight to the shared error path instead of
    // repeating the throw for every child. Reaching the return inside it means all lookups
    // succeeded.
    missingId: {
      // Each step stores the id before its lookup. Example: if bannerView is found but
      // blueDotOverlayView is not, the break leaves id equal to R.id.blueDotOverlayView, and that
      // is the name the error reports.
      id = R.id.bannerView;
      // findChildViewById searches the root's descendants, not the root itself, so this id must
      // belong to a view nested inside the layout. A view with this id but another type makes the
      // cast throw ClassCastException instead of the missing-view error.
      BannerView bannerView = (BannerView) ViewBindings.findChildViewById(rootView, id);
      if (bannerView == null) {
        break missingId;
      }

      // Only the first missing child is reported, and the lookup order here decides which one that
      // is; when several are absent, reordering these steps changes the id the error names.
      id = R.id.blueDotOverlayView;
      BlueDotOverlayView blueDotOverlayView = (BlueDotOverlayView) ViewBindings.findChildViewById(rootView, id);
      if (blueDotOverlayView == null) {
        break missingId;
      }

      // If two descendants share this id, the one under the earliest child of the root is
      // returned, since the search walks the root's children in order.
      id = R.id.bottomViewsContainer;
      ConstraintLayout bottomViewsContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (bottomViewsContainer == null) {
        break missingId;
      }

      id = R.id.brand_view;
      BrandView brandView = (BrandView) ViewBindings.findChildViewById(rootView, id);
      if (brandView == null) {
        break missingId;
      }

      id = R.id.car_pin_view;
      ImageView carPinView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (carPinView == null) {
        break missingId;
      }

      id = R.id.cloudView;
      // No cast here, matching the plain View field.
      View cloudView = ViewBindings.findChildViewById(rootView, id);
      if (cloudView == null) {
        break missingId;
      }

      id = R.id.exit_btn;
      TextView exitBtn = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (exitBtn == null) {
        break missingId;
      }

      id = R.id.info_button;
      ImageView infoButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (infoButton == null) {
        break missingId;
      }

      id = R.id.levelSelectorView;
      LevelSelectorView levelSelectorView = (LevelSelectorView) ViewBindings.findChildViewById(rootView, id);
      if (levelSelectorView == null) {
        break missingId;
      }

      id = R.id.loading_progress;
      ProgressBar loadingProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.loading_text;
      TextView loadingText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (loadingText == null) {
        break missingId;
      }

      id = R.id.locationSourceBannerContainer;
      LinearLayout locationSourceBannerContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (locationSourceBannerContainer == null) {
        break missingId;
      }

      id = R.id.locationSourceIcon;
      ImageView locationSourceIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (locationSourceIcon == null) {
        break missingId;
      }

      id = R.id.locationSourceText;
      TextView locationSourceText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (locationSourceText == null) {
        break missingId;
      }

      id = R.id.mapFragmentHolder;
      FrameLayout mapFragmentHolder = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (mapFragmentHolder == null) {
        break missingId;
      }

      id = R.id.map_tracking_mode_change_view;
      PTRMapTrackingModeButton mapTrackingModeChangeView = (PTRMapTrackingModeButton) ViewBindings.findChildViewById(rootView, id);
      if (mapTrackingModeChangeView == null) {
        break missingId;
      }

      id = R.id.mark_my_car_btn;
      ImageButton markMyCarBtn = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (markMyCarBtn == null) {
        break missingId;
      }

      id = R.id.mark_my_car_sheet;
      MarkMyCarBottomSheet markMyCarSheet = (MarkMyCarBottomSheet) ViewBindings.findChildViewById(rootView, id);
      if (markMyCarSheet == null) {
        break missingId;
      }

      id = R.id.onboarding_loading_screen;
      FrameLayout onboardingLoadingScreen = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (onboardingLoadingScreen == null) {
        break missingId;
      }

      id = R.id.pinControlView;
      PinControlView pinControlView = (PinControlView) ViewBindings.findChildViewById(rootView, id);
      if (pinControlView == null) {
        break missingId;
      }

      id = R.id.poiDetailsView;
      PoiDetailsView poiDetailsView = (PoiDetailsView) ViewBindings.findChildViewById(rootView, id);
      if (poiDetailsView == null) {
        break missingId;
      }

      id = R.id.pointrMapFragmentRootCoordinatorLayout;
      PTRCoordinatorLayout pointrMapFragmentRootCoordinatorLayout = (PTRCoordinatorLayout) ViewBindings.findChildViewById(rootView, id);
      if (pointrMapFragmentRootCoordinatorLayout == null) {
        break missingId;
      }

      id = R.id.routeSetupPanel;
      RouteSetupPanelView routeSetupPanel = (RouteSetupPanelView) ViewBindings.findChildViewById(rootView, id);
      if (routeSetupPanel == null) {
        break missingId;
      }

      id = R.id.routeSummaryView;
      RouteSummaryView routeSummaryView = (RouteSummaryView) ViewBindings.findChildViewById(rootView, id);
      if (routeSummaryView == null) {
        break missingId;
      }

      id = R.id.searchFragmentHolder;
      CoordinatorLayout searchFragmentHolder = (CoordinatorLayout) ViewBindings.findChildViewById(rootView, id);
      if (searchFragmentHolder == null) {
        break missingId;
      }

      id = R.id.selectFromMapSheet;
      SelectFromMapView selectFromMapSheet = (SelectFromMapView) ViewBindings.findChildViewById(rootView, id);
      if (selectFromMapSheet == null) {
        break missingId;
      }

      id = R.id.startingPointPinView;
      ImageView startingPointPinView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (startingPointPinView == null) {
        break missingId;
      }

      id = R.id.staticWayfindingSetupView;
      StaticWayfindingSetupView staticWayfindingSetupView = (StaticWayfindingSetupView) ViewBindings.findChildViewById(rootView, id);
      if (staticWayfindingSetupView == null) {
        break missingId;
      }

      id = R.id.toast_message_card;
      CardView toastMessageCard = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (toastMessageCard == null) {
        break missingId;
      }

      id = R.id.toast_message_image;
      ImageView toastMessageImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (toastMessageImage == null) {
        break missingId;
      }

      id = R.id.toastMessageLayout;
      LinearLayout toastMessageLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (toastMessageLayout == null) {
        break missingId;
      }

      id = R.id.toast_message_progress_bar;
      ProgressBar toastMessageProgressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (toastMessageProgressBar == null) {
        break missingId;
      }

      id = R.id.toast_message_text;
      TextView toastMessageText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (toastMessageText == null) {
        break missingId;
      }

      id = R.id.wayfinding_view;
      WayfindingView wayfindingView = (WayfindingView) ViewBindings.findChildViewById(rootView, id);
      if (wayfindingView == null) {
        break missingId;
      }

      id = R.id.widget_splash_container;
      FrameLayout widgetSplashContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (widgetSplashContainer == null) {
        break missingId;
      }

      id = R.id.widget_splash_overlay;
      // The overlay is first found as a plain View and null-checked like the others before it is
      // handed to its own binding.
      View widgetSplashOverlay = ViewBindings.findChildViewById(rootView, id);
      if (widgetSplashOverlay == null) {
        break missingId;
      }
      // Runs only once every earlier lookup has succeeded; anything this nested bind throws is not
      // caught here and leaves the method directly.
      WidgetSplashOverlayBinding binding_widgetSplashOverlay = WidgetSplashOverlayBinding.bind(widgetSplashOverlay);

      // The root cast comes only after all child checks, so a root that is not a LinearLayout
      // fails with ClassCastException, not the missing-view message.
      return new FragmentMapWidgetBinding((LinearLayout) rootView, bannerView, blueDotOverlayView,
          bottomViewsContainer, brandView, carPinView, cloudView, exitBtn, infoButton,
          levelSelectorView, loadingProgress, loadingText, locationSourceBannerContainer,
          locationSourceIcon, locationSourceText, mapFragmentHolder, mapTrackingModeChangeView,
          markMyCarBtn, markMyCarSheet, onboardingLoadingScreen, pinControlView, poiDetailsView,
          pointrMapFragmentRootCoordinatorLayout, routeSetupPanel, routeSummaryView,
          searchFragmentHolder, selectFromMapSheet, startingPointPinView, staticWayfindingSetupView,
          toastMessageCard, toastMessageImage, toastMessageLayout, toastMessageProgressBar,
          toastMessageText, wayfindingView, widgetSplashContainer,
          binding_widgetSplashOverlay);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message
    // identifies the layout id rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, so no caller can hold a binding with absent views.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
