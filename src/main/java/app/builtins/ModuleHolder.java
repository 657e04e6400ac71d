/*
 * Carries one ModuleDescriptor in a final field so it can be passed around as a single object.
 */
package app.builtins;

import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor;

public final class ModuleHolder {

    public final ModuleDescriptor module;

    public ModuleHolder(ModuleDescriptor module) {
        this.module = module;
    }
}
