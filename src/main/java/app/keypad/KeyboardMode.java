/*
 * Keypad layout states reported to a ModeChangeListener when one is registered.
 */
package app.keypad;

public enum KeyboardMode
{
	None, Small, Big, Zero
}
