package app.io;

import java.io.IOException;

/**
 * close() declares no IOException, so implementations must handle close failures themselves.
 */
public interface ByteSource {

	/**
	 * Reads up to <code>len</code> bytes of data into <code>buf</code>, starting at position <code>offset</code>.
	 * The number of bytes actually read is returned as an integer.
	 */
    int read(byte[] buf, int offset, int len) throws IOException;

    /**
     * Closes the source.
     */
    void close();
}
