/*
 * Anything that can report a Key; getKey is its only member.
 */
package app.handle;

public interface Entry {
    Key getKey();
}
