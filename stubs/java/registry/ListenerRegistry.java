// Stand-in for an obfuscated library registry that TaggedWrapper kind 14 registers with.
package registry;

public interface ListenerRegistry {
    void addListener(Object listener);
}
