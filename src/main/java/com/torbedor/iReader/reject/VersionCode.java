/*
 * A marker for types, methods, fields and constructors. CLASS retention keeps it in the class file
 * but not in what reflection sees at run time.
 */
package com.torbedor.iReader.reject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The version in which the annotated member was added, e.g. {@code @VersionCode(7320000)}.
 * A mark for readers of the code; nothing reads it at run time.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD, ElementType.CONSTRUCTOR})
public @interface VersionCode {
    int value();
}
