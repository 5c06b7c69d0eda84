package com.mitatix.awsevents.edittext;

import android.content.Context;
import android.graphics.Rect;

import com.facebook.react.views.textinput.ReactEditText;

public class EditTextInput extends ReactEditText {

  public EditTextInput(Context context) {
    super(context);
  }

  @Override
  public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
    // requestFocusFromJS() runs only for forward or backward keyboard focus moves, before normal
    // focus handling.
    if (direction == FOCUS_FORWARD || direction == FOCUS_BACKWARD) {
      requestFocusFromJS();
    }

    return super.requestFocus(direction, previouslyFocusedRect);
  }
}
