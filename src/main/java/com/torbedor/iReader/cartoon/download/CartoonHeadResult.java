/*
 * Serializable value object that carries a fee type together with a chapter header and a paint
 * head, all set at once by its constructor.
 */
package com.torbedor.iReader.cartoon.download;

import com.torbedor.iReader.cartoon.CartoonPaintHead;

import java.io.Serializable;

import q7.ChapterHeaders;

/**
 * Serializing an instance fails unless any non-null head and header objects are themselves
 * serializable.
 */
public class CartoonHeadResult implements Serializable {
    public int mFeeType;

    public CartoonPaintHead mHead;

    public ChapterHeaders.Header mHeader;

    /**
     * Arguments are stored as given, nulls included; note the header comes before the head here.
     */
    public CartoonHeadResult(int feeType, ChapterHeaders.Header header, CartoonPaintHead head) {
        this.mFeeType = feeType;
        this.mHead = head;
        this.mHeader = header;
    }
}
