package app.media;

import app.kino.util.W0_2;

import java.io.IOException;

/**
 * Stand-in for media3's MediaSourceEventListener under its shrunk name (b = downstream format
 * changed, c/d/j = media-period events, k = load error, o = completed, p = started, y = canceled).
 */
public interface y {
    void b(int windowIndex, s periodId, x_2 data);

    void c(int windowIndex, s periodId);

    void d(int windowIndex, s periodId);

    void j(int windowIndex, s periodId);

    void k(int windowIndex, s periodId, W0_2 info, x_2 data, IOException error, boolean wasCanceled);

    void o(int windowIndex, s periodId, W0_2 info, x_2 data);

    void p(int windowIndex, s periodId, W0_2 info, x_2 data);

    void y(int windowIndex, s periodId, W0_2 info, x_2 data);
}
