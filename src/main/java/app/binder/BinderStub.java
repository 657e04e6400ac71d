/*
 * A final BinderBase subclass that adds no members of its own.
 */
package app.binder;

import app.ipc.BinderBase;

public final class BinderStub extends BinderBase {
}
