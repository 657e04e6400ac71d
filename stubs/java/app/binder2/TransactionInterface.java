// Stand-in for a play-services AIDL interface (an IInterface subtype).
package app.binder2;

public interface TransactionInterface extends android.os.IInterface {
}
