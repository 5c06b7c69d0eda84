/*
 * Binds the stepped warning dialog's layout to typed fields. inflate builds the tree from its
 * layout resource and passes the root to bind. bind looks up ten required children by id in a
 * fixed order and builds the binding only once all are found; the first missing one ends the
 * lookup with an error naming its id. The root must be a ConstraintLayout, since bind casts it
 * before construction.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.brabevel.ui.R;

import androidx.viewbinding.ViewBindings;

public final class PtrSteppedWarningDialogBinding {
  /**
   * Returned by getRoot. It is the view given to bind, so it is never the same object as
   * dialogContainer, which is found among its descendants.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button actionButton;

  /**
   * Declared as TextView, so any TextView subclass with this id passes the lookup's cast.
   */
  @NonNull
  public final TextView cancelButton;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final CardView contentContainer;

  @NonNull
  public final LinearLayout contentInnerContainer;

  @NonNull
  public final ConstraintLayout dialogContainer;

  @NonNull
  public final TextView grantPermissionDescription;

  @NonNull
  public final TextView grantPermissionTitle;

  @NonNull
  public final TextView privacyText;

  @NonNull
  public final ImageView wayFinderImage;

  @NonNull
  public static PtrSteppedWarningDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false: the tree is created detached, and the root's layout
    // parameters are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PtrSteppedWarningDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so the call returns the layout's own root for bind. The parent,
    // when given, only provides layout parameters, and attaching is done next.
    View root = inflater.inflate(R.layout.ptr_stepped_warning_dialog, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true, or this throws before bind.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  private PtrSteppedWarningDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button actionButton, @NonNull TextView cancelButton, @NonNull ImageView closeButton,
      @NonNull CardView contentContainer, @NonNull LinearLayout contentInnerContainer,
      @NonNull ConstraintLayout dialogContainer,
      @NonNull TextView grantPermissionDescription, @NonNull TextView grantPermissionTitle,
      @NonNull TextView privacyText, @NonNull ImageView wayFinderImage) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.cancelButton = cancelButton;
    this.closeButton = closeButton;
    this.contentContainer = contentContainer;
    this.contentInnerContainer = contentInnerContainer;
    this.dialogContainer = dialogContainer;
    this.grantPermissionDescription = grantPermissionDescription;
    this.grantPermissionTitle = grantPermissionTitle;
    this.privacyText = privacyText;
    this.wayFinderImage = wayFinderImage;
  }

  @NonNull
  public static PtrSteppedWarningDialogBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing view can be named in the error.
    int id;
    // id is set before each search, so a break leaves it on the first missing view and the lookups
    // after it never run. If action_button and cancel_button exist but close_button does not, id
    // is R.id.close_button when the block exits.
    missingId: {
      id = R.id.action_button;
      // The generic lookup casts to Button on assignment; a view with this id of another type
      // throws ClassCastException before the null check.
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.content_container;
      CardView contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.content_inner_container;
      LinearLayout contentInnerContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentInnerContainer == null) {
        break missingId;
      }

      id = R.id.dialog_container;
      ConstraintLayout dialogContainer = ViewBindings.findChildViewById(rootView, id);
      if (dialogContainer == null) {
        break missingId;
      }

      id = R.id.grant_permission_description;
      TextView grantPermissionDescription = ViewBindings.findChildViewById(rootView, id);
      if (grantPermissionDescription == null) {
        break missingId;
      }

      id = R.id.grant_permission_title;
      TextView grantPermissionTitle = ViewBindings.findChildViewById(rootView, id);
      if (grantPermissionTitle == null) {
        break missingId;
      }

      id = R.id.privacy_text;
      TextView privacyText = ViewBindings.findChildViewById(rootView, id);
      if (privacyText == null) {
        break missingId;
      }

      id = R.id.way_finder_image;
      ImageView wayFinderImage = ViewBindings.findChildViewById(rootView, id);
      if (wayFinderImage == null) {
        break missingId;
      }

      // Reached only after all ten checks pass. The cast of the root throws ClassCastException if
      // the layout root is not a ConstraintLayout.
      return new PtrSteppedWarningDialogBinding((ConstraintLayout) rootView, actionButton,
          cancelButton, closeButton, contentContainer, contentInnerContainer, dialogContainer,
          grantPermissionDescription, grantPermissionTitle, privacyText, wayFinderImage);
    }
    // getResourceName gives package:type/entry, so the close_button example yields a message
    // ending in id/close_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
