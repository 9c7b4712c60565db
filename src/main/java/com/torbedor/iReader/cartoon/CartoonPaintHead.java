package com.torbedor.iReader.cartoon;

import java.io.Serializable;

/**
 * Header of one cartoon chapter ("paint"), as CartoonHeadResult carries it (its file lies at
 * PATH.getCartoonPaintHeadPath). Nothing in this program reads a field of it.
 */
public class CartoonPaintHead implements Serializable {
}
