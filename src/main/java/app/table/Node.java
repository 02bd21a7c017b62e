/*
 * Has no members; instances differ only by identity.
 */
package app.table;

public final class Node {
}
