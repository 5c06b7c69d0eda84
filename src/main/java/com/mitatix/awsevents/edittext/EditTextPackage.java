/*
 * Registers one text-input view manager with React Native and no native modules. getModule returns
 * null for every name, and the module info map is always empty.
 */
package com.mitatix.awsevents.edittext;

import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditTextPackage extends TurboReactPackage {

  @Override
  public List createViewManagers(ReactApplicationContext reactContext) {
    List viewManagers = new ArrayList();
    viewManagers.add(new RCTEditTextManager());

    return viewManagers;
  }

  @Override
  public NativeModule getModule(String name, ReactApplicationContext reactContext) {
    return null;
  }

  @Override
  public ReactModuleInfoProvider getReactModuleInfoProvider() {
    // The provider builds a new empty map on each call, so it reports no modules for lookup.
    return () -> EditTextPackage.createModuleInfoMap();
  }

  private static Map createModuleInfoMap() {
    return new HashMap();
  }
}
