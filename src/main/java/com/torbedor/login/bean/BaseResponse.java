/*
 * Plain public fields with no accessors. code starts at -1, so an answer without a code field
 * never reads as 0.
 */
package com.torbedor.login.bean;

/**
 * Envelope of a server answer: {"code":0,"msg":"…","body":…}. Subclasses add the body they
 * expect. A missing code reads as -1, as in the other parsers of this app.
 */
public class BaseResponse {
    public int code = -1;
    public String msg;
}
