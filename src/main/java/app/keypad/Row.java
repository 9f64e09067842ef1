package app.keypad;

import app.calc.TextStyle;

import java.util.ArrayList;

/**
 * A single row of an ItemList
 */
public class Row {

	private String text;
	private ArrayList<String[]> lines;
	private String[] altLines;
	private int rowId;
	private boolean clickable;
	private RowStatus status;
	private String title;
	private boolean locked;
	private boolean selected = false;
	private TextStyle mode = TextStyle.Normal;
	private String errorText;
	/**
	 * -1 means no custom color. ItemListView then draws the text in black.
	 */
	private int textColor = -1;

	/**
	 * @param text Text of each row
	 * @param subRows Sub-rows of each row
	 * @param rowId Identifier of each row
	 * @param clickable Is this row clickable? This property sets whether this row will show an icon of clickable (sigma) or not (a pencil indicating it's editable)
	 * @param status Status of each row (OK, Error, Calculated, None, Play)
	 * @param locked Locked flag of the row
	 * @param title Title shown instead of the lines, or null
	 * @param mode Text mode
	 * @param alternativeText Tokens shown in the input instead of the first line
	 * @param errorText Error message
	 */
	public Row(String[] text, String[] subRows, int rowId, boolean clickable, RowStatus status, boolean locked, String title, TextStyle mode, String[] alternativeText, String errorText) {

		
		this.text = joinText(text);
		
		lines = new ArrayList<String[]>();
			
		// The constructor stores at most one line; a null subRows leaves the list empty. Use
		// setLines to hold several.
		if (subRows != null)
			lines.add(subRows);
		this.rowId = rowId;
		this.clickable = clickable;
		this.status = status;
		this.title = title;
		setLocked(locked);
		setMode(mode);
		setErrorText(errorText);
		setAltLines(alternativeText);
	}
	
	public Row(String[] text, String[] subRows, int rowId, boolean clickable, RowStatus status, String title) {
		this(text, subRows, rowId, clickable, status, false, title);
	}

	/**
	 * @param text Text of each row
	 * @param subRows Sub-rows of each row
	 * @param rowId Identifier of each row
	 * @param clickable Is this row clickable? This property sets whether this row will show an icon of clickable (sigma) or not (a pencil indicating it's editable)
	 * @param status Status of each row (OK, Error, Calculated, None, Play)
	 * @param locked Locked flag of the row
	 * @param title Title shown instead of the lines, or null
	 */
	public Row(String[] text, String[] subRows, int rowId, boolean clickable, RowStatus status, boolean locked, String title) {

		this(text, subRows, rowId, clickable, status, locked, title, TextStyle.Normal, null, null);
		
	}
	
	public void setTextColor(int textColor) {
		this.textColor = textColor;		
	}
	
	public int getTextColor() {
		return textColor;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;		
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	public String getText() {
		return text;
	}
	
	private String joinText(String[] input) {		
		
		String text = null;
		
		if (input == null) {
			return null;
		} else if (input.length == 1) {
			text = input[0];
		} else {
			text = "";
			for (int i=0; i< input.length; i++) {
				
				// These are reference comparisons, so only the same interned String instances
				// match. Equal strings built at runtime pass through as they are.
				if (input[i] == "<sub>")
					text += "<sub><small>";
				else if (input[i] == "<\\sub>")
					text += "</small></sub>";
				else 
					text += input[i];
			}
		}
		
		return text;
		
	}
	
	public String[] getFirstLine() {
		// This throws when lines is null, which happens after setLines(null).
		return (lines.size() > 0 ? lines.get(0) : null);
	}
	
	public ArrayList<String[]> getLines() {
		return lines;
	}
	
	public void setLine(String[] line) {
		
		if (lines == null)
			lines = new  ArrayList<String[]>();
		
		if (lines.size() > 0)
			lines.clear();
		
		lines.add(line);
	}
	
	
	
	public void setLines(ArrayList<String[]> subRows) {
		
		// Clear previous lines, if any
		if (lines != null && lines.size() > 0)
			lines.clear();
		
		// The passed list is adopted by reference, not copied. Later changes by the caller show up
		// in this row.
		lines = subRows;
		
	}

	
	public boolean isClickable() {
		return clickable;
	}
	
	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}
	
	public void setStatus(RowStatus status) {
		this.status = status;
	}
	
	public RowStatus getStatus() {
		return status;
	}
	
	public int getRowId() {
		return rowId;
	}

	public String getTitle() {
		return title;
	}	
	
	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public String[] getAltLines() {
		return altLines;
	}

	public void setAltLines(String[] altLines) {
		this.altLines = altLines;
	}

	/**
	 * @return Text mode
	 */
	public TextStyle getMode() {
		return mode;
	}

	/**
	 * @param mode Text mode
	 */
	public void setMode(TextStyle mode) {
		this.mode = mode;
	}

	/**
	 * @return Error message
	 */
	public String getErrorText() {
		return errorText;
	}

	/**
	 * @param errorText Error message
	 */
	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}
	
	
}
