/*
 * Mutable set of layout values for a cell: a row count defaulting to 1, margin, weight, padding,
 * and visibility defaulting to true. Each setter stores its value as given, without checks.
 */
package ui.widget;

public class CellStyle {

	private int rows = 1;
	private int margin;
	private float weight;
	private int padding;
	private boolean visible = true;

	public int getRows() {
		return rows;
	}

	public int getMargin() {
		return margin;
	}

	public float getWeight() {
		return weight;
	}

	public int getPadding() {
		return padding;
	}

	public boolean isVisible() {
		return visible;
	}
	
	public void setRows(int rows) {
		this.rows = rows;
	}
	
	public void setMargin(int margin) {
		this.margin = margin;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	
}
