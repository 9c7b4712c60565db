/*
 * A mutable holder pairing a parsed body with its typed flag.
 */
package com.torbedor.readBasics.net.network.response;

/**
 * A parsed answer: body, and typed 1 when it was parsed from JSON (0 when "{}" gave a default
 * object).
 */
public class NetResponse<T> {
    public T body;
    public int typed;
}
