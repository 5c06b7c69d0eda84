/*
 * Gives typed access to the views of the dialog_full_screen_web_view layout: a close button, a
 * content container, a WebView and its progress bar under a ConstraintLayout root. The two inflate
 * overloads inflate without attaching, add the root to the parent only when asked, then call bind.
 * bind resolves the four children in a fixed order and throws a NullPointerException naming the
 * first missing id.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brabevel.ui.R;

import androidx.viewbinding.ViewBindings;

public final class DialogFullScreenWebViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ConstraintLayout webContentContainer;

  @NonNull
  public final WebView webView;

  @NonNull
  public final ProgressBar webViewProgress;

  private DialogFullScreenWebViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView closeButton, @NonNull ConstraintLayout webContentContainer,
      @NonNull WebView webView, @NonNull ProgressBar webViewProgress) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.webContentContainer = webContentContainer;
    this.webView = webView;
    this.webViewProgress = webViewProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFullScreenWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no container layout params and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFullScreenWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_full_screen_web_view, parent, false);
    // With attachToParent true, the parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFullScreenWebViewBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order close_button, web_content_container, webView, webView_progress, and
    // the error names only the first one that is missing.
    missingId: {
      id = R.id.close_button;
      ImageView closeButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.web_content_container;
      ConstraintLayout webContentContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (webContentContainer == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = (WebView) ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = R.id.webView_progress;
      ProgressBar webViewProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (webViewProgress == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a root that is not a ConstraintLayout throws
      // ClassCastException.
      return new DialogFullScreenWebViewBinding((ConstraintLayout) rootView, closeButton,
          webContentContainer, webView, webViewProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
