package backends;

/** Stand-in for the Firebase datatransport BackendRegistry; it knows no backends. */
public class BackendLookup {

    public Object get(String name) {
        return null;
    }
}
