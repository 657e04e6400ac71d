package com.google.android.gms.internal.measurement;

/** Stand-in for the gms-measurement interpreter "require" builtin over a command registry. */
public class A4_2 extends o_2 {

    public final k2 commands;

    public A4_2(k2 commands) {
        this.commands = commands;
    }
}
