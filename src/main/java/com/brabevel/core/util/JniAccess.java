package com.brabevel.core.util;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a member the native library reaches through JNI, naming the native method and source that do.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface JniAccess {
    String[] method() default {};

    String[] source() default {};
}
