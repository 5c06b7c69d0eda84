/*
 * Binds the rate-thank-you dialog's layout to typed fields. inflate creates the tree from its
 * layout resource, and bind finds four required children by id, then reuses the root itself as the
 * thankYouView field, so the binding holds the root under two names. The first missing child ends
 * the lookup with an error naming its id.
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

public final class RateThankDialogBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final ImageView rateThankYouImage;

  @NonNull
  public final TextView thankYouSubtitle;

  @NonNull
  public final TextView thankYouTitle;

  /**
   * Same object as rootView: bind assigns the root here instead of searching for it, so getRoot()
   * == thankYouView.
   */
  @NonNull
  public final ConstraintLayout thankYouView;

  @NonNull
  public static RateThankDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached tree; the caller adds getRoot() to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RateThankDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind receives the layout root, not the parent. Attaching, when
    // requested, follows and needs a non-null parent.
    View root = inflater.inflate(R.layout.rate_thank_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  private RateThankDialogBinding(@NonNull ConstraintLayout rootView, @NonNull Button closeButton,
      @NonNull ImageView rateThankYouImage, @NonNull TextView thankYouSubtitle,
      @NonNull TextView thankYouTitle, @NonNull ConstraintLayout thankYouView) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.rateThankYouImage = rateThankYouImage;
    this.thankYouSubtitle = thankYouSubtitle;
    this.thankYouTitle = thankYouTitle;
    this.thankYouView = thankYouView;
  }

  @NonNull
  public static RateThankDialogBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing view can be named in the error.
    int id;
    // id tracks the lookup in progress. If close_button is found but rate_thank_you_image is not,
    // the block exits with id set to R.id.rate_thank_you_image, and the last two lookups never
    // run.
    missingId: {
      id = R.id.close_button;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.rate_thank_you_image;
      ImageView rateThankYouImage = ViewBindings.findChildViewById(rootView, id);
      if (rateThankYouImage == null) {
        break missingId;
      }

      id = R.id.thank_you_subtitle;
      TextView thankYouSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (thankYouSubtitle == null) {
        break missingId;
      }

      id = R.id.thank_you_title;
      TextView thankYouTitle = ViewBindings.findChildViewById(rootView, id);
      if (thankYouTitle == null) {
        break missingId;
      }

      // Taken directly from the root rather than searched for, so no id check covers it; the cast
      // throws ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout thankYouView = (ConstraintLayout) rootView;

      return new RateThankDialogBinding((ConstraintLayout) rootView, closeButton, rateThankYouImage,
          thankYouSubtitle, thankYouTitle, thankYouView);
    }
    // In the example above, the message ends with id/rate_thank_you_image, taken from the
    // package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
