/*
 * Marks classes, constructors and methods that the native engine calls, so they are kept.
 */
package com.king.jnihelpers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface UsedByNativeCode
{
}
