package com.torbedor.router.api;

/**
 * Declared by Router.navigation for a path that has no route.
 */
public class NoRouteFoundException extends RuntimeException {
}
