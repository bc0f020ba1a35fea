/*
 * Holds the long text that NotificationBuilder.build shows in big-text style.
 */
package notifications;

/** The expanded form of a notification: its bigText is shown as a big-text style. */
public final class ExpandedTextStyle {
    public CharSequence bigText;
}
