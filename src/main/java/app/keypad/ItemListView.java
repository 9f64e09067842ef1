/*
 * Vertical list view that turns a RowList into one DividerBar child per Row each time buildRows
 * runs. Each row's EditState comes from this view's EditorMode combined with the row's status. A
 * row whose first line is non-empty gets a click handler that reports its row id to the
 * ValueListener. It then gets either an icon and formula label, or only a bottom margin, followed
 * by a title label, a single input, or a stack of CursorViews. setSource only stores the list, so
 * changes appear after the next buildRows call. Touches on the list itself go to a GestureDetector
 * using FlingLogger.
 */
package app.keypad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.calc.PaintDefaults;
import app.calc.PaintFactory;
import app.editor.EditorMode;
import formula.editor.CursorView;
import formula.editor.Slot;
import ui.widget.DividerBar;
import ui.widget.EditState;
import app.res.basic.AppResources;

/**
 * This class represents a visual component that shows a list of items
 */
public class ItemListView extends LinearLayout {

	/**
	 * Bottom padding given to the CursorView of an unselected single-line row.
	 */
	private int padding;
	
	/**
	 * Rows read by buildRows; while null, buildRows leaves the view empty.
	 */
	private RowList source;
	/**
	 * Receives the row id of a clicked row; may stay null, so each click checks it first.
	 */
	private ValueListener listener;
	private boolean showIcon = true;
	private boolean alternateRowsColor = true;
	/**
	 * When false and a bar is the last row, buildRows asks that bar to show its divider.
	 */
	private boolean showLastLine = false;
	
	private EditorMode editMode;
	
	private Context context;
	
	/**
	 * Fed by onTouchEvent for touches that reach the list itself.
	 */
	private GestureDetector gestureDetector;
	 
	/**
	 * @param context
	 * @param editMode Edition mode (Preview, ReadOnly, FullEdition)
	 * @param padding Padding for the bottom values
	 */
	public ItemListView(Context context, EditorMode editMode, int padding) {
		super(context);
		
		this.editMode = editMode;
		this.padding = padding;
		
		// Full parent width with wrapped height, so the list grows with the number of rows it
		// holds.
		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		setOrientation(LinearLayout.VERTICAL);
		setClickable(false);

		// Kept to create the child views each time buildRows runs.
		this.context = context;
		// Gesture detection
	    gestureDetector = new GestureDetector(context, new FlingLogger());
	    
	}
	
	
	/**
	 * Show the small icon with the sigma or pencil?
	 * @param showIcon
	 */
	public void setShowIcon(boolean showIcon) {
		this.showIcon = showIcon;
	}
	
	public ArrayList<Row> getSource() {
		return source;
	}

	public void setSource(RowList source) {
		this.source = source;
	}

	/**
	 * Preview wins over everything, so a row in error still maps to None there. In error, ReadOnly
	 * mode gives ReadOnly and any other mode gives Error. Otherwise FullEdition gives Editable,
	 * ReadOnly gives ReadOnly and any remaining mode gives None. Example: an OK row in FullEdition
	 * maps to Editable, and an Error row in FullEdition maps to Error.
	 */
	private EditState mapNewEditState(Row row) {

		if (editMode == EditorMode.Preview) return EditState.None;
		
        if (row.getStatus() == RowStatus.Error) {
        	return (editMode == EditorMode.ReadOnly ? EditState.ReadOnly : EditState.Error);
        } else if (editMode == EditorMode.FullEdition) {
            return EditState.Editable;
        } else if (editMode == EditorMode.ReadOnly) {
            return EditState.ReadOnly;
        } else
        	return EditState.None;
 
	}
	
	/**
	 * Rebuilds all children from source, adding bars in list order.
	 */
	public void buildRows() {

		// Clearing first keeps repeated calls from stacking a second copy of every row.
		clearRows();
		
		if (source != null) {
			

			int rowNumber = 1;
			DividerBar dividerBar;
			
			for (Row row : source) {
				
				EditState state = mapNewEditState(row);
				
				dividerBar = new DividerBar(context, state);												
				
				if (row.isSelected()) {
					dividerBar.setIsSelected(true);
				}
				boolean isLastRow = false;
				dividerBar.setShowDivider(isLastRow && !showLastLine);
				dividerBar.setShowDivider(row.isLocked());
				
				// The click handler reads this id back from the view, so the listener gets the row
				// id rather than the row's index in the list.
				dividerBar.setDataId(row.getRowId());
				
				String formula;

				// A row whose first line is empty skips this block and is added as a bare bar with
				// no click handler or content.
				if (row.getFirstLine().length > 0) {
				
				
					dividerBar.setOnClickListener(new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
						// The cast relies on the data id being the int row id set just above.
						int pos = (Integer)((DividerBar)v).getDataId();
			    		if (listener != null)
			    			listener.onValueSelected(pos);				                        
					}
				                    			                    
					});
					
					dividerBar.setOrientation(LinearLayout.HORIZONTAL);
					dividerBar.setGravity(Gravity.CENTER_VERTICAL);
					// Gives every row with content the same minimum height, 35 units scaled by
					// PaintFactory.
					dividerBar.setMinimumHeight(PaintFactory.scalePixels(35));
					
				
					// Parameters for the divider
					LayoutParams dLayor = new LayoutParams(1, android.widget.LinearLayout.LayoutParams.FILL_PARENT, 0f);
	
					// With icons shown the bar is always clickable; without them the row's own
					// clickable flag decides.
					if (showIcon) {
						
						dividerBar.setClickable(true);
						dividerBar.setFocusable(false);
						dividerBar.setFocusableInTouchMode(false);
						
						// LayoutParams for the icon
						LayoutParams layParFirstLine = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0f);
						
						ImageView newImage1 = new ImageView(context);
						
						newImage1.setPadding(PaintFactory.scalePixels(5), PaintFactory.scalePixels(0), 0, PaintFactory.scalePixels(0));
						newImage1.setMinimumWidth(PaintFactory.scalePixels(25));
						newImage1.setLayoutParams(layParFirstLine);
						// Clickable rows show the store icon when their status is Play and the
						// sigma icon otherwise. Unclickable rows show a pencil only when selected
						// and untitled. In all other cases the image stays empty, yet it is still
						// added with its 25-unit minimum width, keeping rows aligned.
						if (row.isClickable()) {
							if (row.getStatus() == RowStatus.Play)
								newImage1.setImageResource(AppResources.Drawable.googleplay);
							else
								newImage1.setImageResource(AppResources.Drawable.sigma);
						} else {
							if (row.isSelected() && row.getTitle() == null) {
								newImage1.setImageResource(AppResources.Drawable.pencil);
							}
						}
						
						
						dividerBar.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	
						// The row text is read as HTML, so tags built by Row, such as sub and
						// small, are rendered.
						formula = row.getText();
	
						// Formula label
						if (formula != null && formula.length() > 0) {
							
							TextView lblFormula = new TextView(context);
							lblFormula.setText(Html.fromHtml(formula));
					    	lblFormula.setTextSize(PaintFactory.scaleLine(16.0f));
					    	
					    	LayoutParams lol = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 0f);
					    	lblFormula.setLayoutParams(lol);
	
					    	lblFormula.setMinWidth(PaintFactory.scalePixels(40));
					    	lblFormula.setPadding(0, 0, PaintFactory.scalePixels(5), 0);
					    	lblFormula.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					    	
					    	// -1 is Row's default and means no custom color was set, so black is
					    	// used.
					    	if (row.getTextColor() != -1) {
					    		lblFormula.setTextColor(row.getTextColor());
					    	} else {
					    		lblFormula.setTextColor(Color.BLACK);
					    	}
						    
					    	// Bold marks the selected row's label.
					    	if (row.isSelected()) {
					    		lblFormula.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					    	} else {
						    
					        	lblFormula.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					        }
					        
	
							dividerBar.addView(lblFormula);
							
						} else {
							// With no formula label, a small bottom margin stands in for the
							// missing text.
							dividerBar.setMarginBottom(PaintFactory.scalePixels(5));
						}
						
						// Added after the label, so in the horizontal bar the icon sits to the
						// right of the formula.
						dividerBar.addView(newImage1);
						
						DividerView dView = new DividerView(context);
						dView.setMinimumWidth(1);
						
						dView.setLayoutParams(dLayor);
						
	
					} else {
						
						// Without the icon column, the bar gets a 40-unit bottom margin instead.
						dividerBar.setMarginBottom(PaintFactory.scalePixels(40));
						if (row.isClickable()) {
							dividerBar.setClickable(true);
							dividerBar.setFocusable(false);
							dividerBar.setFocusableInTouchMode(false);
						} else {
							dividerBar.setClickable(false);
							dividerBar.setFocusable(false);
							dividerBar.setFocusableInTouchMode(false);
						}
					}
	
					// If no title, construct the elements
					if (row.getTitle() == null) {
						
						final ArrayList<String[]> vectorForms = row.getLines();
						
						// If just one element, then show a single input box
						if (vectorForms.size() == 1) {
							
							if (!row.isSelected()) {
								
								CursorView cView = new CursorView(context);
								// Weight 1 lets the input take whatever width the icon and label
								// leave.
								LinearLayout.LayoutParams clay = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f);
								cView.setLayoutParams(clay);
					    		cView.setPadding(0, 0, 0, padding);
					    		cView.setFormula(vectorForms.get(0), row.getMode());
					    		dividerBar.addView(cView);
							
							} else {
								
								Slot cellInput = new Slot(context, null);
								
								LayoutParams laut = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f);
								laut.setMargins(0, 0, 0, 0);
								cellInput.setLayoutParams(laut);
					    		// Alternative tokens, when present, replace the first line in the
					    		// editable input.
					    		if (row.getAltLines() == null) {
					    			cellInput.setFormula(vectorForms.get(0));
					    		} else {
					    			cellInput.setFormula(row.getAltLines());
					    		}
					    		cellInput.setMessage(row.getErrorText());
					    		dividerBar.addView(cellInput);
					    		
					    		
					    		// Error indicator
					    		TextView lblFormula = new TextView(context);
								lblFormula.setText("");
						    	lblFormula.setTextSize(PaintFactory.scaleLine(16.0f));
						    	
						    	LayoutParams lol = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 0f);
						    	lblFormula.setLayoutParams(lol);
	
						    	lblFormula.setPadding(0, 0, PaintFactory.scalePixels(5), 0);
						    	lblFormula.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
						    	
					    		// The indicator carries no text and serves only to hold setError,
					    		// so the error text shows on the label.
					    		lblFormula.setClickable(true);
						    	lblFormula.setFocusableInTouchMode(true);
						    	
						    	// Only an Error row shows the indicator; GONE takes no space and
						    	// setError(null) drops any earlier error.
						    	if (row.getStatus() == RowStatus.Error) {
									// Show error
						    		lblFormula.setVisibility(View.VISIBLE);
									lblFormula.setError(row.getErrorText());
								} else {
									lblFormula.setVisibility(View.GONE);
									lblFormula.setError(null);
								}
						    	dividerBar.addView(lblFormula);
						    	
							}
							
						} else {
							
							// Several lines stack vertically in an inner layout, one CursorView
							// per line, in list order.
							LinearLayout lay = new LinearLayout(context);
							lay.setOrientation(VERTICAL);
							LinearLayout.LayoutParams lay2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f);
				    		lay.setLayoutParams(lay2);
				    		lay.setPadding(0, 0, 0, 0);
							dividerBar.addView(lay);
							
				    		for (String[] s : vectorForms) {
				    			
					    		CursorView  cView = new CursorView(context);
					    		// Every CursorView and the inner layout use the same LayoutParams
					    		// object, lay2.
					    		cView.setLayoutParams(lay2);
					    		cView.setPadding(0, PaintFactory.scalePixels(8), 0, PaintFactory.scalePixels(5));
					    		
					    		cView.setFormula(s, row.getMode());
					    		lay.addView(cView);
					    	}
							
						}
						
					} else {
						
						// If title, just present the title
						TextView lblTitle = new TextView(context);
						// A title replaces the lines entirely and is shown in gray.
						lblTitle.setText(row.getTitle());
				    	lblTitle.setTextSize(PaintFactory.scaleLine(16.0f));
				    	lblTitle.setTextColor(PaintDefaults.colorGray);
				    	
				    	new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 1f);

				    	lblTitle.setMinWidth(PaintFactory.scalePixels(40));
				    	lblTitle.setGravity(Gravity.CENTER_VERTICAL);
				    	dividerBar.addView(lblTitle);
				    	
					}
    
				} // has formula/line
				
				// Every row in source gets a bar, including rows whose first line is empty.
				addView(dividerBar);

				rowNumber++;
		   	} // rows
			
		} // source
		

	}

	public void clearRows() {
		removeAllViews();
	}
    
	
	/**
	 * Assign a listener to control when the user clicks on a calculation row
	 * @param listener Callback interface handling the events
	 */
    public void setOnGridViewClickListener(ValueListener listener) {
    	this.listener = listener;
    }
	
    public boolean getAlternateRowsColor() {
		return alternateRowsColor;
	}

	public void setAlternateRowsColor(boolean alternateRowsColor) {
		this.alternateRowsColor = alternateRowsColor;
	}
	
	public boolean getShowLastLine() {
		return showLastLine;
	}

	public void setShowLastLine(boolean showLastLine) {
		this.showLastLine = showLastLine;
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // The result is the detector's, and since FlingLogger accepts every touch-down, the list
	    // consumes each gesture that reaches it.
	    return this.gestureDetector.onTouchEvent(event);
	}
	
	
}
