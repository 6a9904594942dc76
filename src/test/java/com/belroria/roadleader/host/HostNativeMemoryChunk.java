/*
 * Shadows Fresco's NativeMemoryChunk with Java byte arrays kept in a static map. Each allocation
 * gets an address whose high 32 bits are a counter and whose low 32 bits are zero. Every copy or
 * read splits the address it is given into that chunk key and an offset into the array.
 */
package com.belroria.roadleader.host;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the part of Fresco's native library (libimagepipeline.so) that keeps fetched
 * pictures' bytes outside the Java heap (NativeMemoryChunk). The APK carries that library for a
 * phone's CPU, and the phone loads it; this host loads no Android library (without it the fetch
 * ends in an UnsatisfiedLinkError and the picture never comes), so it keeps that memory itself:
 * each chunk a byte array at an address of its own.
 */
@Implements(NativeMemoryChunk.class)
public class HostNativeMemoryChunk {

    private static final Map<Long, byte[]> memory = new ConcurrentHashMap<>();
    private static final AtomicLong chunks = new AtomicLong();

    /**
     * Replacing the static initializer keeps the class from loading its native library.
     */
    @Implementation
    protected static void __staticInitializer__() {
        // the library is the host's own, below: nothing to load
    }

    @Implementation
    protected static long nativeAllocate(int size) {
        // The first chunk is at 1 << 32 = 0x100000000 and the second at 0x200000000, so offsets
        // within a chunk never reach the next one.
        long address = chunks.incrementAndGet() << 32;
        memory.put(address, new byte[size]);
        return address;
    }

    @Implementation
    protected static void nativeFree(long address) {
        memory.remove(address);
    }

    @Implementation
    protected static void nativeCopyToByteArray(long from, byte[] to, int offset, int count) {
        // The cast to int keeps the low half as the offset: from = 0x200000005 reads chunk
        // 0x200000000 starting at index 5.
        System.arraycopy(chunk(from), (int) from, to, offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long to, byte[] from, int offset, int count) {
        System.arraycopy(from, offset, chunk(to), (int) to, count);
    }

    @Implementation
    protected static void nativeMemcpy(long to, long from, int count) {
        System.arraycopy(chunk(from), (int) from, chunk(to), (int) to, count);
    }

    @Implementation
    protected static byte nativeReadByte(long from) {
        return chunk(from)[(int) from];
    }

    /** The chunk an address lies in: its high half names the chunk, its low half the offset. */
    private static byte[] chunk(long address) {
        return memory.get(address & 0xFFFFFFFF00000000L);
    }
}
