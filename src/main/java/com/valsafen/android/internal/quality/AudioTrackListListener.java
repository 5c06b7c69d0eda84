/*
 * Mirrors a bridge track list into an AudioTrackList. The constructor first copies every existing
 * bridge track, wrapped through AudioTrackAdapter, and only then registers itself for bridge
 * events, so later additions arrive through onAddTrack. Removals and changes are matched to the
 * held tracks by uid.
 */
package com.valsafen.android.internal.quality;

import com.valsafen.android.api.player.track.mediatrack.MediaTrack;
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality;
import com.valsafen.android.core.player.track.MediaTrackBridge;
import com.valsafen.android.core.player.track.MediaTrackListBridge;
import com.valsafen.android.internal.player.track.mediatrack.AudioTrackImpl;
import com.valsafen.android.internal.tracks.AudioTrackList;

public class AudioTrackListListener implements MediaTrackListBridge.EventsListener {

    private final MediaTrackListBridge audioTrackListBridge;
    private final AudioTrackList audioTrackList;

    public AudioTrackListListener(MediaTrackListBridge audioTrackListBridge, AudioTrackList audioTrackList) {
        this.audioTrackListBridge = audioTrackListBridge;
        this.audioTrackList = audioTrackList;

        // Existing tracks are copied before the listener is registered, so this loop is the only
        // way they reach the list.
        for(int i = 0; i < audioTrackListBridge.getLength(); ++i) {
            MediaTrackBridge audioTrackBridge = audioTrackListBridge.getItem(i);
            this.audioTrackList.addTrack(new AudioTrackAdapter(audioTrackBridge).getAudioTrack());
        }

        this.audioTrackListBridge.setEventsListener(this);
    }

    /**
     * Linear scan by uid that returns null when nothing matches; onRemoveTrack and
     * onTrackListChange pass that null on unchanged.
     */
    public final MediaTrack<AudioQuality> findTrackByUid(int uid) {
        for (MediaTrack<AudioQuality> mediaTrack : audioTrackList) {
            int currentId = mediaTrack.getUid();
            if (uid == currentId) {
                return mediaTrack;
            }
        }

        return null;
    }

    public AudioTrackList getAudioTrackList() {
        return audioTrackList;
    }

    @Override
    public void onAddTrack(MediaTrackBridge track) {
        AudioTrackImpl audioTrack = new AudioTrackAdapter(track).getAudioTrack();
        audioTrackList.addTrack(audioTrack);
    }

    @Override
    public void onRemoveTrack(MediaTrackBridge track) {
        MediaTrack<AudioQuality> audioTrack = findTrackByUid(track.getUid());
        audioTrackList.removeTrack(audioTrack);
    }

    @Override
    public void onTrackListChange(MediaTrackBridge track) {
        MediaTrack<AudioQuality> audioTrack = findTrackByUid(track.getUid());
        audioTrackList.trackListChange(audioTrack);
    }
}
