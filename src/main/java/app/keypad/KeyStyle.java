package app.keypad;

/**
 * This sets how KeyButton labels a key and whether it wires the click listener itself.
 */
public enum KeyStyle {
	
	Standard,		// Standard label and default font
	Custom,			// No label or style is applied by the key itself
	Italic			// Show the tag in Italic
	
	
}
