/*
 * Non-final and empty, so subclasses such as EmojiTransform add the behavior.
 */
package app.transform;

public class Transform {
}
