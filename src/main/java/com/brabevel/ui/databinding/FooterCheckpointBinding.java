/*
 * Binds the footer_checkpoint layout: a ConstraintLayout root with two ImageViews, checkpointIcon
 * and firstCheckPointDrawable. The inflate overloads inflate without attaching, add the root to
 * the given parent only when asked, and pass it to bind. bind looks up both children by id under
 * the root and throws a NullPointerException with the resource name of the first one it cannot
 * find.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brabevel.ui.R;

import androidx.viewbinding.ViewBindings;

public final class FooterCheckpointBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView checkpointIcon;

  @NonNull
  public final ImageView firstCheckPointDrawable;

  private FooterCheckpointBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView checkpointIcon, @NonNull ImageView firstCheckPointDrawable) {
    this.rootView = rootView;
    this.checkpointIcon = checkpointIcon;
    this.firstCheckPointDrawable = firstCheckPointDrawable;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FooterCheckpointBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FooterCheckpointBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.footer_checkpoint, parent, false);
    // The inflater was told not to attach, so this addView is the only attach, and the parent must
    // be non-null here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FooterCheckpointBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id of the most recent lookup, so breaking out of this block reports the
    // missing view, for example firstCheckPointDrawable when only that one is absent.
    missingId: {
      id = R.id.checkpointIcon;
      ImageView checkpointIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (checkpointIcon == null) {
        break missingId;
      }

      id = R.id.firstCheckPointDrawable;
      ImageView firstCheckPointDrawable = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (firstCheckPointDrawable == null) {
        break missingId;
      }

      return new FooterCheckpointBinding((ConstraintLayout) rootView, checkpointIcon,
          firstCheckPointDrawable);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
