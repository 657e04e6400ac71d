/*
 * Lets a zip that needs both sides still emit when only one type is fetched.
 */
package functions;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import watch.kino.model.PagedResponse;

/**
 * Kind 4: an empty PagedResponse for the side of ISeeActivity's zip that is not requested.
 */
public final class ValueSupplier implements Callable<PagedResponse> {
    public final int kind;

    public ValueSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public PagedResponse call() {
        PagedResponse empty = new PagedResponse();
        // Items is set to an empty list rather than left null, so readers get a list of size 0;
        // each call builds a fresh object.
        empty.setItems(new ArrayList<>());
        return empty;
    }
}
