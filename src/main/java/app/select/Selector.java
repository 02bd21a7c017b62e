/*
 * Has no members, so instances carry no state of their own.
 */
package app.select;

public final class Selector {
}
