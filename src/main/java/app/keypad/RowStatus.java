package app.keypad;

/**
 * Status of each row
 */
public enum RowStatus {
	/**
	 * ItemListView checks Error when choosing the edit state, and Play when choosing the icon of
	 * clickable rows.
	 */
	OK, 
	Error, 
	Calculated,
	None, Play
}
