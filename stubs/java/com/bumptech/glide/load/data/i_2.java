package com.bumptech.glide.load.data;

import android.os.ParcelFileDescriptor;

/**
 * Stand-in for Glide's InputStreamRewinder / ParcelFileDescriptorRewinder under a shrunk name:
 * n = the rewindable stream, e = rewind and return the descriptor.
 */
public class i_2 {
    public final Object n;
    private final ParcelFileDescriptor descriptor;

    public i_2(E.m_2 source, l.f_2 pool) {
        this.n = source;
        this.descriptor = null;
    }

    public i_2(ParcelFileDescriptor descriptor) {
        this.n = null;
        this.descriptor = descriptor;
    }

    public ParcelFileDescriptor e() {
        return descriptor;
    }
}
