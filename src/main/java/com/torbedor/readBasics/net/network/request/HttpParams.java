/*
 * A mutable holder whose only state is one public map.
 */
package com.torbedor.readBasics.net.network.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of a request, in the order they were added.
 */
public class HttpParams {
    /**
     * A name put twice keeps its first position but takes the later value.
     */
    public final Map<String, String> paramMap = new LinkedHashMap<>();
}
