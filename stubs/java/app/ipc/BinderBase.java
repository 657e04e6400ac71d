package app.ipc;

/** Stand-in for play-services' AIDL stub base (a Binder). */
public class BinderBase extends android.os.Binder {
}
