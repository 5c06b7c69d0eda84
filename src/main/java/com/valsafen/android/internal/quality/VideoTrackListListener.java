/*
 * Mirrors a bridge track list into a VideoTrackList. The constructor first copies every existing
 * bridge track, wrapped through VideoTrackAdapter, and only then registers itself for bridge
 * events, so later additions arrive through onAddTrack. Removals and changes are matched to the
 * held tracks by uid.
 */
package com.valsafen.android.internal.quality;

import com.valsafen.android.api.player.track.mediatrack.MediaTrack;
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality;
import com.valsafen.android.core.player.track.MediaTrackBridge;
import com.valsafen.android.core.player.track.MediaTrackListBridge;
import com.valsafen.android.internal.player.track.mediatrack.VideoTrackImpl;
import com.valsafen.android.internal.tracks.VideoTrackList;

public class VideoTrackListListener implements MediaTrackListBridge.EventsListener {

    private final MediaTrackListBridge videoTrackListBridge;
    private final VideoTrackList videoTrackList;

    public VideoTrackListListener(MediaTrackListBridge videoTrackListBridge, VideoTrackList videoTrackList) {
        this.videoTrackListBridge = videoTrackListBridge;
        this.videoTrackList = videoTrackList;

        // Existing tracks are copied before the listener is registered, so this loop is the only
        // way they reach the list.
        for(int i = 0; i < videoTrackListBridge.getLength(); ++i) {
            MediaTrackBridge videoTrackBridge = videoTrackListBridge.getItem(i);
            this.videoTrackList.addTrack(new VideoTrackAdapter(videoTrackBridge).getVideoTrack());
        }

        this.videoTrackListBridge.setEventsListener(this);
    }

    /**
     * Linear scan by uid that returns null when nothing matches; onRemoveTrack and
     * onTrackListChange pass that null on unchanged.
     */
    public final MediaTrack<VideoQuality> findTrackByUid(int uid) {
        for (MediaTrack<VideoQuality> mediaTrack : videoTrackList) {
            int currentId = mediaTrack.getUid();
            if (uid == currentId) {
                return mediaTrack;
            }
        }

        return null;
    }

    public VideoTrackList getVideoTrackList() {
        return videoTrackList;
    }

    @Override
    public void onAddTrack(MediaTrackBridge track) {
        VideoTrackImpl videoTrack = new VideoTrackAdapter(track).getVideoTrack();
        videoTrackList.addTrack(videoTrack);
    }

    @Override
    public void onRemoveTrack(MediaTrackBridge track) {
        MediaTrack<VideoQuality> videoTrack = findTrackByUid(track.getUid());
        videoTrackList.removeTrack(videoTrack);
    }

    @Override
    public void onTrackListChange(MediaTrackBridge track) {
        MediaTrack<VideoQuality> videoTrack = findTrackByUid(track.getUid());
        videoTrackList.trackListChange(videoTrack);
    }
}
