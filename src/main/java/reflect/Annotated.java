/*
 * Single-method interface exposing annotations as a raw, untyped List.
 */
package reflect;

import java.util.List;

public interface Annotated {
    List getAnnotations();
}
