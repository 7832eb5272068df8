/* Stand-in for xUtils 2's ResponseStream (not served here): the body of a sendSync answer. */
package com.lidroid.xutils.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * Hands every read and close straight to the wrapped base stream.
 */
public class ResponseStream extends InputStream {
    private final InputStream baseStream;

    public ResponseStream(InputStream baseStream) {
        this.baseStream = baseStream;
    }

    public InputStream getBaseStream() {
        return baseStream;
    }

    @Override
    public int read() throws IOException {
        return baseStream.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return baseStream.read(b, off, len);
    }

    @Override
    public void close() throws IOException {
        baseStream.close();
    }
}
