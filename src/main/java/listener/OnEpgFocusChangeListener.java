package listener;

/**
 * Set on each EpgGridView of the guide. The grid reaches the guide screen through the listener's
 * owner when it scrolls the timeline to its focused cell.
 */
public interface OnEpgFocusChangeListener {
}
