/*
 * Binds the onboarding screen's layout to typed fields. Either inflate overload builds the tree
 * from the layout resource and hands its root to bind. bind finds each required child by id in a
 * fixed order, wraps the four explanation sections in their own bindings and passes all of them to
 * the private constructor. A missing child stops the lookup with an error naming its id, so a
 * returned binding never has an unset field.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.brabevel.ui.R;

import androidx.viewbinding.ViewBindings;

public final class PtrOnboardingViewBinding {
  /**
   * Private and exposed only through getRoot; it is the view that was handed to bind, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentContainer;

  @NonNull
  public final View divider;

  /**
   * Holds a nested binding, not a view: bind finds this section as a plain View and wraps it with
   * PtrOnBoardingExplanationViewBinding.bind. It does the same for the location, notification and
   * privacy fields.
   */
  @NonNull
  public final PtrOnBoardingExplanationViewBinding onboardingBluetoothConnectivity;

  @NonNull
  public final ImageView onboardingClientIcon;

  @NonNull
  public final TextView onboardingDescription;

  @NonNull
  public final PtrOnBoardingExplanationViewBinding onboardingLocationServices;

  @NonNull
  public final ConstraintLayout onboardingMainLayout;

  @NonNull
  public final PtrOnBoardingExplanationViewBinding onboardingNotificationPermission;

  @NonNull
  public final PtrOnBoardingExplanationViewBinding onboardingPrivacyDisclosure;

  @NonNull
  public final Button onboardingProceedBtn;

  @NonNull
  public final TextView onboardingTitle;

  @NonNull
  public final ImageView onboardingTopImage;

  @NonNull
  public final Button readMoreButton;

  @NonNull
  public static PtrOnboardingViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root's layout parameters are not resolved against any
    // container and the tree is attached nowhere; the caller must add getRoot() to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PtrOnboardingViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attachToParent is true. The parent only supplies layout
    // parameters for the root, and attaching happens below, so bind gets the layout's own root
    // instead of the parent that an attaching inflate would return.
    View root = inflater.inflate(R.layout.ptr_onboarding_view, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent; with null this call throws before bind
      // runs.
      parent.addView(root);
    }
    // Binding follows the optional attach, so if a required view is missing, the root is already
    // in the parent when the exception is thrown.
    return bind(root);
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  private PtrOnboardingViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentContainer, @NonNull View divider,
      @NonNull PtrOnBoardingExplanationViewBinding onboardingBluetoothConnectivity,
      @NonNull ImageView onboardingClientIcon, @NonNull TextView onboardingDescription,
      @NonNull PtrOnBoardingExplanationViewBinding onboardingLocationServices,
      @NonNull ConstraintLayout onboardingMainLayout,
      @NonNull PtrOnBoardingExplanationViewBinding onboardingNotificationPermission,
      @NonNull PtrOnBoardingExplanationViewBinding onboardingPrivacyDisclosure,
      @NonNull Button onboardingProceedBtn, @NonNull TextView onboardingTitle,
      @NonNull ImageView onboardingTopImage, @NonNull Button readMoreButton) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.divider = divider;
    this.onboardingBluetoothConnectivity = onboardingBluetoothConnectivity;
    this.onboardingClientIcon = onboardingClientIcon;
    this.onboardingDescription = onboardingDescription;
    this.onboardingLocationServices = onboardingLocationServices;
    this.onboardingMainLayout = onboardingMainLayout;
    this.onboardingNotificationPermission = onboardingNotificationPermission;
    this.onboardingPrivacyDisclosure = onboardingPrivacyDisclosure;
    this.onboardingProceedBtn = onboardingProceedBtn;
    this.onboardingTitle = onboardingTitle;
    this.onboardingTopImage = onboardingTopImage;
    this.readMoreButton = readMoreButton;
  }

  @NonNull
  public static PtrOnboardingViewBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing view can be named in the error.
    int id;
    // Each step sets id before searching, so breaking out leaves id holding the first id not
    // found, and later views are never searched. For example, if content_container is found but
    // divider is not, the block exits with id equal to R.id.divider and the error below names
    // divider.
    missingId: {
      id = R.id.content_container;
      // findChildViewById is generic, so its result is cast to the declared type on assignment. A
      // child with this id but of another type throws ClassCastException rather than reaching the
      // null check.
      ConstraintLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.onboarding_bluetooth_connectivity;
      View onboardingBluetoothConnectivity = ViewBindings.findChildViewById(rootView, id);
      if (onboardingBluetoothConnectivity == null) {
        break missingId;
      }
      // The section is wrapped as soon as it is found, before the remaining lookups run, and the
      // constructor receives this wrapper instead of the raw view.
      PtrOnBoardingExplanationViewBinding binding_onboardingBluetoothConnectivity = PtrOnBoardingExplanationViewBinding.bind(onboardingBluetoothConnectivity);

      id = R.id.onboarding_client_icon;
      ImageView onboardingClientIcon = ViewBindings.findChildViewById(rootView, id);
      if (onboardingClientIcon == null) {
        break missingId;
      }

      id = R.id.onboarding_description;
      TextView onboardingDescription = ViewBindings.findChildViewById(rootView, id);
      if (onboardingDescription == null) {
        break missingId;
      }

      id = R.id.onboarding_location_services;
      View onboardingLocationServices = ViewBindings.findChildViewById(rootView, id);
      if (onboardingLocationServices == null) {
        break missingId;
      }
      PtrOnBoardingExplanationViewBinding binding_onboardingLocationServices = PtrOnBoardingExplanationViewBinding.bind(onboardingLocationServices);

      id = R.id.onboarding_main_layout;
      ConstraintLayout onboardingMainLayout = ViewBindings.findChildViewById(rootView, id);
      if (onboardingMainLayout == null) {
        break missingId;
      }

      id = R.id.onboarding_notification_permission;
      View onboardingNotificationPermission = ViewBindings.findChildViewById(rootView, id);
      if (onboardingNotificationPermission == null) {
        break missingId;
      }
      PtrOnBoardingExplanationViewBinding binding_onboardingNotificationPermission = PtrOnBoardingExplanationViewBinding.bind(onboardingNotificationPermission);

      id = R.id.onboarding_privacy_disclosure;
      View onboardingPrivacyDisclosure = ViewBindings.findChildViewById(rootView, id);
      if (onboardingPrivacyDisclosure == null) {
        break missingId;
      }
      PtrOnBoardingExplanationViewBinding binding_onboardingPrivacyDisclosure = PtrOnBoardingExplanationViewBinding.bind(onboardingPrivacyDisclosure);

      id = R.id.onboarding_proceed_btn;
      Button onboardingProceedBtn = ViewBindings.findChildViewById(rootView, id);
      if (onboardingProceedBtn == null) {
        break missingId;
      }

      id = R.id.onboarding_title;
      TextView onboardingTitle = ViewBindings.findChildViewById(rootView, id);
      if (onboardingTitle == null) {
        break missingId;
      }

      id = R.id.onboarding_top_image;
      ImageView onboardingTopImage = ViewBindings.findChildViewById(rootView, id);
      if (onboardingTopImage == null) {
        break missingId;
      }

      id = R.id.read_more_button;
      Button readMoreButton = ViewBindings.findChildViewById(rootView, id);
      if (readMoreButton == null) {
        break missingId;
      }

      // The cast requires the root itself to be a ConstraintLayout; any other root type throws
      // ClassCastException here, after every child was found.
      return new PtrOnboardingViewBinding((ConstraintLayout) rootView, contentContainer, divider,
          binding_onboardingBluetoothConnectivity, onboardingClientIcon, onboardingDescription,
          binding_onboardingLocationServices, onboardingMainLayout,
          binding_onboardingNotificationPermission, binding_onboardingPrivacyDisclosure,
          onboardingProceedBtn, onboardingTitle, onboardingTopImage, readMoreButton);
    }
    // getResourceName returns the package-qualified form package:type/entry, so in the divider
    // example the message ends with id/divider. Only the first missing view is ever reported.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, so bind never yields a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
