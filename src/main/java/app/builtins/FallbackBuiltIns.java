package app.builtins;

import filters.Filters;
import filters.PlatformDependentDeclarationFilter;
import platform.BuiltInsBase;
import storage.ClassName;

/**
 * Shared built-ins instance that filters no platform-dependent declarations.
 */
public final class FallbackBuiltIns extends BuiltInsBase {

    public FallbackBuiltIns(ClassName name) {
        super(name);
    }

    public static final FallbackBuiltIns INSTANCE;

    static {
        // initialize runs before INSTANCE is assigned, so the shared instance is never published
        // uninitialized.
        FallbackBuiltIns builtIns = new FallbackBuiltIns(new ClassName("FallbackBuiltIns"));
        builtIns.initialize(true);
        INSTANCE = builtIns;
    }

    @Override
    public final PlatformDependentDeclarationFilter getPlatformDependentDeclarationFilter() {
        return Filters.NONE;
    }
}
