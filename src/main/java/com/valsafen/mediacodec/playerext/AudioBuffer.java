package com.valsafen.mediacodec.playerext;

/**
 * The audio output of the pipeline: frames written in and frames played so far.
 */
public interface AudioBuffer {
    long getPlaybackHeadPosition();

    long getAudioFramesIn();

    int getSampleRate();
}
