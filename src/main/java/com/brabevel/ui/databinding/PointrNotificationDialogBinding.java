/*
 * Binds the notification dialog layout, whose ConstraintLayout root contains a card container, an
 * icon, a message text and an OK button. Both inflate overloads route through bind, which requires
 * all four children and returns an instance where dialogRoot and getRoot share the root object;
 * the first child not found causes a NullPointerException naming its id.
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.brabevel.ui.R;

public final class PointrNotificationDialogBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cardContainer;

  /**
   * Not a child: bind stores the root view here, identical to what getRoot returns.
   */
  @NonNull
  public final ConstraintLayout dialogRoot;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView messageText;

  /**
   * Typed as Button, so the view with id okButton in the layout must be a Button or a subclass, or
   * the cast in bind fails.
   */
  @NonNull
  public final Button okButton;

  private PointrNotificationDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cardContainer, @NonNull ConstraintLayout dialogRoot,
      @NonNull ImageView iconImage, @NonNull TextView messageText, @NonNull Button okButton) {
    this.rootView = rootView;
    this.cardContainer = cardContainer;
    this.dialogRoot = dialogRoot;
    this.iconImage = iconImage;
    this.messageText = messageText;
    this.okButton = okButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PointrNotificationDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PointrNotificationDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so that bind always receives the dialog's own root, even
    // when a parent is given.
    View root = inflater.inflate(R.layout.pointr_notification_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PointrNotificationDialogBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported when that view is missing.
    int id;
    missingId: {
      id = R.id.cardContainer;
      CardView cardContainer = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (cardContainer == null) {
        break missingId;
      }

      // Cast here after cardContainer was found; a root of another type throws ClassCastException
      // rather than the missing-view exception.
      ConstraintLayout dialogRoot = (ConstraintLayout) rootView;

      id = R.id.iconImage;
      ImageView iconImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.messageText;
      TextView messageText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.okButton;
      Button okButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      return new PointrNotificationDialogBinding((ConstraintLayout) rootView, cardContainer,
          dialogRoot, iconImage, messageText, okButton);
    }
    // Reached only by a break, with id naming the first lookup in order that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
