/*
 * Binds the welcome screen's layout to typed fields. inflate creates the tree from its layout
 * resource, and bind finds seven required children by id in a fixed order, passing them with the
 * root to the private constructor. bind only finds views and sets nothing on them, so the
 * RecyclerView gets no adapter here. The first missing child ends the lookup with an error naming
 * its id.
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
import androidx.recyclerview.widget.RecyclerView;

import com.brabevel.ui.R;

import androidx.viewbinding.ViewBindings;

public final class PtrWelcomeViewBinding {
  /**
   * Returned by getRoot. It is never among the looked-up children, since findChildViewById only
   * searches below the view passed to bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView exploreText;

  @NonNull
  public final Button getStartButton;

  @NonNull
  public final TextView startNavigatingTitle;

  @NonNull
  public final TextView startNavigationText;

  @NonNull
  public final ImageView welcomeLogo;

  @NonNull
  public final RecyclerView welcomeRecyclerView;

  @NonNull
  public static PtrWelcomeViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached tree; the caller must add getRoot() to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PtrWelcomeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so that bind receives the layout root rather than the
    // parent; the parent, if any, only lends layout parameters.
    View root = inflater.inflate(R.layout.ptr_welcome_view, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  private PtrWelcomeViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView closeButton, @NonNull TextView exploreText, @NonNull Button getStartButton,
      @NonNull TextView startNavigatingTitle, @NonNull TextView startNavigationText,
      @NonNull ImageView welcomeLogo, @NonNull RecyclerView welcomeRecyclerView) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.exploreText = exploreText;
    this.getStartButton = getStartButton;
    this.startNavigatingTitle = startNavigatingTitle;
    this.startNavigationText = startNavigationText;
    this.welcomeLogo = welcomeLogo;
    this.welcomeRecyclerView = welcomeRecyclerView;
  }

  @NonNull
  public static PtrWelcomeViewBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing view can be named in the error.
    int id;
    // id always holds the lookup in progress, so on a break it names the first missing view. For
    // example, with close_button and explore_text present but get_start_button absent, the block
    // exits holding R.id.get_start_button.
    missingId: {
      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.explore_text;
      TextView exploreText = ViewBindings.findChildViewById(rootView, id);
      if (exploreText == null) {
        break missingId;
      }

      id = R.id.get_start_button;
      Button getStartButton = ViewBindings.findChildViewById(rootView, id);
      if (getStartButton == null) {
        break missingId;
      }

      id = R.id.start_navigating_title;
      TextView startNavigatingTitle = ViewBindings.findChildViewById(rootView, id);
      if (startNavigatingTitle == null) {
        break missingId;
      }

      id = R.id.start_navigation_text;
      TextView startNavigationText = ViewBindings.findChildViewById(rootView, id);
      if (startNavigationText == null) {
        break missingId;
      }

      id = R.id.welcome_logo;
      ImageView welcomeLogo = ViewBindings.findChildViewById(rootView, id);
      if (welcomeLogo == null) {
        break missingId;
      }

      id = R.id.welcome_recycler_view;
      // The generic lookup casts to RecyclerView, so a view with this id of another type throws
      // ClassCastException instead of returning null.
      RecyclerView welcomeRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (welcomeRecyclerView == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after every child lookup has passed.
      return new PtrWelcomeViewBinding((ConstraintLayout) rootView, closeButton, exploreText,
          getStartButton, startNavigatingTitle, startNavigationText, welcomeLogo,
          welcomeRecyclerView);
    }
    // The error uses the package:type/entry name, so the example above ends with
    // id/get_start_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
