/*
 * Connects the CoreContentPlayer contract to the JavaScript player through the NativeScript
 * runtime. The constructor registers the instance with the runtime. Each method then packs its
 * arguments into an Object array, calls Runtime.callJSMethod with its own name and the class it
 * expects back, and casts the result. initJs, which is outside the interface, passes in the
 * configuration, view container, HTTP client and media controller factory. Events and results
 * travel the other way through the listener and Callback objects handed over as arguments.
 */
package com.valsafen.android.core.sbggen.player;

import com.tns.JavaScriptImplementation;
import com.tns.NativeScriptHashCodeProvider;

/**
 * Method bodies live in the named JavaScript file. Each method below forwards to it by method name
 * through the NativeScript runtime.
 */
@JavaScriptImplementation(javaScriptFile = "./player.bundle.js")
public class CoreContentPlayerBridge extends Object implements com.valsafen.android.core.player.CoreContentPlayer, NativeScriptHashCodeProvider {
	/**
	 * Runtime.initInstance ties this Java object to its JavaScript instance, and every
	 * callJSMethod on this object relies on that link, so the call runs in the constructor right
	 * after super().
	 */
	public CoreContentPlayerBridge(){
		super();
		com.tns.Runtime.initInstance(this);
	}

	/**
	 * Exposes Object's identity equals under its own name for NativeScriptHashCodeProvider;
	 * hashCode__super does the same for the identity hash code.
	 */
	public boolean equals__super(Object other){
		return super.equals(other);
	}

	public int hashCode__super(){
		return super.hashCode();
	}

	/**
	 * This is not a CoreContentPlayer method. It hands the JavaScript side the player
	 * configuration, the container whose width and height it can read, the HTTP client bridge and
	 * the media controller factory.
	 */
	public void initJs(com.valsafen.android.core.player.configuration.PlayerConfiguration configuration, com.valsafen.android.core.player.track.MediaPlayerContainer container, com.valsafen.android.core.jsenv.http.HttpClientBridge httpClient, com.valsafen.mediacodec.bridge.MediaControllerFactory mediaControllerFactory){
		com.tns.Runtime.callJSMethod(this, "initJs", void.class, new Object[] { configuration, container, httpClient, mediaControllerFactory });
	}

	/**
	 * Passes the listener object itself, whose methods then report events such as onTimeUpdate or
	 * onEnded.
	 */
	public void setEventsListener(com.valsafen.android.core.player.CoreContentPlayer.EventsListener listener){
		com.tns.Runtime.callJSMethod(this, "setEventsListener", void.class, new Object[] { listener });
	}

	/**
	 * Nothing comes back from the call itself. The result arrives through the callback, as a
	 * String on success or as an ErrorCode and message on failure.
	 */
	public void setSource(String source, String config, com.valsafen.android.core.player.Callback<String> callback){
		com.tns.Runtime.callJSMethod(this, "setSource", void.class, new Object[] { source, config, callback });
	}

	public void play(){
		com.tns.Runtime.callJSMethod(this, "play", void.class, new Object[0]);
	}

	public void pause(){
		com.tns.Runtime.callJSMethod(this, "pause", void.class, new Object[0]);
	}

	public void reset(com.valsafen.android.core.player.Callback<String> callback){
		com.tns.Runtime.callJSMethod(this, "reset", void.class, new Object[] { callback });
	}

	public void destroy(com.valsafen.android.core.player.Callback<String> callback){
		com.tns.Runtime.callJSMethod(this, "destroy", void.class, new Object[] { callback });
	}

	/**
	 * Casting the returned Object to a primitive unboxes it, as in every primitive getter here, so
	 * a null from the runtime raises NullPointerException at the cast.
	 */
	public boolean isPaused(){
		return (boolean) com.tns.Runtime.callJSMethod(this, "isPaused", boolean.class, new Object[0]);
	}

	public boolean isEnded(){
		return (boolean) com.tns.Runtime.callJSMethod(this, "isEnded", boolean.class, new Object[0]);
	}

	public boolean isSeeking(){
		return (boolean) com.tns.Runtime.callJSMethod(this, "isSeeking", boolean.class, new Object[0]);
	}

	public boolean isMuted(){
		return (boolean) com.tns.Runtime.callJSMethod(this, "isMuted", boolean.class, new Object[0]);
	}

	/**
	 * The primitive argument is autoboxed into the Object array, as is every primitive passed
	 * across.
	 */
	public void setMuted(boolean muted){
		com.tns.Runtime.callJSMethod(this, "setMuted", void.class, new Object[] { muted });
	}

	public double getCurrentTime(){
		return (double) com.tns.Runtime.callJSMethod(this, "getCurrentTime", double.class, new Object[0]);
	}

	public void setCurrentTime(double currentTime){
		com.tns.Runtime.callJSMethod(this, "setCurrentTime", void.class, new Object[] { currentTime });
	}

	/**
	 * Asks for Double.class and casts to Double, so unlike the double getters a null result comes
	 * back as null instead of failing to unbox.
	 */
	public Double getCurrentProgramDateTimeEpoch(){
		return (Double) com.tns.Runtime.callJSMethod(this, "getCurrentProgramDateTimeEpoch", Double.class, new Object[0]);
	}

	/**
	 * The long epoch goes across boxed as a Long.
	 */
	public void setCurrentProgramDateTimeEpoch(long epoch){
		com.tns.Runtime.callJSMethod(this, "setCurrentProgramDateTimeEpoch", void.class, new Object[] { epoch });
	}

	public double getDuration(){
		return (double) com.tns.Runtime.callJSMethod(this, "getDuration", double.class, new Object[0]);
	}

	public double getPlaybackRate(){
		return (double) com.tns.Runtime.callJSMethod(this, "getPlaybackRate", double.class, new Object[0]);
	}

	public void setPlaybackRate(double playbackRate){
		com.tns.Runtime.callJSMethod(this, "setPlaybackRate", void.class, new Object[] { playbackRate });
	}

	public double getVolume(){
		return (double) com.tns.Runtime.callJSMethod(this, "getVolume", double.class, new Object[0]);
	}

	public void setVolume(double volume){
		com.tns.Runtime.callJSMethod(this, "setVolume", void.class, new Object[] { volume });
	}

	public String getPreloadString(){
		return (String) com.tns.Runtime.callJSMethod(this, "getPreloadString", String.class, new Object[0]);
	}

	public void setPreloadString(String preload){
		com.tns.Runtime.callJSMethod(this, "setPreloadString", void.class, new Object[] { preload });
	}

	/**
	 * The ready state stays a number here, the same form in which onReadyStateChange reports it.
	 */
	public int getReadyStateNum(){
		return (int) com.tns.Runtime.callJSMethod(this, "getReadyStateNum", int.class, new Object[0]);
	}

	public int getVideoWidth(){
		return (int) com.tns.Runtime.callJSMethod(this, "getVideoWidth", int.class, new Object[0]);
	}

	public int getVideoHeight(){
		return (int) com.tns.Runtime.callJSMethod(this, "getVideoHeight", int.class, new Object[0]);
	}

	public void setSurface(android.view.Surface surface){
		com.tns.Runtime.callJSMethod(this, "setSurface", void.class, new Object[] { surface });
	}

	/**
	 * Methods that return objects pass the interface class as the expected return type, so the
	 * runtime can hand back an object implementing it, and the cast only narrows the static type.
	 * The three range getters use this package's TimeRanges.
	 */
	public com.valsafen.android.core.player.TimeRanges getBufferedBridge(){
		return (com.valsafen.android.core.player.TimeRanges) com.tns.Runtime.callJSMethod(this, "getBufferedBridge", com.valsafen.android.core.player.TimeRanges.class, new Object[0]);
	}

	public com.valsafen.android.core.player.TimeRanges getPlayedBridge(){
		return (com.valsafen.android.core.player.TimeRanges) com.tns.Runtime.callJSMethod(this, "getPlayedBridge", com.valsafen.android.core.player.TimeRanges.class, new Object[0]);
	}

	public com.valsafen.android.core.player.TimeRanges getSeekableBridge(){
		return (com.valsafen.android.core.player.TimeRanges) com.tns.Runtime.callJSMethod(this, "getSeekableBridge", com.valsafen.android.core.player.TimeRanges.class, new Object[0]);
	}

	public com.valsafen.android.core.player.track.texttrack.TextTrackListBridge getTextTrackListBridge(){
		return (com.valsafen.android.core.player.track.texttrack.TextTrackListBridge) com.tns.Runtime.callJSMethod(this, "getTextTrackListBridge", com.valsafen.android.core.player.track.texttrack.TextTrackListBridge.class, new Object[0]);
	}

	public com.valsafen.android.core.player.track.MediaTrackListBridge getAudioTrackListBridge(){
		return (com.valsafen.android.core.player.track.MediaTrackListBridge) com.tns.Runtime.callJSMethod(this, "getAudioTrackListBridge", com.valsafen.android.core.player.track.MediaTrackListBridge.class, new Object[0]);
	}

	public com.valsafen.android.core.player.track.MediaTrackListBridge getVideoTrackListBridge(){
		return (com.valsafen.android.core.player.track.MediaTrackListBridge) com.tns.Runtime.callJSMethod(this, "getVideoTrackListBridge", com.valsafen.android.core.player.track.MediaTrackListBridge.class, new Object[0]);
	}

	/**
	 * HespApi here, and LatencyManager in getLatencyManagerBridge, come from the api package
	 * rather than from a core bridge interface.
	 */
	public com.valsafen.android.api.hesp.HespApi getHespApi(){
		return (com.valsafen.android.api.hesp.HespApi) com.tns.Runtime.callJSMethod(this, "getHespApi", com.valsafen.android.api.hesp.HespApi.class, new Object[0]);
	}

	public com.valsafen.android.core.player.metrics.MetricsBridge getMetricsBridge(){
		return (com.valsafen.android.core.player.metrics.MetricsBridge) com.tns.Runtime.callJSMethod(this, "getMetricsBridge", com.valsafen.android.core.player.metrics.MetricsBridge.class, new Object[0]);
	}

	public com.valsafen.android.core.player.abr.AbrControllerBridge getAbrControllerBridge(){
		return (com.valsafen.android.core.player.abr.AbrControllerBridge) com.tns.Runtime.callJSMethod(this, "getAbrControllerBridge", com.valsafen.android.core.player.abr.AbrControllerBridge.class, new Object[0]);
	}

	public com.valsafen.android.api.latency.LatencyManager getLatencyManagerBridge(){
		return (com.valsafen.android.api.latency.LatencyManager) com.tns.Runtime.callJSMethod(this, "getLatencyManagerBridge", com.valsafen.android.api.latency.LatencyManager.class, new Object[0]);
	}
}
