/*
 * Header is an empty Serializable class, so it can travel inside serialized results.
 */
package q7;

import java.io.Serializable;

/**
 * Holder of the chapter header type that CartoonHeadResult carries ({@link Header}). Nothing in this
 * program reads a field of it.
 */
public class ChapterHeaders {

    public static class Header implements Serializable {
    }
}
