package app.binder2;

/** Stand-in for a play-services AIDL interface (an IInterface subtype). */
public interface TransactionInterface extends android.os.IInterface {
}
