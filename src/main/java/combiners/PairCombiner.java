/*
 * Zips two paged replies into an android.util.Pair, with the movies first and the serials second.
 * kind is stored, but apply ignores it.
 */
package combiners;

import android.util.Pair;

import io.reactivex.functions.BiFunction;
import watch.kino.model.PagedResponse;

/**
 * Kind 16: pairs the movies and serials replies of ISeeActivity's zip into one result.
 */
public final class PairCombiner implements BiFunction<PagedResponse, PagedResponse, Pair<PagedResponse, PagedResponse>> {
    public final int kind;

    public PairCombiner(int kind) {
        this.kind = kind;
    }

    @Override
    public Pair<PagedResponse, PagedResponse> apply(PagedResponse movies, PagedResponse serials) {
        return new Pair<>(movies, serials);
    }
}
