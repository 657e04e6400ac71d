/*
 * Provides one shared KotlinBuiltIns instance, built in a static initializer with its own
 * LockBasedStorageManager, and answers the platform-dependent declaration filter query with that
 * filter's All instance.
 */
package app.builtins;

import kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns;
import kotlin.reflect.jvm.internal.impl.descriptors.deserialization.PlatformDependentDeclarationFilter;
import kotlin.reflect.jvm.internal.impl.storage.LockBasedStorageManager;

public final class FallbackBuiltIns extends KotlinBuiltIns {

    public FallbackBuiltIns(LockBasedStorageManager name) {
        super(name);
    }

    public static final FallbackBuiltIns INSTANCE;

    static {
        FallbackBuiltIns builtIns = new FallbackBuiltIns(new LockBasedStorageManager("FallbackBuiltIns"));
        // The built-ins module is created before INSTANCE is assigned, so any reader of INSTANCE
        // sees it ready.
        builtIns.createBuiltInsModule(true);
        INSTANCE = builtIns;
    }

    @Override
    public final PlatformDependentDeclarationFilter getPlatformDependentDeclarationFilter() {
        return PlatformDependentDeclarationFilter.All.INSTANCE;
    }
}
