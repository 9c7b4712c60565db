package com.torbedor.router.api;

/**
 * Marker for the services that route tables register with Router.addProvider. Router.getProvider
 * creates them with their no-argument constructor.
 */
public interface IProvider {
}
