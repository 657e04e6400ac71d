// Stand-in for an obfuscated library value observed by TaggedWrapper kind 14.
package observed;

public final class ObservedValue {
}
