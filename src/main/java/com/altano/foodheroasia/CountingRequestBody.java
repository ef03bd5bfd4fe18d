/*
 * Wraps another OkHttp request body so that upload progress can be followed. The wrapped body
 * writes through a sink that counts bytes, and after each write the sink reports the running total
 * and the full length.
 */
package com.altano.foodheroasia;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps a request body and reports how many of its bytes have been written, for upload progress.
 * The listener is called on OkHttp's writing thread.
 */
public class CountingRequestBody extends RequestBody {

    public interface Listener {
        void onRequestProgress(long bytesWritten, long contentLength);
    }

    protected final RequestBody mDelegate;
    protected final Listener mListener;

    public CountingRequestBody(RequestBody delegate, Listener listener) {
        mDelegate = delegate;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mDelegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mDelegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The length is read once, before writing starts; if the delegate reports -1 (unknown),
        // every progress call gets -1 as its total.
        final long contentLength = contentLength();
        BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
            private long mBytesWritten = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                // The count grows only after the write returns, so bytes from a failed write are
                // never reported.
                super.write(source, byteCount);
                mBytesWritten += byteCount;
                mListener.onRequestProgress(mBytesWritten, contentLength);
            }
        });
        mDelegate.writeTo(countingSink);
        // Okio.buffer holds bytes back. Without this flush, the tail of the body, and its last
        // progress call, would not reach the real sink.
        countingSink.flush();
    }
}
