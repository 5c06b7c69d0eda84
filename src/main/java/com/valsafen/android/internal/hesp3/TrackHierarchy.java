/*
 * Sets parent back-references across a presentation's tracks: each track gets the given
 * presentation as its parent, and each quality of a track gets that track.
 */
package com.valsafen.android.internal.hesp3;

import com.valsafen.android.internal.hesp.Quality;
import com.valsafen.android.internal.hesp.Track;

import java.util.List;

public final class TrackHierarchy {

  public static final void linkParents(List<? extends Track> tracks, HespPresentation presentation) {
    for (Track representation : tracks) {
      representation.setParent(presentation);

      for (Quality state : representation.getQualities()) {
        state.setParent(representation);
      }
    }
  }
}
