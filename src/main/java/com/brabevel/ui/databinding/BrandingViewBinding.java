/*
 * Wraps the branding_view layout, a LinearLayout root with an attribution StrokeTextView and a
 * logo ImageView, in typed fields. inflate inflates without attaching, adds the root to the parent
 * only when asked, and hands it to bind. bind looks up both children by id and throws a
 * NullPointerException naming the first one that is absent.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.brabevel.ui.R;
import com.brabevel.ui.map.views.brand.StrokeTextView;

import androidx.viewbinding.ViewBindings;

public final class BrandingViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final StrokeTextView attribution;

  @NonNull
  public final ImageView logo;

  private BrandingViewBinding(@NonNull LinearLayout rootView, @NonNull StrokeTextView attribution,
      @NonNull ImageView logo) {
    this.rootView = rootView;
    this.attribution = attribution;
    this.logo = logo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BrandingViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BrandingViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.branding_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BrandingViewBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out here with id still set to the missing view's id, so the logo
    // check is skipped when attribution is missing.
    missingId: {
      id = R.id.attribution;
      StrokeTextView attribution = (StrokeTextView) ViewBindings.findChildViewById(rootView, id);
      if (attribution == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      // Casting the root to LinearLayout throws ClassCastException if a view of another type is
      // bound.
      return new BrandingViewBinding((LinearLayout) rootView, attribution, logo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
