/*
 * Binds the opening-tag layout, whose root is a CardView holding one required TextView. Both
 * inflate overloads end in bind, which casts the root, looks up the text view and either returns a
 * populated instance or throws.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.brabevel.ui.R;

public final class PoiOpeningTagLayoutBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Same object as the root view; bind assigns it by cast, not by lookup.
   */
  @NonNull
  public final CardView poiDetailOpeningTagLayout;

  @NonNull
  public final TextView poiDetailOpeningTagTextView;

  private PoiOpeningTagLayoutBinding(@NonNull CardView rootView,
      @NonNull CardView poiDetailOpeningTagLayout,
      @NonNull TextView poiDetailOpeningTagTextView) {
    this.rootView = rootView;
    this.poiDetailOpeningTagLayout = poiDetailOpeningTagLayout;
    this.poiDetailOpeningTagTextView = poiDetailOpeningTagTextView;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PoiOpeningTagLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PoiOpeningTagLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.poi_opening_tag_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PoiOpeningTagLayoutBinding bind(@NonNull View rootView) {
    // The cast runs before the lookup, so a root of the wrong type fails with ClassCastException
    // even when the text view exists.
    CardView poiDetailOpeningTagLayout = (CardView) rootView;

    int id = R.id.poiDetailOpeningTagTextView;
    TextView poiDetailOpeningTagTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
    if (poiDetailOpeningTagTextView == null) {
      // With only one lookup no labelled block is needed; the id resolved here is always
      // poiDetailOpeningTagTextView.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new PoiOpeningTagLayoutBinding((CardView) rootView, poiDetailOpeningTagLayout,
        poiDetailOpeningTagTextView);
  }
}
