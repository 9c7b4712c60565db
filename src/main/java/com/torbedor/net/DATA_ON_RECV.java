/*
 * Carries the two counters of a bytes-received event: the response length the server announced,
 * and the byte count since the previous progress event.
 */
package com.torbedor.net;

/**
 * Payload of event 4: the length the server announced for this response and the bytes received
 * since the last event 8.
 */
public class DATA_ON_RECV {
    public int contentLength;
    public int recvLength;

    public DATA_ON_RECV(int contentLength, int recvLength) {
        this.contentLength = contentLength;
        this.recvLength = recvLength;
    }
}
