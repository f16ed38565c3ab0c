// Stand-in for the StandOut floating-window library (package standout, not served by any
// registry here): the window flags a StandOutWindow returns from getFlags.
package standout;

public final class StandOutFlags {

    /** Title bar with the app's name and icon and a close button above the body. */
    public static final int FLAG_DECORATION_SYSTEM = 1;
    /** The window can be dragged by its body. */
    public static final int FLAG_BODY_MOVE_ENABLE = 1 << 1;
    /** A dragged window stays inside the screen. */
    public static final int FLAG_WINDOW_EDGE_LIMITS_ENABLE = 1 << 2;
    /** The window never takes the keyboard focus from the app below it. */
    public static final int FLAG_WINDOW_FOCUSABLE_DISABLE = 1 << 3;

    private StandOutFlags() {
    }
}
