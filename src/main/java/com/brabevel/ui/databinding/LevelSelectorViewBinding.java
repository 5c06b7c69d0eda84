/*
 * Binds the level_selector_view layout, whose views are inflated directly into a parent the caller
 * supplies, to typed fields for its LevelView and RecyclerView. inflate adds the layout's children
 * to parent and then binds parent itself as the root. When inflate is used, getRoot therefore
 * returns the caller's own container.
 */
package com.brabevel.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brabevel.ui.R;
import com.brabevel.ui.map.views.level_selector.LevelView;

import androidx.viewbinding.ViewBindings;

/**
 * A view binding class for the R.layout.level_selector_view layout file
 */
@SuppressWarnings("all")
public final class LevelSelectorViewBinding {
  /**
   * When the binding is built by inflate, this is the parent passed in, not a view created by the
   * layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final LevelView levelSelectorLevelView;

  @NonNull
  public final RecyclerView levelSelectorRecyclerView;

  private LevelSelectorViewBinding(@NonNull View rootView, @NonNull LevelView levelSelectorLevelView,
      @NonNull RecyclerView levelSelectorRecyclerView) {
    this.rootView = rootView;
    this.levelSelectorLevelView = levelSelectorLevelView;
    this.levelSelectorRecyclerView = levelSelectorRecyclerView;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LevelSelectorViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // parent is required because the layout's views are attached straight into it. A null parent
    // fails here with the message parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent. Binding parent afterwards is
    // what lets findChildViewById reach them.
    inflater.inflate(R.layout.level_selector_view, parent);
    return bind(parent);
  }

  @NonNull
  public static LevelSelectorViewBinding bind(@NonNull View rootView) {
    int id;
    // If either lookup finds nothing, control breaks out with id still holding that view's ID, and
    // the throw below names it.
    missingId: {
      id = R.id.levelSelectorLevelView;
      LevelView levelSelectorLevelView = ViewBindings.findChildViewById(rootView,  id);
      if (levelSelectorLevelView == null) {
        break missingId;
      }

      id = R.id.levelSelectorRecyclerView;
      RecyclerView levelSelectorRecyclerView = ViewBindings.findChildViewById(rootView,  id);
      if (levelSelectorRecyclerView == null) {
        break missingId;
      }

      return new LevelSelectorViewBinding(rootView, levelSelectorLevelView,
          levelSelectorRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
