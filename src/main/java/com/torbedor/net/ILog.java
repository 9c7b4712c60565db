/*
 * Logging sink with one tagged method for information and one for errors.
 */
package com.torbedor.net;

public interface ILog {
    void I(String tag, String info);

    void E(String tag, String err);
}
