// Stand-in for an obfuscated library listener that wraps TaggedWrapper kind 14.
package listener;

public final class WrapperListener {
    public final Object owner;
    public final int kind;

    public WrapperListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }
}
