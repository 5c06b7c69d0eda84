/*
 * Every method that touches decoder, sink or track state holds the player's monitor, and the tick
 * and seek runnables take it on the player's HandlerThread, so decoding never overlaps a seek, a
 * surface change or a destroy. A sample that is due but not finished stays in pendingAudio or
 * pendingVideo and is retried on the next tick rather than taken again from its pool. Decoders are
 * made lazily when a sample's FormatResult differs from the last one, and the AudioTrack when the
 * audio decoder first reports its output format. play starts the tick loop; pause and destroy
 * remove it.
 */
package com.valsafen.mediacodec.playerext;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.Surface;

import com.valsafen.android.internal.drm.DrmControllerImpl;
import com.valsafen.android.internal.flow.LoggerImpl;
import com.valsafen.android.internal.mediacodec.CodecMethod;
import com.valsafen.android.internal.mediacodec.MediaCodecBlacklist;
import com.valsafen.android.internal.parser.FormatResult;
import com.valsafen.android.internal.sample.MediaSample;
import com.valsafen.android.internal.sample.SampleSink;
import com.valsafen.android.internal.sample.SampleSource;
import com.valsafen.mediacodec.util.SeekCallBack;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Plays the samples of one audio and one video buffer against the synchronizer's clock: while
 * playing, a tick on the player's thread moves the clock by the time passed (times the rate) and
 * takes from each buffer the samples that are due into a MediaCodec decoder of their format (made
 * again when the format changes): video frames go to the surface and set the video size, audio
 * goes on to the buffer's output and, decoded, to an AudioTrack. A format that no decoder takes is
 * played by the clock alone. A seek moves both buffers and the clock and flushes the decoders.
 */
public class AVPlayer {
    public static final String TAG = "AVPlayer";
    /**
     * Delay between ticks; the clock step is measured from elapsed time, not taken from this
     * value, so a late tick still moves the clock by the time really passed.
     */
    public static final long TICK_MS = 20L;

    public final AVSynchronizer synchronizer;
    public final DrmControllerImpl drmController;
    /**
     * Started in the constructor and quit in destroy; ticks and seeks all run on its looper.
     */
    public final HandlerThread thread = new HandlerThread("AVPlayer");
    public final Handler handler;
    public SampleSink audioSink;
    public SampleSink videoSink;
    /**
     * A sample taken from its pool but not yet finished, kept for the next tick; null means the
     * next sample comes from the pool.
     */
    public MediaSample pendingAudio;
    public MediaSample pendingVideo;
    /**
     * True when pendingAudio was already queued into the decoder but the sink's output refused it,
     * so the retry pushes it again without decoding it twice.
     */
    private boolean pendingAudioDecoded;
    public Surface surface;
    public boolean playing;
    public boolean muted;
    public double volume = 1.0;
    /**
     * Multiplies the clock step: 2.0 turns 20 ms of real time into 40000 µs of media time.
     */
    public double playbackRate = 1.0;
    public long lastTickMs;
    public MediaCodec videoCodec;
    public MediaCodec audioCodec;
    public FormatResult videoFormat;
    public FormatResult audioFormat;
    public AudioTrack audioTrack;
    /**
     * Reused by drain for every dequeued output buffer; its size is valid only until the next
     * dequeue.
     */
    public final MediaCodec.BufferInfo outputInfo = new MediaCodec.BufferInfo();

    public final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.elapsedRealtime();
            synchronized (AVPlayer.this) {
                if (!playing) {
                    return;
                }
                // Milliseconds become microseconds: 20 ms at rate 1.5 gives 30000 µs. The
                // synchronizer ignores the step below HAVE_FUTURE_DATA and clamps it to the
                // playable end.
                synchronizer.advance((long) ((now - lastTickMs) * 1000L * playbackRate));
                // Updated even when the synchronizer did not move, so a stall is not made up later
                // as one large jump.
                lastTickMs = now;
                renderDueSamples();
            }
            // Reposted outside the lock; a tick that found playing false returned above, which
            // ends the loop until play posts it again.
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
        // A sink is taken once; only destroy clears it.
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
        // One clock reading for both tracks, so audio and video are cut at the same time.
        long now = synchronizer.getCurrentTime();
        if (audioSink != null) {
            MediaSample sample = pendingAudio != null ? pendingAudio : audioSink.getBufferPool().takeSample();
            // Stops at an empty pool, at a sample whose pts is after the clock (it then waits in
            // pendingAudio), or when decode finds no free input buffer; a sample already decoded
            // skips decode.
            while (sample != null && sample.getPts() <= now && (pendingAudioDecoded || decode(sample, false))) {
                pendingAudioDecoded = true;
                // A refused push keeps the sample pending with the decoded flag set.
                if (audioSink.getBufferType().pushSample(sample) != SampleSource.RESULT_OK) {
                    break;
                }
                pendingAudioDecoded = false;
                sample = audioSink.getBufferPool().takeSample();
            }
            pendingAudio = sample;
        }
        if (videoSink != null) {
            MediaSample sample = pendingVideo != null ? pendingVideo : videoSink.getBufferPool().takeSample();
            // Video frames are only decoded and rendered, never pushed to the sink.
            while (sample != null && sample.getPts() <= now && decode(sample, true)) {
                // Read from each decoded frame's format, so a size change reaches the synchronizer
                // with the first frame of the new format.
                if (sample.getFormat() != null) {
                    MediaFormat format = sample.getFormat().format;
                    synchronizer.setVideoSize(format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT));
                }
                sample = videoSink.getBufferPool().takeSample();
            }
            pendingVideo = sample;
        }
    }

    /**
     * Queues the sample into the decoder of its format and renders what comes out.
     *
     * @return false when the decoder has no input buffer free, so the sample waits for the next tick
     */
    public final boolean decode(MediaSample sample, boolean video) {
        FormatResult format = sample.getFormat();
        // A sample without format or data counts as handled and is dropped, so it never holds up
        // the queue.
        if (format == null || sample.getBuffer() == null) {
            return true;
        }
        // Compared by reference: a new FormatResult object replaces the decoder even when its
        // content matches the old one.
        if (format != (video ? videoFormat : audioFormat)) {
            releaseCodec(video);
            MediaCodec codec = createCodec(format, video);
            if (video) {
                videoCodec = codec;
                videoFormat = format;
            } else {
                audioCodec = codec;
                audioFormat = format;
            }
        }
        MediaCodec codec = video ? videoCodec : audioCodec;
        // The format is remembered even when no decoder was made, so createCodec is not tried
        // again until the format changes; until then each sample returns true and is dropped.
        if (codec == null) {
            return true;
        }
        // Timeout 0 keeps the player thread from waiting.
        int index = codec.dequeueInputBuffer(0);
        if (index < 0) {
            // Draining frees output buffers so an input buffer may be free on the next tick.
            drain(codec, video);
            return false;
        }
        ByteBuffer input = codec.getInputBuffer(index);
        input.clear();
        // duplicate() leaves the sample's own buffer position where it was.
        input.put(sample.getBuffer().duplicate());
        // Sync samples are flagged as key frames.
        codec.queueInputBuffer(index, 0, sample.getLength(), sample.getPts(), sample.isSync() ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
        drain(codec, video);
        return true;
    }

    /**
     * @return the started decoder, or null when the device has none for the format
     */
    public final MediaCodec createCodec(FormatResult format, boolean video) {
        MediaCodec codec = null;
        try {
            codec = MediaCodec.createDecoderByType(format.format.getString(MediaFormat.KEY_MIME));
            // Only video is bound to the surface; with no surface the decoder outputs to buffers,
            // which drain releases without rendering.
            codec.configure(format.format, video ? surface : null, null, 0);
            codec.start();
            return codec;
        } catch (IOException | RuntimeException e) {
            // Releases a decoder that was made but failed to configure or start.
            if (codec != null) {
                codec.release();
            }
            LoggerImpl.logInfo(TAG, "No decoder for " + format.format + ": " + e);
            return null;
        }
    }

    public final void drain(MediaCodec codec, boolean video) {
        int index;
        // Loops until INFO_TRY_AGAIN_LATER; other negative codes, including a video format change,
        // match neither branch and are skipped.
        while ((index = codec.dequeueOutputBuffer(outputInfo, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && !video) {
                // The track is built from the decoder's reported output format, which gives the
                // PCM's sample rate and channel count.
                createAudioTrack(codec.getOutputFormat());
            } else if (index >= 0) {
                if (!video && audioTrack != null) {
                    ByteBuffer pcm = codec.getOutputBuffer(index);
                    // Blocks until the whole PCM block is written; audio output that arrives while
                    // no track exists is released unplayed.
                    audioTrack.write(pcm, outputInfo.size, AudioTrack.WRITE_BLOCKING);
                }
                // Renders only video with a surface.
                codec.releaseOutputBuffer(index, video && surface != null);
            }
        }
    }

    public final void createAudioTrack(MediaFormat format) {
        if (audioTrack != null) {
            audioTrack.release();
        }
        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        // Only one channel maps to mono; any other count, such as 6, gets the stereo mask.
        int channelMask = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        audioTrack = new AudioTrack.Builder()
                .setAudioFormat(new AudioFormat.Builder().setSampleRate(sampleRate).setChannelMask(channelMask)
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT).build())
                .setBufferSizeInBytes(AudioTrack.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT))
                .build();
        // A new track takes the current mute and volume and starts at once if playing, since play
        // only started the track that existed then.
        applyVolume();
        if (playing) {
            audioTrack.play();
        }
    }

    public final void applyVolume() {
        if (audioTrack != null) {
            // Muting writes 0 without touching volume, so unmuting restores it.
            audioTrack.setVolume(muted ? 0f : (float) volume);
        }
    }

    public final void releaseCodec(boolean video) {
        MediaCodec codec = video ? videoCodec : audioCodec;
        if (codec != null) {
            codec.release();
        }
        // Clearing the format too makes decode build a new decoder for the next sample of any
        // format.
        if (video) {
            videoCodec = null;
            videoFormat = null;
        } else {
            audioCodec = null;
            audioFormat = null;
        }
    }

    public synchronized void play() {
        if (!playing) {
            playing = true;
            // Start point for the first step, so time spent paused is not added to the clock.
            lastTickMs = SystemClock.elapsedRealtime();
            handler.post(tick);
            if (audioTrack != null) {
                audioTrack.play();
            }
        }
    }

    public synchronized void pause() {
        playing = false;
        // Drops a tick already queued; a tick running now sees playing false once it gets the
        // lock.
        handler.removeCallbacks(tick);
        if (audioTrack != null) {
            audioTrack.pause();
        }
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
        // Posted so it runs between ticks on the player thread, after any tick already queued.
        handler.post(() -> {
            synchronized (AVPlayer.this) {
                long target = timeUs;
                if (videoSink != null) {
                    // Unless exact, a non-negative position from the video pool becomes the clock
                    // target: a seek to 5000000 with the sync sample at 4000000 restarts at
                    // 4000000.
                    long position = videoSink.getBufferPool().seek(timeUs);
                    if (!exact && position >= 0) {
                        target = position;
                    }
                }
                if (audioSink != null) {
                    // Audio seeks to the requested time, not the video's sync position; when the
                    // clock starts earlier its first samples wait until their pts is due.
                    audioSink.getBufferPool().seek(timeUs);
                }
                // Samples held from before the seek belong to the old position.
                pendingAudio = null;
                pendingAudioDecoded = false;
                pendingVideo = null;
                // Flushing drops input queued and output pending for the old position.
                if (videoCodec != null) {
                    videoCodec.flush();
                }
                if (audioCodec != null) {
                    audioCodec.flush();
                }
                if (audioTrack != null) {
                    // Pause and flush drop PCM already written; play resumes the track only if
                    // playback is on.
                    audioTrack.pause();
                    audioTrack.flush();
                    if (playing) {
                        audioTrack.play();
                    }
                }
                synchronizer.seekTo(target);
                // Reset so the next tick does not count the seek's duration as played time.
                lastTickMs = SystemClock.elapsedRealtime();
            }
            // Called outside the lock, on the player thread.
            callBack.onSeekComplete();
        });
    }

    public synchronized void destroy() {
        playing = false;
        // Removes queued ticks and seeks before the thread quits.
        handler.removeCallbacksAndMessages(null);
        thread.quitSafely();
        releaseCodec(true);
        releaseCodec(false);
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
        audioSink = null;
        videoSink = null;
    }

    public synchronized boolean getMuted() {
        return muted;
    }

    public synchronized void setMuted(boolean muted) {
        this.muted = muted;
        applyVolume();
    }

    public synchronized double getVolume() {
        return volume;
    }

    public synchronized void setVolume(double volume) {
        this.volume = volume;
        applyVolume();
    }

    public synchronized double getPlaybackRate() {
        return playbackRate;
    }

    public synchronized void setPlaybackRate(double playbackRate) {
        // Used from the next tick's step; the AudioTrack's own rate is not changed.
        this.playbackRate = playbackRate;
    }

    public synchronized Surface getSurface() {
        return surface;
    }

    /**
     * A running video decoder moves to the new surface, or is made again with the next sample
     * where the device's codec cannot switch surfaces.
     */
    public synchronized void setSurface(Surface surface) {
        this.surface = surface;
        if (videoCodec != null) {
            // Decoders named in the blacklist for setOutputSurface are not switched in place.
            if (surface != null && !MediaCodecBlacklist.isBlacklisted(CodecMethod.setOutputSurface, videoCodec.getName())) {
                videoCodec.setOutputSurface(surface);
            } else {
                // Releasing clears videoFormat, so decode makes a new decoder configured with the
                // current surface at the next video sample.
                releaseCodec(true);
            }
        }
    }
}
