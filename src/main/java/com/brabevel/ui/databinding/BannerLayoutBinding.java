/*
 * Holds the child views of the banner_layout resource so callers reach them through typed fields
 * instead of repeated lookups. Both inflate overloads end in bind, which finds nine children by id
 * under the root, casts each to its expected widget type and builds the binding. If any child is
 * absent, bind throws a NullPointerException naming the missing resource. The root must be a
 * CardView, and it is stored twice, as rootView and as bannerView.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.brabevel.ui.R;
import com.brabevel.ui.map.views.helper_views.PTRLoader;

import androidx.viewbinding.ViewBindings;

public final class BannerLayoutBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView bannerAppDescription;

  @NonNull
  public final TextView bannerAppName;

  @NonNull
  public final TextView bannerHeader;

  @NonNull
  public final View bannerHeaderSeparator;

  @NonNull
  public final CardView bannerIconContainer;

  @NonNull
  public final PTRLoader bannerIconLoader;

  @NonNull
  public final ImageView bannerImage;

  @NonNull
  public final CardView bannerInstallBtn;

  @NonNull
  public final TextView bannerInstallText;

  @NonNull
  public final CardView bannerView;

  private BannerLayoutBinding(@NonNull CardView rootView, @NonNull TextView bannerAppDescription,
      @NonNull TextView bannerAppName, @NonNull TextView bannerHeader,
      @NonNull View bannerHeaderSeparator, @NonNull CardView bannerIconContainer,
      @NonNull PTRLoader bannerIconLoader, @NonNull ImageView bannerImage,
      @NonNull CardView bannerInstallBtn, @NonNull TextView bannerInstallText,
      @NonNull CardView bannerView) {
    this.rootView = rootView;
    this.bannerAppDescription = bannerAppDescription;
    this.bannerAppName = bannerAppName;
    this.bannerHeader = bannerHeader;
    this.bannerHeaderSeparator = bannerHeaderSeparator;
    this.bannerIconContainer = bannerIconContainer;
    this.bannerIconLoader = bannerIconLoader;
    this.bannerImage = bannerImage;
    this.bannerInstallBtn = bannerInstallBtn;
    this.bannerInstallText = bannerInstallText;
    this.bannerView = bannerView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static BannerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BannerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater; here the parent only supplies layout params,
    // and attaching is done by addView below, so a true flag requires a non-null parent.
    View root = inflater.inflate(R.layout.banner_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BannerLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id in id; a null result breaks out of this block, so the code
    // after it reports the id of the first missing view and the later lookups are skipped.
    missingId: {
      id = R.id.banner_app_description;
      TextView bannerAppDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (bannerAppDescription == null) {
        break missingId;
      }

      id = R.id.banner_app_name;
      TextView bannerAppName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (bannerAppName == null) {
        break missingId;
      }

      id = R.id.banner_header;
      TextView bannerHeader = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (bannerHeader == null) {
        break missingId;
      }

      id = R.id.bannerHeaderSeparator;
      View bannerHeaderSeparator = ViewBindings.findChildViewById(rootView, id);
      if (bannerHeaderSeparator == null) {
        break missingId;
      }

      id = R.id.bannerIconContainer;
      CardView bannerIconContainer = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (bannerIconContainer == null) {
        break missingId;
      }

      id = R.id.bannerIconLoader;
      // A view of another type under this id fails the cast with ClassCastException rather than
      // raising the missing-view error.
      PTRLoader bannerIconLoader = (PTRLoader) ViewBindings.findChildViewById(rootView, id);
      if (bannerIconLoader == null) {
        break missingId;
      }

      id = R.id.banner_image;
      ImageView bannerImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (bannerImage == null) {
        break missingId;
      }

      id = R.id.banner_install_btn;
      CardView bannerInstallBtn = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (bannerInstallBtn == null) {
        break missingId;
      }

      id = R.id.bannerInstallText;
      TextView bannerInstallText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (bannerInstallText == null) {
        break missingId;
      }

      // The root view doubles as bannerView, so this field and getRoot() return the same CardView.
      CardView bannerView = (CardView) rootView;

      return new BannerLayoutBinding((CardView) rootView, bannerAppDescription, bannerAppName,
          bannerHeader, bannerHeaderSeparator, bannerIconContainer, bannerIconLoader, bannerImage,
          bannerInstallBtn, bannerInstallText, bannerView);
    }
    // Turns the numeric id into its full resource name, in package:type/entry form, for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
