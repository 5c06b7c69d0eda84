/*
 * Maps the player's OMID friendly-obstruction purpose onto the IMA SDK enum. The three shared
 * values map one to one, and any other value becomes OTHER.
 */
package com.valsafen.android.internal.ads.ima

import com.google.ads.interactivemedia.v3.api.FriendlyObstructionPurpose
import com.valsafen.android.api.ads.OmidFriendlyObstructionPurpose

fun OmidFriendlyObstructionPurpose.toFriendlyObstructionPurpose(): FriendlyObstructionPurpose {
  return when (this) {
    OmidFriendlyObstructionPurpose.VIDEO_CONTROLS -> FriendlyObstructionPurpose.VIDEO_CONTROLS
    OmidFriendlyObstructionPurpose.CLOSE_AD -> FriendlyObstructionPurpose.CLOSE_AD
    OmidFriendlyObstructionPurpose.NOT_VISIBLE -> FriendlyObstructionPurpose.NOT_VISIBLE
    else -> FriendlyObstructionPurpose.OTHER
  }
}
