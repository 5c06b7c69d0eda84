/*
 * Gives typed access to the two text views, a title and a value, of the
 * wayfinding_footer_meta_info_view layout, whose root is a RelativeLayout. inflate creates the
 * layout and passes it to bind, which looks up the title and then the value, calls the private
 * constructor only when both are found, and otherwise throws naming the first missing ID.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.brabevel.ui.R;

import androidx.viewbinding.ViewBindings;

public final class WayfindingFooterMetaInfoViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView metaInfoTitle;

  @NonNull
  public final TextView metaInfoValue;

  private WayfindingFooterMetaInfoViewBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView metaInfoTitle, @NonNull TextView metaInfoValue) {
    this.rootView = rootView;
    this.metaInfoTitle = metaInfoTitle;
    this.metaInfoValue = metaInfoValue;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WayfindingFooterMetaInfoViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WayfindingFooterMetaInfoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the call returns the layout root, then attaches separately when asked;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.wayfinding_footer_meta_info_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WayfindingFooterMetaInfoViewBinding bind(@NonNull View rootView) {
    int id;
    // Each break leaves id on the ID just looked up, which the code after the block turns into a
    // resource name.
    missingId: {
      id = R.id.meta_info_title;
      TextView metaInfoTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (metaInfoTitle == null) {
        break missingId;
      }

      id = R.id.metaInfoValue;
      TextView metaInfoValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (metaInfoValue == null) {
        break missingId;
      }

      // The cast expects a RelativeLayout root; any other root class throws ClassCastException
      // instead of the missing-ID exception.
      return new WayfindingFooterMetaInfoViewBinding((RelativeLayout) rootView, metaInfoTitle,
          metaInfoValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
