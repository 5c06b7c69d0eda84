/*
 * Binds the onboarding explanation layout: a ConstraintLayout root with a required title,
 * description and image. Both inflate overloads feed bind, which checks description, image and
 * title in that order and returns an instance only when all three exist; explanationRoot and
 * getRoot then refer to the same root object.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.brabevel.ui.R;

public final class PtrOnBoardingExplanationViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView explanationDescription;

  @NonNull
  public final ImageView explanationImage;

  /**
   * Holds the root view, assigned by cast in bind rather than found by id.
   */
  @NonNull
  public final ConstraintLayout explanationRoot;

  @NonNull
  public final TextView explanationTitle;

  private PtrOnBoardingExplanationViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView explanationDescription, @NonNull ImageView explanationImage,
      @NonNull ConstraintLayout explanationRoot, @NonNull TextView explanationTitle) {
    this.rootView = rootView;
    this.explanationDescription = explanationDescription;
    this.explanationImage = explanationImage;
    this.explanationRoot = explanationRoot;
    this.explanationTitle = explanationTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PtrOnBoardingExplanationViewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PtrOnBoardingExplanationViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; the attachToParent flag is honoured by addView below,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.ptr_on_boarding_explanation_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PtrOnBoardingExplanationViewBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported when that view is missing.
    int id;
    // If description and title are both missing, the block exits at the description lookup, so the
    // message names explanation_description and the title is never checked.
    missingId: {
      id = R.id.explanation_description;
      TextView explanationDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (explanationDescription == null) {
        break missingId;
      }

      id = R.id.explanation_image;
      ImageView explanationImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (explanationImage == null) {
        break missingId;
      }

      // Taken between lookups; if the root is not a ConstraintLayout, the ClassCastException comes
      // before the title is checked.
      ConstraintLayout explanationRoot = (ConstraintLayout) rootView;

      id = R.id.explanation_title;
      TextView explanationTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (explanationTitle == null) {
        break missingId;
      }

      return new PtrOnBoardingExplanationViewBinding((ConstraintLayout) rootView,
          explanationDescription, explanationImage, explanationRoot, explanationTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
