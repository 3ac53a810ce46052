package eu.selvebex.drivercardreader_common;

/**
 * Told when the soft keyboard appears or disappears (see ActivitySettings.setKeyboardVisibilityListener).
 */
public interface OnKeyboardVisibilityListener {
    void onVisibilityChanged(boolean isShown);
}
