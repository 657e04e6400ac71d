/*
 * Builds one shared static value from the string "kotlin.suspend" when the class is first
 * initialized.
 */
package app.model;

public abstract class SuspendMarker {
    public static final F3.c_2 suspendKey = new F3.c_2("kotlin.suspend");

    static {
        new F3.a(e3.m_2.k, F3.f_2.e("suspend"));
    }
}
