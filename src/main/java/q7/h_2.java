package q7;

import java.io.Serializable;

/**
 * Holder of the chapter header type that CartoonHeadResult carries ({@link c_2}). Nothing in this
 * program reads a field of it.
 */
public class h_2 {

    public static class c_2 implements Serializable {
    }
}
