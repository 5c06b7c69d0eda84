package com.valsafen.android.core.sbggen.player.drm;

import com.tns.JavaScriptImplementation;
import com.tns.NativeScriptHashCodeProvider;

/**
 * Method bodies live in the named JavaScript file. Each method below forwards to it by method name
 * through the NativeScript runtime.
 */
@JavaScriptImplementation(javaScriptFile = "./player.bundle.js")
public class NativeScriptContentProtectionBridge extends Object implements com.valsafen.android.core.player.drm.ContentProtectionIntegrationBridge, NativeScriptHashCodeProvider {
	public NativeScriptContentProtectionBridge(){
		super();
		com.tns.Runtime.initInstance(this);
	}

	public boolean equals__super(Object other){
		return super.equals(other);
	}

	public int hashCode__super(){
		return super.hashCode();
	}

	public void registerContentProtectionIntegration(String integrationId, String keySystem){
		com.tns.Runtime.callJSMethod(this, "registerContentProtectionIntegration", void.class, new Object[] { integrationId, keySystem });
	}

}
