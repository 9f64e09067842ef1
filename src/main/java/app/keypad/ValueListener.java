/*
 * Callback handed a selected value of any type as an Object.
 */
package app.keypad;

public interface ValueListener
{
	public abstract void onValueSelected(Object value);
}
