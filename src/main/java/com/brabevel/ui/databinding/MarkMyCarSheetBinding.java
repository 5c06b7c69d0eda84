/*
 * Gives typed access to the twenty-five named views of the mark_my_car_sheet layout, among them
 * buttons, texts, images, a PTRLoader and nested containers. inflate builds the tree and passes
 * its root to bind. bind resolves twenty-four children by ID in a fixed order and throws a
 * NullPointerException naming the first one absent. markerDetailLayout is not searched for: it is
 * the root ConstraintLayout itself, the same object getRoot returns. All fields are final and
 * filled once by the private constructor, so a binding reflects the views found at bind time and
 * never changes.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.brabevel.ui.R;
import com.brabevel.ui.map.views.helper_views.PTRLoader;

import androidx.viewbinding.ViewBindings;

/**
 * A view binding class for the R.layout.mark_my_car_sheet layout file
 */
@SuppressWarnings("all")
public final class MarkMyCarSheetBinding {
  /**
   * Returned by getRoot. It is the same object as markerDetailLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout accessibilityIcon;

  @NonNull
  public final TextView cancelBtnText;

  /**
   * The card that wraps the cancel control. Its text lives in cancelBtnText, which is looked up
   * separately, and both must exist for bind to succeed.
   */
  @NonNull
  public final CardView cancelButton;

  @NonNull
  public final ImageView carAccessibilityIndicatorImg;

  @NonNull
  public final TextView carAccessibilityIndicatorText;

  @NonNull
  public final RelativeLayout carMarkerLocationInformationContainer;

  /**
   * Paired with carMarkerTakeMeThereText, carMarkerTakeMeThereLoader and
   * carMarkerTakeMeThereTravelDuration. Each of these is a separate required lookup, so a layout
   * missing any one of them cannot be bound.
   */
  @NonNull
  public final CardView carMarkerTakeMeThereBtn;

  @NonNull
  public final LinearLayout carMarkerTakeMeThereButtonContainer;

  /**
   * Typed as the app's PTRLoader. bind's lookup succeeds only if the view under this ID is that
   * class or a subclass.
   */
  @NonNull
  public final PTRLoader carMarkerTakeMeThereLoader;

  @NonNull
  public final TextView carMarkerTakeMeThereText;

  @NonNull
  public final TextView carMarkerTakeMeThereTravelDuration;

  @NonNull
  public final TextView clearBtn;

  /**
   * The confirm card. Its label is the separate confirmText field, and both are required.
   */
  @NonNull
  public final CardView confirmButton;

  @NonNull
  public final TextView confirmText;

  @NonNull
  public final ImageView dismissBtn;

  @NonNull
  public final TextView editBtn;

  @NonNull
  public final LinearLayout locationParent;

  @NonNull
  public final LinearLayout markActionView;

  /**
   * Filled from a cast of the root in bind, not from a child lookup.
   */
  @NonNull
  public final ConstraintLayout markerDetailLayout;

  @NonNull
  public final FrameLayout markerDetailsViewContainer;

  @NonNull
  public final TextView markerLocation;

  @NonNull
  public final CardView markerLogoContainerCard;

  @NonNull
  public final ImageView markerLogoImage;

  @NonNull
  public final TextView markerSubLocation;

  @NonNull
  public final TextView markerTitle;

  /**
   * Takes twenty-six arguments: the root first, then the fields in declaration order. bind passes
   * them in that same order, so any reordering here must be matched there.
   */
  private MarkMyCarSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout accessibilityIcon, @NonNull TextView cancelBtnText,
      @NonNull CardView cancelButton, @NonNull ImageView carAccessibilityIndicatorImg,
      @NonNull TextView carAccessibilityIndicatorText,
      @NonNull RelativeLayout carMarkerLocationInformationContainer,
      @NonNull CardView carMarkerTakeMeThereBtn,
      @NonNull LinearLayout carMarkerTakeMeThereButtonContainer,
      @NonNull PTRLoader carMarkerTakeMeThereLoader, @NonNull TextView carMarkerTakeMeThereText,
      @NonNull TextView carMarkerTakeMeThereTravelDuration, @NonNull TextView clearBtn,
      @NonNull CardView confirmButton, @NonNull TextView confirmText,
      @NonNull ImageView dismissBtn, @NonNull TextView editBtn,
      @NonNull LinearLayout locationParent, @NonNull LinearLayout markActionView,
      @NonNull ConstraintLayout markerDetailLayout,
      @NonNull FrameLayout markerDetailsViewContainer, @NonNull TextView markerLocation,
      @NonNull CardView markerLogoContainerCard, @NonNull ImageView markerLogoImage,
      @NonNull TextView markerSubLocation, @NonNull TextView markerTitle) {
    this.rootView = rootView;
    this.accessibilityIcon = accessibilityIcon;
    this.cancelBtnText = cancelBtnText;
    this.cancelButton = cancelButton;
    this.carAccessibilityIndicatorImg = carAccessibilityIndicatorImg;
    this.carAccessibilityIndicatorText = carAccessibilityIndicatorText;
    this.carMarkerLocationInformationContainer = carMarkerLocationInformationContainer;
    this.carMarkerTakeMeThereBtn = carMarkerTakeMeThereBtn;
    this.carMarkerTakeMeThereButtonContainer = carMarkerTakeMeThereButtonContainer;
    this.carMarkerTakeMeThereLoader = carMarkerTakeMeThereLoader;
    this.carMarkerTakeMeThereText = carMarkerTakeMeThereText;
    this.carMarkerTakeMeThereTravelDuration = carMarkerTakeMeThereTravelDuration;
    this.clearBtn = clearBtn;
    this.confirmButton = confirmButton;
    this.confirmText = confirmText;
    this.dismissBtn = dismissBtn;
    this.editBtn = editBtn;
    this.locationParent = locationParent;
    this.markActionView = markActionView;
    this.markerDetailLayout = markerDetailLayout;
    this.markerDetailsViewContainer = markerDetailsViewContainer;
    this.markerLocation = markerLocation;
    this.markerLogoContainerCard = markerLogoContainerCard;
    this.markerLogoImage = markerLogoImage;
    this.markerSubLocation = markerSubLocation;
    this.markerTitle = markerTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent. The root's layout_ attributes are not turned into layout params, and
   * the sheet is not attached anywhere.
   */
  @NonNull
  public static MarkMyCarSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MarkMyCarSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here, so that bind receives the sheet's own root and not
    // the parent.
    View root = inflater.inflate(R.layout.mark_my_car_sheet, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the root of this layout. Both casts to ConstraintLayout throw
   * ClassCastException otherwise, and a missing child throws NullPointerException.
   */
  @NonNull
  public static MarkMyCarSheetBinding bind(@NonNull View rootView) {
    // Records the ID being looked up, so that the throw after the block can name the view that was
    // missing.
    int id;
    // Twenty-four lookups run inside this block. The first null result breaks out with id still
    // set to that view's ID.
    missingId: {
      // The order here follows field order. For example, with accessibility_icon present and
      // cancel_btn_text absent, the message names cancel_btn_text and no later lookup runs.
      id = R.id.accessibility_icon;
      // A view that exists under an ID but has another type fails with a ClassCastException at
      // this assignment, not with the NullPointerException below.
      RelativeLayout accessibilityIcon = ViewBindings.findChildViewById(rootView,  id);
      if (accessibilityIcon == null) {
        break missingId;
      }

      id = R.id.cancel_btn_text;
      TextView cancelBtnText = ViewBindings.findChildViewById(rootView,  id);
      if (cancelBtnText == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      CardView cancelButton = ViewBindings.findChildViewById(rootView,  id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.carAccessibilityIndicatorImg;
      ImageView carAccessibilityIndicatorImg = ViewBindings.findChildViewById(rootView,  id);
      if (carAccessibilityIndicatorImg == null) {
        break missingId;
      }

      id = R.id.carAccessibilityIndicatorText;
      TextView carAccessibilityIndicatorText = ViewBindings.findChildViewById(rootView,  id);
      if (carAccessibilityIndicatorText == null) {
        break missingId;
      }

      id = R.id.carMarkerLocationInformationContainer;
      RelativeLayout carMarkerLocationInformationContainer = ViewBindings.findChildViewById(rootView,  id);
      if (carMarkerLocationInformationContainer == null) {
        break missingId;
      }

      id = R.id.carMarkerTakeMeThereBtn;
      CardView carMarkerTakeMeThereBtn = ViewBindings.findChildViewById(rootView,  id);
      if (carMarkerTakeMeThereBtn == null) {
        break missingId;
      }

      id = R.id.carMarkerTakeMeThereButtonContainer;
      LinearLayout carMarkerTakeMeThereButtonContainer = ViewBindings.findChildViewById(rootView,  id);
      if (carMarkerTakeMeThereButtonContainer == null) {
        break missingId;
      }

      id = R.id.carMarkerTakeMeThereLoader;
      // The generic return of findChildViewById is cast to PTRLoader by this assignment.
      PTRLoader carMarkerTakeMeThereLoader = ViewBindings.findChildViewById(rootView,  id);
      if (carMarkerTakeMeThereLoader == null) {
        break missingId;
      }

      id = R.id.carMarkerTakeMeThereText;
      TextView carMarkerTakeMeThereText = ViewBindings.findChildViewById(rootView,  id);
      if (carMarkerTakeMeThereText == null) {
        break missingId;
      }

      id = R.id.carMarkerTakeMeThereTravelDuration;
      TextView carMarkerTakeMeThereTravelDuration = ViewBindings.findChildViewById(rootView,  id);
      if (carMarkerTakeMeThereTravelDuration == null) {
        break missingId;
      }

      id = R.id.clear_btn;
      TextView clearBtn = ViewBindings.findChildViewById(rootView,  id);
      if (clearBtn == null) {
        break missingId;
      }

      id = R.id.confirm_button;
      CardView confirmButton = ViewBindings.findChildViewById(rootView,  id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.confirm_text;
      TextView confirmText = ViewBindings.findChildViewById(rootView,  id);
      if (confirmText == null) {
        break missingId;
      }

      id = R.id.dismiss_btn;
      ImageView dismissBtn = ViewBindings.findChildViewById(rootView,  id);
      if (dismissBtn == null) {
        break missingId;
      }

      id = R.id.edit_btn;
      TextView editBtn = ViewBindings.findChildViewById(rootView,  id);
      if (editBtn == null) {
        break missingId;
      }

      id = R.id.location_parent;
      LinearLayout locationParent = ViewBindings.findChildViewById(rootView,  id);
      if (locationParent == null) {
        break missingId;
      }

      id = R.id.mark_action_view;
      LinearLayout markActionView = ViewBindings.findChildViewById(rootView,  id);
      if (markActionView == null) {
        break missingId;
      }

      // This cast sits between lookups, so it runs only after the first eighteen succeed. A root
      // of the wrong type therefore surfaces only once those lookups pass.
      ConstraintLayout markerDetailLayout = (ConstraintLayout) rootView;

      // Lookups resume after the cast, and the remaining six follow the same break-on-null rule.
      id = R.id.markerDetailsViewContainer;
      FrameLayout markerDetailsViewContainer = ViewBindings.findChildViewById(rootView,  id);
      if (markerDetailsViewContainer == null) {
        break missingId;
      }

      id = R.id.marker_location;
      TextView markerLocation = ViewBindings.findChildViewById(rootView,  id);
      if (markerLocation == null) {
        break missingId;
      }

      id = R.id.markerLogoContainerCard;
      CardView markerLogoContainerCard = ViewBindings.findChildViewById(rootView,  id);
      if (markerLogoContainerCard == null) {
        break missingId;
      }

      id = R.id.markerLogoImage;
      ImageView markerLogoImage = ViewBindings.findChildViewById(rootView,  id);
      if (markerLogoImage == null) {
        break missingId;
      }

      id = R.id.marker_sub_location;
      TextView markerSubLocation = ViewBindings.findChildViewById(rootView,  id);
      if (markerSubLocation == null) {
        break missingId;
      }

      id = R.id.marker_title;
      TextView markerTitle = ViewBindings.findChildViewById(rootView,  id);
      if (markerTitle == null) {
        break missingId;
      }

      // Reaching this line means all twenty-four children exist. The root is cast again for the
      // constructor, which yields the same object as markerDetailLayout.
      return new MarkMyCarSheetBinding((ConstraintLayout) rootView, accessibilityIcon, cancelBtnText,
          cancelButton, carAccessibilityIndicatorImg, carAccessibilityIndicatorText,
          carMarkerLocationInformationContainer, carMarkerTakeMeThereBtn,
          carMarkerTakeMeThereButtonContainer, carMarkerTakeMeThereLoader, carMarkerTakeMeThereText,
          carMarkerTakeMeThereTravelDuration, clearBtn, confirmButton, confirmText, dismissBtn,
          editBtn, locationParent, markActionView, markerDetailLayout, markerDetailsViewContainer,
          markerLocation, markerLogoContainerCard, markerLogoImage, markerSubLocation, markerTitle);
    }
    // Converts the numeric ID into its package:id/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Every missing view produces this same exception type. Only the message, for example one
    // ending in id/marker_title, tells which view was absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
