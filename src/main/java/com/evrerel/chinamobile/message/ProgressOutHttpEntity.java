/*
 * Wraps an HttpEntity so that, as the wrapped entity writes its body, every write is counted and
 * the running total is passed to the listener, on the thread doing the writing.
 */
package com.evrerel.chinamobile.message;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 上传时统计已写出的字节数，交给 ProgressListener
 */
public class ProgressOutHttpEntity extends HttpEntityWrapper {

    private final ProgressListener listener;

    public ProgressOutHttpEntity(HttpEntity entity, ProgressListener listener) {
        super(entity);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        wrappedEntity.writeTo(new FilterOutputStream(out) {
            // This is the running total for one writeTo call. A new stream is made on each call,
            // so writing the entity a second time counts from 0 again.
            private long transferred;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Forwarding the whole block in one call stops it going byte by byte through
                // write(int). For example, blocks of 4096 and then 100 bytes report 4096 and then
                // 4196.
                out.write(b, off, len);
                transferred += len;
                listener.transferred(transferred);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                transferred++;
                listener.transferred(transferred);
            }
        });
    }
}
