/*
 * Marks a type with one module name; CLASS retention keeps it in the class file but does not make
 * it readable by reflection at run time.
 */
package com.torbedor.router.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the module whose route table (TorbedorRouterMapping_<value>) holds the annotated class's
 * routes.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Module {
    String value();
}
