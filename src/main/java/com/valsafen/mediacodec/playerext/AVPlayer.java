package com.valsafen.mediacodec.playerext;

import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.Surface;

import com.valsafen.android.internal.drm.DrmControllerImpl;
import com.valsafen.android.internal.sample.MediaSample;
import com.valsafen.android.internal.sample.SampleSink;
import com.valsafen.android.internal.sample.SampleSource;
import com.valsafen.mediacodec.util.SeekCallBack;

/**
 * Plays the samples of one audio and one video buffer against the synchronizer's clock: while
 * playing, a tick on the player's thread moves the clock by the time passed (times the rate) and
 * takes from each buffer the samples that are due; audio samples go on to the buffer's output,
 * video samples set the video size from their format. A seek moves both buffers and the clock.
 */
public class AVPlayer {
    public static final long TICK_MS = 20L;

    public final AVSynchronizer synchronizer;
    public final DrmControllerImpl drmController;
    public final HandlerThread thread = new HandlerThread("AVPlayer");
    public final Handler handler;
    public SampleSink audioSink;
    public SampleSink videoSink;
    public MediaSample pendingAudio;
    public MediaSample pendingVideo;
    public Surface surface;
    public boolean playing;
    public boolean muted;
    public double volume = 1.0;
    public double playbackRate = 1.0;
    public long lastTickMs;

    public final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.elapsedRealtime();
            synchronized (AVPlayer.this) {
                if (!playing) {
                    return;
                }
                synchronizer.advance((long) ((now - lastTickMs) * 1000L * playbackRate));
                lastTickMs = now;
                renderDueSamples();
            }
            handler.postDelayed(this, TICK_MS);
        }
    };

    public AVPlayer(AVSynchronizer synchronizer, DrmControllerImpl drmController) {
        this.synchronizer = synchronizer;
        this.drmController = drmController;
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * @return 0 when the buffer is taken, -1 when the player has an audio buffer already
     */
    public synchronized int createAudioPlayer(SampleSink sink) {
        if (audioSink != null) {
            return -1;
        }
        audioSink = sink;
        return 0;
    }

    public synchronized int createVideoPlayer(SampleSink sink) {
        if (videoSink != null) {
            return -1;
        }
        videoSink = sink;
        return 0;
    }

    public final synchronized void renderDueSamples() {
        long now = synchronizer.getCurrentTime();
        if (audioSink != null) {
            MediaSample sample = pendingAudio != null ? pendingAudio : audioSink.getBufferPool().takeSample();
            while (sample != null && sample.getPts() <= now
                    && audioSink.getBufferType().pushSample(sample) == SampleSource.RESULT_OK) {
                sample = audioSink.getBufferPool().takeSample();
            }
            pendingAudio = sample;
        }
        if (videoSink != null) {
            MediaSample sample = pendingVideo != null ? pendingVideo : videoSink.getBufferPool().takeSample();
            while (sample != null && sample.getPts() <= now) {
                if (sample.getFormat() != null) {
                    MediaFormat format = sample.getFormat().format;
                    synchronizer.setVideoSize(format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT));
                }
                sample = videoSink.getBufferPool().takeSample();
            }
            pendingVideo = sample;
        }
    }

    public synchronized void play() {
        if (!playing) {
            playing = true;
            lastTickMs = SystemClock.elapsedRealtime();
            handler.post(tick);
        }
    }

    public synchronized void pause() {
        playing = false;
        handler.removeCallbacks(tick);
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public long getCurrentTime() {
        return synchronizer.getCurrentTime();
    }

    /**
     * Moves both buffers to the time; unless exact, playback resumes at the video's sync sample
     * before it. The callback is told on the player's thread.
     */
    public void seek(final long timeUs, final SeekCallBack callBack, final boolean exact) {
        handler.post(() -> {
            synchronized (AVPlayer.this) {
                long target = timeUs;
                if (videoSink != null) {
                    long position = videoSink.getBufferPool().seek(timeUs);
                    if (!exact && position >= 0) {
                        target = position;
                    }
                }
                if (audioSink != null) {
                    audioSink.getBufferPool().seek(timeUs);
                }
                pendingAudio = null;
                pendingVideo = null;
                synchronizer.seekTo(target);
                lastTickMs = SystemClock.elapsedRealtime();
            }
            callBack.onSeekComplete();
        });
    }

    public synchronized void destroy() {
        playing = false;
        handler.removeCallbacksAndMessages(null);
        thread.quitSafely();
        audioSink = null;
        videoSink = null;
    }

    public synchronized boolean getMuted() {
        return muted;
    }

    public synchronized void setMuted(boolean muted) {
        this.muted = muted;
    }

    public synchronized double getVolume() {
        return volume;
    }

    public synchronized void setVolume(double volume) {
        this.volume = volume;
    }

    public synchronized double getPlaybackRate() {
        return playbackRate;
    }

    public synchronized void setPlaybackRate(double playbackRate) {
        this.playbackRate = playbackRate;
    }

    public synchronized Surface getSurface() {
        return surface;
    }

    public synchronized void setSurface(Surface surface) {
        this.surface = surface;
    }
}
