/*
 * Test helper that installs Fresco with image bytes held on the Java heap instead of native
 * memory. install shuts down any existing Fresco pipeline, then builds a new one with an OkHttp
 * fetcher, a 40 MB disk cache and a pool factory whose only override is the byte-buffer factory
 * BUFFERS. BUFFERS produces HeapBuffer, a byte array wrapper, either directly or through
 * HeapOutputStream, which collects writes in a ByteArrayOutputStream and wraps a copy of them on
 * toByteBuffer.
 */
package com.brinedor.keyboard.emoji.testing;

import android.content.Context;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.util.ByteConstants;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.memory.PoolConfig;
import com.facebook.imagepipeline.memory.PoolFactory;
import com.facebook.imagepipeline.memory.PooledByteBuffer;
import com.facebook.imagepipeline.memory.PooledByteBufferFactory;
import com.facebook.imagepipeline.memory.PooledByteBufferOutputStream;
import com.squareup.okhttp.OkHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Host side: Fresco keeps fetched bytes in native memory chunks (library "memchunk"), which only
 * an Android device has. This sets Fresco up as FrescoConfig does (OkHttp fetcher, the file-based
 * disk cache brinedor_cache of 40 MB) but with byte buffers on the Java heap.
 */
public final class HeapFresco {
    private HeapFresco() {
    }

    public static void install(Context context) {
        // Shutting down first means each call replaces whatever pipeline an earlier test or the
        // app had set up.
        Fresco.shutDown();
        // Only the byte-buffer factory is replaced; every other pool comes from the default
        // PoolConfig.
        PoolFactory pools = new PoolFactory(PoolConfig.newBuilder().build()) {
            @Override
            public PooledByteBufferFactory getPooledByteBufferFactory() {
                return BUFFERS;
            }
        };
        Fresco.initialize(context, OkHttpImagePipelineConfigFactory.newBuilder(context, new OkHttpClient())
                .setPoolFactory(pools)
                .setMainDiskCacheConfig(DiskCacheConfig.newBuilder(context).setBaseDirectoryPath(context.getCacheDir())
                        .setBaseDirectoryName("brinedor_cache").setMaxCacheSize(40 * ByteConstants.MB).build())
                .build());
    }

    /**
     * Fixed-size buffer over a byte array; it is closed when the array reference has been dropped.
     */
    private static final class HeapBuffer implements PooledByteBuffer {
        private byte[] bytes;

        HeapBuffer(byte[] bytes) {
            this.bytes = bytes;
        }

        @Override
        public int size() {
            return bytes.length;
        }

        @Override
        public byte read(int offset) {
            return bytes[offset];
        }

        @Override
        public void read(int offset, byte[] buffer, int bufferOffset, int length) {
            // Copies length bytes starting at offset into the caller's array; out-of-range
            // arguments throw from System.arraycopy.
            System.arraycopy(bytes, offset, buffer, bufferOffset, length);
        }

        @Override
        public long getNativePtr() {
            // No native memory backs this buffer, so there is no pointer to return.
            throw new UnsupportedOperationException("heap buffer");
        }

        @Override
        public void close() {
            // Closing drops the array so isClosed can report it and the bytes can be garbage
            // collected.
            bytes = null;
        }

        @Override
        public boolean isClosed() {
            return bytes == null;
        }
    }

    private static final class HeapOutputStream extends PooledByteBufferOutputStream {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        @Override
        public void write(int b) {
            bytes.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            bytes.write(b, off, len);
        }

        @Override
        public PooledByteBuffer toByteBuffer() {
            // toByteArray copies, so later writes to the stream do not change a buffer already
            // returned.
            return new HeapBuffer(bytes.toByteArray());
        }

        @Override
        public int size() {
            return bytes.size();
        }
    }

    /**
     * Heap-backed factory that install hands to Fresco through the pool factory.
     */
    private static final PooledByteBufferFactory BUFFERS = new PooledByteBufferFactory() {
        @Override
        public PooledByteBuffer newByteBuffer(int size) {
            // A new array of the requested size starts zero-filled.
            return new HeapBuffer(new byte[size]);
        }

        @Override
        public PooledByteBuffer newByteBuffer(InputStream in) throws IOException {
            HeapOutputStream out = new HeapOutputStream();
            byte[] buffer = new byte[8192];
            // Reads 8 KB at a time until the stream reports -1, growing the output as needed; an
            // empty stream gives a buffer of size 0.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteBuffer();
        }

        @Override
        public PooledByteBuffer newByteBuffer(byte[] bytes) {
            // The caller's array is cloned so later changes to it do not affect the buffer.
            return new HeapBuffer(bytes.clone());
        }

        @Override
        public PooledByteBuffer newByteBuffer(InputStream in, int expectedSize) throws IOException {
            // The expected size is only a hint; reading to the end of the stream gives the true
            // length.
            return newByteBuffer(in);
        }

        @Override
        public PooledByteBufferOutputStream newOutputStream() {
            return new HeapOutputStream();
        }

        @Override
        public PooledByteBufferOutputStream newOutputStream(int expectedSize) {
            // The expected size is ignored here as well, because the ByteArrayOutputStream grows
            // on demand.
            return new HeapOutputStream();
        }
    };
}
