/*
 * Attaches one path string to a type; CLASS retention means it cannot be read through reflection
 * while the app runs.
 */
package com.torbedor.router.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The router path of the annotated page or provider, e.g. "/main/base/LoadPluginFragment".
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Route {
    String path();
}
