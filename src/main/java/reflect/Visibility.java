/*
 * Four visibility levels, with ordinals from PUBLIC at 0 to PRIVATE at 3.
 */
package reflect;

public enum Visibility {

    PUBLIC,
    PROTECTED,
    INTERNAL,
    PRIVATE,
}
