/*
 * A plain data row: per book and screen mode, the initial and custom open types and the read type.
 */
package com.torbedor.utils.dao.catooon;

/**
 * How a cartoon book opens for one screen mode (a row of the openmode table).
 */
public class CartoonOpenType {
    public String mBookId;
    public int mInitialOpenType;
    public int mCustomOpenType;
    public int mReadType;
    /** 1 portrait, 2 landscape. */
    public int mScreenMode;
}
