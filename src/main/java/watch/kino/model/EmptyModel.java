/*
 * Declares a public class with no fields, constructors or methods of its own.
 */
package watch.kino.model;

public class EmptyModel {
}
