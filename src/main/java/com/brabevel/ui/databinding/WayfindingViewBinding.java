/*
 * Binds the wayfinding layout to typed fields. inflate builds the view tree from the layout
 * resource, and bind finds the footer and floating header children under the root and wraps them,
 * with the root, in one object whose fields never change. Callers either inflate, which always
 * ends in bind, or call bind on a view they already hold.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.brabevel.ui.R;
import com.brabevel.ui.map.views.wayfinding.WayfindingFooterView;
import com.brabevel.ui.map.views.wayfinding.floating_wayfinding_header.FloatingWayfindingHeaderView;

import androidx.viewbinding.ViewBindings;

public final class WayfindingViewBinding {
  private final ConstraintLayout rootView;

  public final WayfindingFooterView wayfindingFooterView;

  public final FloatingWayfindingHeaderView wayfindingHeaderView;

  private WayfindingViewBinding(ConstraintLayout rootView,
      WayfindingFooterView wayfindingFooterView,
      FloatingWayfindingHeaderView wayfindingHeaderView) {
    this.rootView = rootView;
    this.wayfindingFooterView = wayfindingFooterView;
    this.wayfindingHeaderView = wayfindingHeaderView;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static WayfindingViewBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static WayfindingViewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false so the root still gets layout params that fit
    // it; the view is then added by hand, so passing true with a null parent fails at
    // parent.addView.
    View root = inflater.inflate(R.layout.wayfinding_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Children are looked up in a fixed order, footer then header. The root must be a
   * ConstraintLayout, or the cast in the constructor call throws.
   */
  public static WayfindingViewBinding bind(View rootView) {
    // A missing child view leaves the block with its id, which names it in the error.
    int id;
    missingId: {
      id = R.id.wayfinding_footer_view;
      WayfindingFooterView wayfindingFooterView = (WayfindingFooterView) ViewBindings.findChildViewById(rootView, id);
      if (wayfindingFooterView == null) {
        break missingId;
      }

      id = R.id.wayfindingHeaderView;
      FloatingWayfindingHeaderView wayfindingHeaderView = (FloatingWayfindingHeaderView) ViewBindings.findChildViewById(rootView, id);
      if (wayfindingHeaderView == null) {
        break missingId;
      }

      return new WayfindingViewBinding((ConstraintLayout) rootView, wayfindingFooterView,
          wayfindingHeaderView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
