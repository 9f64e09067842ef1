/*
 * Callback that receives the string a clicked key button reports.
 */
package app.keypad;

public interface KeyClickListener
{
	public abstract void onKeyClick(String value);
}
