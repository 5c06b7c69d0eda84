/*
 * Creates text inputs as EditTextInput views that are limited to one line and show a "done" return
 * key.
 */
package com.mitatix.awsevents.edittext;

import android.text.InputType;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.views.textinput.ReactEditText;
import com.facebook.react.views.textinput.ReactTextInputManager;

class RCTEditTextManager extends ReactTextInputManager {

  @Override
  public ReactEditText createViewInstance(ThemedReactContext context) {
    EditTextInput editText = new EditTextInput(context);
    // Clearing the multi-line flag leaves every other input-type bit unchanged. The return key
    // then shows "done" instead of inserting a newline.
    editText.setInputType(editText.getInputType() & (~InputType.TYPE_TEXT_FLAG_MULTI_LINE));
    editText.setReturnKeyType("done");
    return editText;
  }
}
