package app.builtins;

import collections.Collections;
import collections.Types;
import declarations.Annotations;
import declarations.Visibilities;
import descriptors.ClassDescriptor;
import descriptors.SimpleFunctionDescriptor;
import modules.ModuleFinder;
import names.Name;
import scopes.FunctionsBase;
import storage.ClassName;

import java.util.List;

/*
 * Member scope that supplies a synthetic "clone" function for its owner class.
 */
public final class CloneFunctions extends FunctionsBase {

    public static final Name cloneName = Name.identifier("clone");

    public CloneFunctions(ClassName packageFqName, ClassDescriptor cloneable) {
        super(packageFqName, cloneable);
    }

    /*
     * Creates the single member function "clone" of the owner class.
     */
    @Override
    public final List getFunctions() {
        // A new function is built on every call, and the returned list always holds exactly this
        // one element.
        SimpleFunctionDescriptor clone = SimpleFunctionDescriptor.create(owner, cloneName, 1, Annotations.EMPTY);
        // The return type is the owner's default type, so clone yields the owner class itself, and
        // it is public.
        clone.initialize(null, owner.getDefaultType(), Types.INSTANCE, Types.INSTANCE, Types.INSTANCE, ModuleFinder.moduleOf(owner).getModule(), 3, Visibilities.PUBLIC);
        return Collections.listOf(clone);
    }
}
