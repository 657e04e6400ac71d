// Stand-in for play-services' AIDL stub base (a Binder).
package app.ipc;

public class BinderBase extends android.os.Binder {
}
