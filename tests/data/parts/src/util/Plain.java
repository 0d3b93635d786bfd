/*
 * Empty class with no annotation and no framework base class.
 */
package util;

public class Plain {
}
