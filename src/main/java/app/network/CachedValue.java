package app.network;

/**
 * Значение из дискового кэша. {@code fresh=false} — устаревшее, используется только как запасное после
 * сетевой ошибки; {@code negative} — сохранён пустой результат.
 */
public final class CachedValue {
    public final Object value;
    public final boolean fresh;
    public final boolean negative;

    /**
     * TvmazeClient.parseCached casts this value to String. For a negative entry the value is never
     * read.
     */
    public CachedValue(String value, boolean fresh, boolean negative) {
        this.fresh = fresh;
        this.negative = negative;
        this.value = value;
    }
}
