/*
 * Binds a dialog layout whose root is a CardView holding fourteen required child views, among them
 * a PTRLoader, a CardView and a Button. Both inflate overloads end in bind, which looks the
 * children up in a fixed order, stops at the first one missing and throws with its resource name.
 * No public field aliases the root; each of them is a child found by id, and the root is reached
 * only through getRoot.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.brabevel.ui.R;
import com.brabevel.ui.map.views.helper_views.PTRLoader;

public final class PtrDialogBinding {
  /**
   * Root card returned by getRoot; all fourteen child fields are found beneath it.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView closeBtn;

  /**
   * Looked up by id, not taken from the root: the root is a CardView, and this ConstraintLayout is
   * one of its descendants.
   */
  @NonNull
  public final ConstraintLayout dialogContainer;

  @NonNull
  public final TextView dialogDescription;

  @NonNull
  public final ImageView dialogImage;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final TextView errorCodeTv;

  @NonNull
  public final LinearLayout locationSourceBannerContainer;

  @NonNull
  public final ImageView locationSourceIcon;

  @NonNull
  public final TextView locationSourceText;

  @NonNull
  public final RelativeLayout poiDetailButtonTextContainer;

  /**
   * Typed as CardView, so bind's cast fails if the layout gives this id to a view of another type.
   */
  @NonNull
  public final CardView primaryPtrDialogButton;

  @NonNull
  public final PTRLoader ptrDialogLoader;

  @NonNull
  public final TextView ptrDialogText;

  @NonNull
  public final Button secondaryPtrDialogButton;

  /**
   * Private; only bind calls it, after every argument has been checked against null.
   */
  private PtrDialogBinding(@NonNull CardView rootView, @NonNull ImageView closeBtn,
      @NonNull ConstraintLayout dialogContainer, @NonNull TextView dialogDescription,
      @NonNull ImageView dialogImage, @NonNull TextView dialogTitle, @NonNull TextView errorCodeTv,
      @NonNull LinearLayout locationSourceBannerContainer, @NonNull ImageView locationSourceIcon,
      @NonNull TextView locationSourceText,
      @NonNull RelativeLayout poiDetailButtonTextContainer,
      @NonNull CardView primaryPtrDialogButton, @NonNull PTRLoader ptrDialogLoader,
      @NonNull TextView ptrDialogText, @NonNull Button secondaryPtrDialogButton) {
    this.rootView = rootView;
    this.closeBtn = closeBtn;
    this.dialogContainer = dialogContainer;
    this.dialogDescription = dialogDescription;
    this.dialogImage = dialogImage;
    this.dialogTitle = dialogTitle;
    this.errorCodeTv = errorCodeTv;
    this.locationSourceBannerContainer = locationSourceBannerContainer;
    this.locationSourceIcon = locationSourceIcon;
    this.locationSourceText = locationSourceText;
    this.poiDetailButtonTextContainer = poiDetailButtonTextContainer;
    this.primaryPtrDialogButton = primaryPtrDialogButton;
    this.ptrDialogLoader = ptrDialogLoader;
    this.ptrDialogText = ptrDialogText;
    this.secondaryPtrDialogButton = secondaryPtrDialogButton;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PtrDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PtrDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the returned view is always the card root that bind
    // expects; a parent, if given, only supplies layout params.
    View root = inflater.inflate(R.layout.ptr_dialog, parent, false);
    // attachToParent true with a null parent cannot work, because addView would be called on null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PtrDialogBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported when that view is missing.
    int id;
    // Fourteen lookups share one failure path: each sets id first, so breaking out leaves id on
    // the view that was not found. For example, if close_btn through dialog_title exist but
    // error_code_tv does not, the block exits there, the eight later lookups never run, and the
    // message names error_code_tv.
    missingId: {
      id = R.id.close_btn;
      ImageView closeBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.dialog_container;
      ConstraintLayout dialogContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (dialogContainer == null) {
        break missingId;
      }

      id = R.id.dialog_description;
      TextView dialogDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dialogDescription == null) {
        break missingId;
      }

      id = R.id.dialog_image;
      ImageView dialogImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (dialogImage == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      TextView dialogTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.error_code_tv;
      TextView errorCodeTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (errorCodeTv == null) {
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

      id = R.id.poiDetailButtonTextContainer;
      RelativeLayout poiDetailButtonTextContainer = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (poiDetailButtonTextContainer == null) {
        break missingId;
      }

      id = R.id.primaryPtrDialogButton;
      CardView primaryPtrDialogButton = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (primaryPtrDialogButton == null) {
        break missingId;
      }

      id = R.id.ptr_dialog_loader;
      // The found view is cast to PTRLoader, so the layout must use that class or a subclass for
      // this id.
      PTRLoader ptrDialogLoader = (PTRLoader) ViewBindings.findChildViewById(rootView, id);
      if (ptrDialogLoader == null) {
        break missingId;
      }

      id = R.id.ptr_dialog_text;
      TextView ptrDialogText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (ptrDialogText == null) {
        break missingId;
      }

      id = R.id.secondaryPtrDialogButton;
      Button secondaryPtrDialogButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (secondaryPtrDialogButton == null) {
        break missingId;
      }

      // The root cast to CardView happens only here, after all fourteen children were found, so a
      // wrong root type surfaces as ClassCastException only when the layout is otherwise complete.
      return new PtrDialogBinding((CardView) rootView, closeBtn, dialogContainer, dialogDescription,
          dialogImage, dialogTitle, errorCodeTv, locationSourceBannerContainer, locationSourceIcon,
          locationSourceText, poiDetailButtonTextContainer, primaryPtrDialogButton, ptrDialogLoader,
          ptrDialogText, secondaryPtrDialogButton);
    }
    // getResourceName yields the full name of the missing id, which is appended to the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
