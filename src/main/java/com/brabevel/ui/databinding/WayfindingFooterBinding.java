/*
 * Holds typed references to the views of the wayfinding_footer layout, so callers reach them
 * without repeated lookups. Callers either inflate the layout through one of the two inflate
 * methods, which both end in bind, or pass an already inflated root to bind directly. bind
 * resolves each required child by its resource ID in a fixed order and calls the private
 * constructor only after every lookup has succeeded, so each public field is set once and is
 * non-null from then on. If a child is missing, the lookup stops at the first gap and throws an
 * exception that names that ID.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brabevel.ui.R;
import com.brabevel.ui.map.views.helper_views.ClippedProgressView;
import com.brabevel.ui.map.views.wayfinding.WayfindingFooterMetaInfView;

import androidx.viewbinding.ViewBindings;

/**
 * Final with a private constructor, so instances come only from bind, either directly or through
 * inflate, and every field is assigned exactly once.
 */
public final class WayfindingFooterBinding implements ViewBinding {
  /**
   * The root that was inflated or passed in, kept private and exposed through getRoot; bind casts
   * it to ConstraintLayout, so a root of any other class fails with a ClassCastException before
   * any binding is built.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as the project's ClippedProgressView, so the view declared under R.id.animatedProgress
   * must be that class or the cast in bind throws.
   */
  @NonNull
  public final ClippedProgressView animatedProgress;

  @NonNull
  public final TextView arrivalDoneButtonTv;

  @NonNull
  public final LinearLayout arrivalMetaInfoContainer;

  /**
   * One of six fields typed WayfindingFooterMetaInfView; three carry the arrived prefix and three
   * do not, and each is bound to its own ID, so they are separate views even though they share a
   * class.
   */
  @NonNull
  public final WayfindingFooterMetaInfView arrivalMetaInfoView;

  @NonNull
  public final WayfindingFooterMetaInfView arrivedDistanceMetaInf;

  @NonNull
  public final WayfindingFooterMetaInfView arrivedJourneyTimeMetaInf;

  @NonNull
  public final ConstraintLayout arrivedLayout;

  @NonNull
  public final LinearLayout arrivedMetaInfoLayout;

  @NonNull
  public final TextView arrivedPoiNameTv;

  /**
   * One of three fields typed as plain View, with completedProgress and progressBar; bind stores
   * these without a cast, so any view class declared under their IDs is accepted.
   */
  @NonNull
  public final View arrivedSeparator;

  @NonNull
  public final WayfindingFooterMetaInfView arrivedStepsTakenMetaInf;

  @NonNull
  public final TextView arrivedTitle;

  @NonNull
  public final RelativeLayout arrivedTitleLayout;

  @NonNull
  public final ImageView bluedotUserBg;

  @NonNull
  public final ImageView bluedotUserIcon;

  @NonNull
  public final RelativeLayout cancelBtn;

  @NonNull
  public final CardView cardNext;

  @NonNull
  public final CardView cardPrevious;

  @NonNull
  public final View completedProgress;

  @NonNull
  public final WayfindingFooterMetaInfView distanceMetaInfoView;

  @NonNull
  public final RelativeLayout doneBtn;

  @NonNull
  public final WayfindingFooterMetaInfView journeyMetaInfoView;

  @NonNull
  public final ConstraintLayout ongoingWayfindingLayout;

  @NonNull
  public final View progressBar;

  @NonNull
  public final ConstraintLayout progressBarContainer;

  @NonNull
  public final ImageView progressBarEndPoint;

  @NonNull
  public final ImageView progressBarStartPoint;

  @NonNull
  public final RelativeLayout progressBarUserIcon;

  @NonNull
  public final LinearLayout staticWayfindingTransitionButtonsContainer;

  @NonNull
  public final TextView textNext;

  @NonNull
  public final TextView textPrevious;

  @NonNull
  public final TextView wayfindingFooterEndButtonTxt;

  /**
   * Not found by ID: bind assigns the root itself here, so this field and getRoot refer to the
   * same object.
   */
  @NonNull
  public final ConstraintLayout wayfindingFooterMainLayout;

  @NonNull
  public final LinearLayout wayfindingFooterMetaInfContainer;

  @NonNull
  public final ImageView wayfindingFooterPoiLogo;

  @NonNull
  public final TextView wayfindingFooterTitle;

  @NonNull
  public final ConstraintLayout wayfindingFooterTitleContainer;

  /**
   * Only stores the views that bind has already found and checks nothing itself, which is why it
   * stays private and is reached only after every lookup has succeeded.
   */
  private WayfindingFooterBinding(@NonNull ConstraintLayout rootView,
      @NonNull ClippedProgressView animatedProgress, @NonNull TextView arrivalDoneButtonTv,
      @NonNull LinearLayout arrivalMetaInfoContainer,
      @NonNull WayfindingFooterMetaInfView arrivalMetaInfoView,
      @NonNull WayfindingFooterMetaInfView arrivedDistanceMetaInf,
      @NonNull WayfindingFooterMetaInfView arrivedJourneyTimeMetaInf,
      @NonNull ConstraintLayout arrivedLayout, @NonNull LinearLayout arrivedMetaInfoLayout,
      @NonNull TextView arrivedPoiNameTv, @NonNull View arrivedSeparator,
      @NonNull WayfindingFooterMetaInfView arrivedStepsTakenMetaInf,
      @NonNull TextView arrivedTitle, @NonNull RelativeLayout arrivedTitleLayout,
      @NonNull ImageView bluedotUserBg, @NonNull ImageView bluedotUserIcon,
      @NonNull RelativeLayout cancelBtn, @NonNull CardView cardNext, @NonNull CardView cardPrevious,
      @NonNull View completedProgress,
      @NonNull WayfindingFooterMetaInfView distanceMetaInfoView, @NonNull RelativeLayout doneBtn,
      @NonNull WayfindingFooterMetaInfView journeyMetaInfoView,
      @NonNull ConstraintLayout ongoingWayfindingLayout, @NonNull View progressBar,
      @NonNull ConstraintLayout progressBarContainer, @NonNull ImageView progressBarEndPoint,
      @NonNull ImageView progressBarStartPoint, @NonNull RelativeLayout progressBarUserIcon,
      @NonNull LinearLayout staticWayfindingTransitionButtonsContainer,
      @NonNull TextView textNext, @NonNull TextView textPrevious,
      @NonNull TextView wayfindingFooterEndButtonTxt,
      @NonNull ConstraintLayout wayfindingFooterMainLayout,
      @NonNull LinearLayout wayfindingFooterMetaInfContainer,
      @NonNull ImageView wayfindingFooterPoiLogo, @NonNull TextView wayfindingFooterTitle,
      @NonNull ConstraintLayout wayfindingFooterTitleContainer) {
    this.rootView = rootView;
    this.animatedProgress = animatedProgress;
    this.arrivalDoneButtonTv = arrivalDoneButtonTv;
    this.arrivalMetaInfoContainer = arrivalMetaInfoContainer;
    this.arrivalMetaInfoView = arrivalMetaInfoView;
    this.arrivedDistanceMetaInf = arrivedDistanceMetaInf;
    this.arrivedJourneyTimeMetaInf = arrivedJourneyTimeMetaInf;
    this.arrivedLayout = arrivedLayout;
    this.arrivedMetaInfoLayout = arrivedMetaInfoLayout;
    this.arrivedPoiNameTv = arrivedPoiNameTv;
    this.arrivedSeparator = arrivedSeparator;
    this.arrivedStepsTakenMetaInf = arrivedStepsTakenMetaInf;
    this.arrivedTitle = arrivedTitle;
    this.arrivedTitleLayout = arrivedTitleLayout;
    this.bluedotUserBg = bluedotUserBg;
    this.bluedotUserIcon = bluedotUserIcon;
    this.cancelBtn = cancelBtn;
    this.cardNext = cardNext;
    this.cardPrevious = cardPrevious;
    this.completedProgress = completedProgress;
    this.distanceMetaInfoView = distanceMetaInfoView;
    this.doneBtn = doneBtn;
    this.journeyMetaInfoView = journeyMetaInfoView;
    this.ongoingWayfindingLayout = ongoingWayfindingLayout;
    this.progressBar = progressBar;
    this.progressBarContainer = progressBarContainer;
    this.progressBarEndPoint = progressBarEndPoint;
    this.progressBarStartPoint = progressBarStartPoint;
    this.progressBarUserIcon = progressBarUserIcon;
    this.staticWayfindingTransitionButtonsContainer = staticWayfindingTransitionButtonsContainer;
    this.textNext = textNext;
    this.textPrevious = textPrevious;
    this.wayfindingFooterEndButtonTxt = wayfindingFooterEndButtonTxt;
    this.wayfindingFooterMainLayout = wayfindingFooterMainLayout;
    this.wayfindingFooterMetaInfContainer = wayfindingFooterMetaInfContainer;
    this.wayfindingFooterPoiLogo = wayfindingFooterPoiLogo;
    this.wayfindingFooterTitle = wayfindingFooterTitle;
    this.wayfindingFooterTitleContainer = wayfindingFooterTitleContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Satisfies the ViewBinding getRoot contract with the narrower ConstraintLayout type, so
    // callers need no cast.
    return rootView;
  }

  @NonNull
  public static WayfindingFooterBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment; with a null parent the inflater
    // has nothing to build layout params from, so the root's layout_ attributes in the XML are not
    // applied at this point.
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent, because parent is then used for addView; with
   * false, parent may be null and serves only to supply layout params.
   */
  @NonNull
  public static WayfindingFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false even when attachment is wanted: a non-null parent still supplies layout
    // params, and the call returns the layout's own root instead of parent, which is the view bind
    // needs.
    View root = inflater.inflate(R.layout.wayfinding_footer, parent, false);
    if (attachToParent) {
      // Attaching here gives the same parent-child result as letting the inflater attach, while
      // root keeps pointing at the inflated layout.
      parent.addView(root);
    }
    // bind runs after attaching, so if a view is missing the exception is thrown with root already
    // added to parent.
    return bind(root);
  }

  @NonNull
  public static WayfindingFooterBinding bind(@NonNull View rootView) {
    // Set before each lookup, so when the labelled block is left early, id still holds the ID that
    // was not found.
    int id;
    // break missingId jumps past the return to the error path below the block; the String with the
    // same name further down sits in a separate namespace, so the two do not clash.
    missingId: {
      // Lookups run in field order; when several IDs are missing, only the first one in this order
      // is reported.
      id = R.id.animatedProgress;
      // findChildViewById searches below rootView and returns null when no view has the ID; a view
      // that exists under the ID but is not a ClippedProgressView fails at the cast with
      // ClassCastException instead of taking the missing-ID path.
      ClippedProgressView animatedProgress = (ClippedProgressView) ViewBindings.findChildViewById(rootView, id);
      if (animatedProgress == null) {
        break missingId;
      }

      id = R.id.arrivalDoneButtonTv;
      TextView arrivalDoneButtonTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (arrivalDoneButtonTv == null) {
        break missingId;
      }

      // IDs mix snake_case and camelCase; the field uses a camelCase name, while the lookup must
      // use the ID exactly as the layout declares it.
      id = R.id.arrival_meta_info_container;
      LinearLayout arrivalMetaInfoContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (arrivalMetaInfoContainer == null) {
        break missingId;
      }

      id = R.id.arrival_meta_info_view;
      WayfindingFooterMetaInfView arrivalMetaInfoView = (WayfindingFooterMetaInfView) ViewBindings.findChildViewById(rootView, id);
      if (arrivalMetaInfoView == null) {
        break missingId;
      }

      id = R.id.arrivedDistanceMetaInf;
      WayfindingFooterMetaInfView arrivedDistanceMetaInf = (WayfindingFooterMetaInfView) ViewBindings.findChildViewById(rootView, id);
      if (arrivedDistanceMetaInf == null) {
        break missingId;
      }

      id = R.id.arrivedJourneyTimeMetaInf;
      WayfindingFooterMetaInfView arrivedJourneyTimeMetaInf = (WayfindingFooterMetaInfView) ViewBindings.findChildViewById(rootView, id);
      if (arrivedJourneyTimeMetaInf == null) {
        break missingId;
      }

      id = R.id.arrivedLayout;
      ConstraintLayout arrivedLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (arrivedLayout == null) {
        break missingId;
      }

      id = R.id.arrivedMetaInfoLayout;
      LinearLayout arrivedMetaInfoLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (arrivedMetaInfoLayout == null) {
        break missingId;
      }

      id = R.id.arrivedPoiNameTv;
      TextView arrivedPoiNameTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (arrivedPoiNameTv == null) {
        break missingId;
      }

      id = R.id.arrivedSeparator;
      // No cast is needed because the field type is View.
      View arrivedSeparator = ViewBindings.findChildViewById(rootView, id);
      if (arrivedSeparator == null) {
        break missingId;
      }

      id = R.id.arrivedStepsTakenMetaInf;
      WayfindingFooterMetaInfView arrivedStepsTakenMetaInf = (WayfindingFooterMetaInfView) ViewBindings.findChildViewById(rootView, id);
      if (arrivedStepsTakenMetaInf == null) {
        break missingId;
      }

      id = R.id.arrivedTitle;
      TextView arrivedTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (arrivedTitle == null) {
        break missingId;
      }

      id = R.id.arrivedTitleLayout;
      RelativeLayout arrivedTitleLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (arrivedTitleLayout == null) {
        break missingId;
      }

      id = R.id.bluedotUserBg;
      ImageView bluedotUserBg = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (bluedotUserBg == null) {
        break missingId;
      }

      id = R.id.bluedotUserIcon;
      ImageView bluedotUserIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (bluedotUserIcon == null) {
        break missingId;
      }

      id = R.id.cancel_btn;
      RelativeLayout cancelBtn = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.card_next;
      // The cast expects the androidx CardView, so a layout that declares a different class under
      // card_next fails here with a ClassCastException.
      CardView cardNext = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (cardNext == null) {
        break missingId;
      }

      id = R.id.card_previous;
      CardView cardPrevious = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (cardPrevious == null) {
        break missingId;
      }

      id = R.id.completedProgress;
      View completedProgress = ViewBindings.findChildViewById(rootView, id);
      if (completedProgress == null) {
        break missingId;
      }

      id = R.id.distance_meta_info_view;
      WayfindingFooterMetaInfView distanceMetaInfoView = (WayfindingFooterMetaInfView) ViewBindings.findChildViewById(rootView, id);
      if (distanceMetaInfoView == null) {
        break missingId;
      }

      id = R.id.done_btn;
      RelativeLayout doneBtn = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (doneBtn == null) {
        break missingId;
      }

      id = R.id.journey_meta_info_view;
      WayfindingFooterMetaInfView journeyMetaInfoView = (WayfindingFooterMetaInfView) ViewBindings.findChildViewById(rootView, id);
      if (journeyMetaInfoView == null) {
        break missingId;
      }

      id = R.id.ongoing_wayfinding_layout;
      ConstraintLayout ongoingWayfindingLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (ongoingWayfindingLayout == null) {
        break missingId;
      }

      id = R.id.progressBar;
      View progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressBarContainer;
      ConstraintLayout progressBarContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (progressBarContainer == null) {
        break missingId;
      }

      id = R.id.progressBarEndPoint;
      ImageView progressBarEndPoint = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (progressBarEndPoint == null) {
        break missingId;
      }

      id = R.id.progressBarStartPoint;
      ImageView progressBarStartPoint = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (progressBarStartPoint == null) {
        break missingId;
      }

      id = R.id.progressBarUserIcon;
      RelativeLayout progressBarUserIcon = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (progressBarUserIcon == null) {
        break missingId;
      }

      id = R.id.static_wayfinding_transition_buttons_container;
      LinearLayout staticWayfindingTransitionButtonsContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (staticWayfindingTransitionButtonsContainer == null) {
        break missingId;
      }

      id = R.id.text_next;
      TextView textNext = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textNext == null) {
        break missingId;
      }

      id = R.id.text_previous;
      TextView textPrevious = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textPrevious == null) {
        break missingId;
      }

      id = R.id.wayfinding_footer_end_button_txt;
      TextView wayfindingFooterEndButtonTxt = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (wayfindingFooterEndButtonTxt == null) {
        break missingId;
      }

      // The root itself is used with no lookup, so no missing-ID check applies; id still holds the
      // previous ID here, but this step cannot reach the error path.
      ConstraintLayout wayfindingFooterMainLayout = (ConstraintLayout) rootView;

      id = R.id.wayfindingFooterMetaInfContainer;
      LinearLayout wayfindingFooterMetaInfContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (wayfindingFooterMetaInfContainer == null) {
        break missingId;
      }

      id = R.id.wayfinding_footer_poi_logo;
      ImageView wayfindingFooterPoiLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (wayfindingFooterPoiLogo == null) {
        break missingId;
      }

      id = R.id.wayfinding_footer_title;
      TextView wayfindingFooterTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (wayfindingFooterTitle == null) {
        break missingId;
      }

      id = R.id.wayfindingFooterTitleContainer;
      ConstraintLayout wayfindingFooterTitleContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (wayfindingFooterTitleContainer == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null. The argument order must match the
      // constructor's parameter order, because many arguments share a type and a swap would still
      // compile.
      return new WayfindingFooterBinding((ConstraintLayout) rootView, animatedProgress,
          arrivalDoneButtonTv, arrivalMetaInfoContainer, arrivalMetaInfoView,
          arrivedDistanceMetaInf, arrivedJourneyTimeMetaInf, arrivedLayout, arrivedMetaInfoLayout,
          arrivedPoiNameTv, arrivedSeparator, arrivedStepsTakenMetaInf, arrivedTitle,
          arrivedTitleLayout, bluedotUserBg, bluedotUserIcon, cancelBtn, cardNext, cardPrevious,
          completedProgress, distanceMetaInfoView, doneBtn, journeyMetaInfoView,
          ongoingWayfindingLayout, progressBar, progressBarContainer, progressBarEndPoint,
          progressBarStartPoint, progressBarUserIcon, staticWayfindingTransitionButtonsContainer,
          textNext, textPrevious, wayfindingFooterEndButtonTxt, wayfindingFooterMainLayout,
          wayfindingFooterMetaInfContainer, wayfindingFooterPoiLogo, wayfindingFooterTitle,
          wayfindingFooterTitleContainer);
    }
    // getResourceName turns the numeric id into a readable resource name for the message, for
    // example the entry name of the first view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException, so a caller gets either a complete binding or this
    // exception, never a binding with null fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
