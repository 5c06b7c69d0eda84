/*
 * Binds the splash overlay layout to typed fields for its logo, logo card, client name, loading
 * text, progress bar, progress text container and version text. inflate builds the tree from the
 * layout resource and hands the root to bind. bind finds every child by id before it builds the
 * binding, so a returned object never holds a null view. The fields are public and final, so
 * callers reach the views directly, and getRoot gives the top ConstraintLayout to place on a
 * screen.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.brabevel.ui.R;

import androidx.viewbinding.ViewBindings;

public final class WidgetSplashOverlayBinding {
  private final ConstraintLayout rootView;

  public final ImageView clientLogo;

  public final CardView clientLogoCard;

  public final TextView clientName;

  public final TextView loadingText;

  public final ProgressBar progressBar;

  public final ConstraintLayout progressTextContainer;

  public final TextView versionText;

  private WidgetSplashOverlayBinding(ConstraintLayout rootView,
      ImageView clientLogo, CardView clientLogoCard,
      TextView clientName, TextView loadingText,
      ProgressBar progressBar, ConstraintLayout progressTextContainer,
      TextView versionText) {
    this.rootView = rootView;
    this.clientLogo = clientLogo;
    this.clientLogoCard = clientLogoCard;
    this.clientName = clientName;
    this.loadingText = loadingText;
    this.progressBar = progressBar;
    this.progressTextContainer = progressTextContainer;
    this.versionText = versionText;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, LayoutInflater ignores the layout params on the XML root, so they apply only
   * once the view is added somewhere with params of its own.
   */
  public static WidgetSplashOverlayBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static WidgetSplashOverlayBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflated root gets layout params that fit it. Attaching
    // happens separately below, and that branch needs a non-null parent.
    View root = inflater.inflate(R.layout.widget_splash_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order and the first absent view ends the search, so if both client_name
   * and version_text are missing, the error names only client_name.
   */
  public static WidgetSplashOverlayBinding bind(View rootView) {
    // A missing child view leaves the block with its id, which names it in the error.
    int id;
    missingId: {
      id = R.id.client_logo;
      ImageView clientLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (clientLogo == null) {
        break missingId;
      }

      id = R.id.client_logo_card;
      CardView clientLogoCard = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (clientLogoCard == null) {
        break missingId;
      }

      id = R.id.client_name;
      TextView clientName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (clientName == null) {
        break missingId;
      }

      id = R.id.loading_text;
      TextView loadingText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (loadingText == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_text_container;
      ConstraintLayout progressTextContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (progressTextContainer == null) {
        break missingId;
      }

      id = R.id.version_text;
      TextView versionText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      // rootView is cast to ConstraintLayout here, so a layout whose root has another type throws
      // ClassCastException even when every child is found.
      return new WidgetSplashOverlayBinding((ConstraintLayout) rootView, clientLogo, clientLogoCard,
          clientName, loadingText, progressBar, progressTextContainer, versionText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
