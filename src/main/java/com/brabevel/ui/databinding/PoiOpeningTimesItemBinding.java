/*
 * Binds one opening-times row layout, a ConstraintLayout root holding two required TextViews. Both
 * inflate overloads finish in bind, which looks the two views up in order and returns an instance
 * only when both are present, otherwise throwing with the missing view's resource name.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.brabevel.ui.R;

public final class PoiOpeningTimesItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView poiOpeningTimeDayText;

  @NonNull
  public final TextView poiOpeningTimesValueText;

  private PoiOpeningTimesItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView poiOpeningTimeDayText, @NonNull TextView poiOpeningTimesValueText) {
    this.rootView = rootView;
    this.poiOpeningTimeDayText = poiOpeningTimeDayText;
    this.poiOpeningTimesValueText = poiOpeningTimesValueText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PoiOpeningTimesItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PoiOpeningTimesItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by addView afterwards rather than by the inflater, so the view
    // handed to bind is always this row's root, not the parent.
    View root = inflater.inflate(R.layout.poi_opening_times_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PoiOpeningTimesItemBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported when that view is missing.
    int id;
    // If the day text is missing, the block is left before the value text is checked, so only the
    // first missing id is reported.
    missingId: {
      id = R.id.poiOpeningTimeDayText;
      TextView poiOpeningTimeDayText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (poiOpeningTimeDayText == null) {
        break missingId;
      }

      id = R.id.poiOpeningTimesValueText;
      TextView poiOpeningTimesValueText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (poiOpeningTimesValueText == null) {
        break missingId;
      }

      // The root cast happens only after both lookups succeed, so a missing view is reported
      // before any ClassCastException.
      return new PoiOpeningTimesItemBinding((ConstraintLayout) rootView, poiOpeningTimeDayText,
          poiOpeningTimesValueText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
