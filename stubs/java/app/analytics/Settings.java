package app.analytics;

/**
 * Stand-in for the Google Analytics for Firebase (gms-measurement) config flags that limit an
 * upload batch.
 */
public final class Settings {

    public static final Flag maxBytes = new Flag(65536);
    public static final Flag maxCount = new Flag(1000);

    private Settings() {
    }

    /** A config flag; get(null) gives its default. */
    public static final class Flag {
        private final Object value;

        Flag(Object value) {
            this.value = value;
        }

        public Object get(Object unused) {
            return value;
        }
    }
}
