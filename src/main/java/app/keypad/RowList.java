package app.keypad;

import java.util.ArrayList;

/**
 * List of rows to be drawn in a ItemListView
 */
public class RowList extends ArrayList<Row> {

	public RowList() {
		super();
	}
	
	/**
	 * Returns the first row with a matching id, or null when none matches. This is a linear scan.
	 */
	public Row findById(int id) {
		
		for (Row row : this) {
			if (row.getRowId() == id) return row;
		}
				
		return null;
	}
	
}
