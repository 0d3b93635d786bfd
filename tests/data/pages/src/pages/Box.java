/*
 * An empty generic class whose type parameter is bounded by Number.
 */
package pages;

public class Box<T extends java.lang.Number> {
}
