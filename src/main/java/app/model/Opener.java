package app.model;

import A3.Q_2;

/**
 * Single abstract method, so a lambda can implement it.
 */
public interface Opener {
    W3.x_2 open(Q_2 query, String playbackUrl,
                                  W3.B_2 onSuccess, W3.B_2 onError);
}
