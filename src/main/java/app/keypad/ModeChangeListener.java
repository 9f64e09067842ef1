/*
 * Callback told the keypad's current layout when registered on KeypadView.
 */
package app.keypad;

public interface ModeChangeListener
{
	public abstract void onModeChanged(KeyboardMode keyboardMode);
}
