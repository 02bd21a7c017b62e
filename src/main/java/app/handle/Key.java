/*
 * Marker type with no members, returned by Entry.getKey.
 */
package app.handle;

public interface Key {
}
