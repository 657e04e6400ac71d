package collection;

/**
 * Declares no members of its own.
 */
public interface DescriptorSet extends DescriptorBase {
}
