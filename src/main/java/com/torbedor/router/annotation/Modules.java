/*
 * Holds several module names on a type; with CLASS retention it is kept in the class file but
 * cannot be read by reflection at run time.
 */
package com.torbedor.router.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Lists the modules whose route tables TorbedorRouterInit registers.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Modules {
    String[] value();
}
