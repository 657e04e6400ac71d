// Stand-in for paging's LivePagedList (paging 3 is not served): the lambda body SwitchRunnable
// kind 22 calls.
package androidx.paging;

public final class LivePagedList {
    public static void a(LivePagedList list) {
    }
}
