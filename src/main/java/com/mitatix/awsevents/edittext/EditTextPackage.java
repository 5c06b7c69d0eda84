package com.mitatix.awsevents.edittext;

import com.facebook.react.T_2;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditTextPackage extends T_2 {

  /**
   * Contributes the single-line text input view manager only.
   */
  @Override
  public List createViewManagers(ReactApplicationContext reactContext) {
    List viewManagers = new ArrayList();
    viewManagers.add(new RCTEditTextManager());

    return viewManagers;
  }

  @Override
  public NativeModule getModule(String name, ReactApplicationContext reactContext) {
    // This package supplies no native modules. Every name returns null, and the module info map is
    // empty.
    return null;
  }

  @Override
  public i4.a_2 getReactModuleInfoProvider() {
    return () -> EditTextPackage.createModuleInfoMap();
  }

  private static Map createModuleInfoMap() {
    return new HashMap();
  }
}
