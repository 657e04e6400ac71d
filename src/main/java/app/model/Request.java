package app.model;

import androidx.annotation.NonNull;

import h3.N_2;

public abstract class Request {

    @NonNull
    public final C3.g_2 options;
    @NonNull
    public final C3.f_2 config;
    @NonNull
    public final N_2 transport;

    public Request(@NonNull final C3.f_2 config, @NonNull final C3.g_2 options, @NonNull final N_2 transport) {
        this.options = options;
        this.config = config;
        this.transport = transport;
    }

    @NonNull
    public abstract F3.c_2 resolveKey();

    /**
     * Final, so every subclass prints as its simple class name, ": ", then resolveKey().
     * resolveKey is called anew each time.
     */
    @Override
    @NonNull
    public final String toString() {
        return getClass().getSimpleName() + ": " + resolveKey();
    }
}
