package app.model;

import java.util.ArrayList;

public interface Sink2 {

    void handle(h3.c_2 request);

    void dispatch(h3.e type, ArrayList items);

    /**
     * Interface fields are implicitly public static final, so this is one instance shared by all
     * users.
     */
    NoOpSink DEFAULT = new NoOpSink();
}
