/*
 * Java-side proxy for player playback metrics, whose getters are all carried out by a JavaScript
 * implementation through the com.tns runtime. The constructor binds each new instance to the
 * runtime. Each getter then passes the JavaScript method name, the expected return class and an
 * empty argument array to callJSMethod, and casts the result. The two __super methods give access
 * to Object's own equals and hashCode.
 */
package com.valsafen.android.core.sbggen.player.metrics;

import com.tns.JavaScriptImplementation;
import com.tns.NativeScriptHashCodeProvider;

@JavaScriptImplementation(javaScriptFile = "./player.bundle.js")
public class MetricsBridge extends Object implements com.valsafen.android.core.player.metrics.MetricsBridge, NativeScriptHashCodeProvider {
	public MetricsBridge(){
		super();

		// Binding runs right after super() so the instance is registered before any getter
		// forwards a call through callJSMethod.
		com.tns.Runtime.initInstance(this);
	}

	public boolean equals__super(Object other){
		// Reaches Object.equals directly, so callers can get identity equality even when the
		// JavaScript side overrides equals.
		return super.equals(other);
	}

	public int hashCode__super(){
		return super.hashCode();
	}

	public com.valsafen.android.core.player.metrics.BufferedSegmentsBridge getBufferedSegments(){
		// Returns whatever object the JavaScript side produces, cast to BufferedSegmentsBridge.
		return (com.valsafen.android.core.player.metrics.BufferedSegmentsBridge) com.tns.Runtime.callJSMethod(this, "getBufferedSegments", com.valsafen.android.core.player.metrics.BufferedSegmentsBridge.class, new Object[0]);
	}

	public long getCorruptedVideoFrames(){
		Object[] args = new Object[0];
		// The runtime result is cast to long, which unboxes it, so a null result would not produce
		// a value here.
		return (long)com.tns.Runtime.callJSMethod(this, "getCorruptedVideoFrames", long.class, args);
	}

	public double getCurrentBandwidthEstimate(){
		Object[] args = new Object[0];
		return (double)com.tns.Runtime.callJSMethod(this, "getCurrentBandwidthEstimate", double.class, args);
	}

	public long getDroppedVideoFrames(){
		Object[] args = new Object[0];
		return (long)com.tns.Runtime.callJSMethod(this, "getDroppedVideoFrames", long.class, args);
	}

	public long getTotalBytesLoaded(){
		Object[] args = new Object[0];
		return (long)com.tns.Runtime.callJSMethod(this, "getTotalBytesLoaded", long.class, args);
	}

	public long getTotalVideoFrames(){
		Object[] args = new Object[0];
		return (long)com.tns.Runtime.callJSMethod(this, "getTotalVideoFrames", long.class, args);
	}

}
