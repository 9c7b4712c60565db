package com.torbedor.iReader.cartoon.download;

import com.torbedor.iReader.cartoon.CartoonPaintHead;

import java.io.Serializable;

import q7.h_2;

/**
 * Serialization throws unless mHead and mHeader are null or serializable.
 */
public class CartoonHeadResult implements Serializable {
    public int mFeeType;

    public CartoonPaintHead mHead;

    public h_2.c_2 mHeader;

    /**
     * The header argument comes before head here.
     */
    public CartoonHeadResult(int feeType, h_2.c_2 header, CartoonPaintHead head) {
        this.mFeeType = feeType;
        this.mHead = head;
        this.mHeader = header;
    }
}
