/*
 * Builds a vertical, theme-coloured panel with an optional title row above an ItemListView, and
 * routes content work to that list. Each content method uses the list made in the constructor:
 * setContentSource binds a new RowList and rebuilds the rows, refreshContent rebuilds from the
 * source already bound, and clearContent empties the rows.
 */
package app.editor;

import android.content.Context;
import android.widget.LinearLayout;

import app.calc.PaletteColor;
import app.keypad.ItemListView;
import app.keypad.RowList;
import ui.widget.ColorCountMapper;
import ui.widget.FieldRow;
import ui.widget.RowStyle;

import app.calc.PaintFactory;

public class EditorPanel extends LinearLayout
{
	private static int editorCount = 0;

	//EditorMode.Preview, EditorMode.FullEdition or EditorMode.ReadOnly
	private EditorMode mode;
	//Theme colour parameter
	private PaletteColor theme;

	//title area (optional)
	private FieldRow titleView;

	//main content area
	private ItemListView contentView;

	//constructors
	//all parameters
	public EditorPanel(Context context, String title, RowStyle titleStyle, EditorMode mode, PaletteColor theme, int flags)
	{
		super(context);
		this.mode = mode;
		this.theme = theme;

		// The title row is created only for a non-null title, so later steps check for null before
		// styling or adding it.
		if (title != null)
		{
			titleView = new FieldRow(context);
			titleView.setTextValue(title);
		}

		setOrientation(LinearLayout.VERTICAL);
		// Background and title colour both come from the theme, the first through ColorCountMapper
		// and the second from its ARGB value.
		setBackgroundResource(ColorCountMapper.getColorCount(theme));
		if (titleView != null) titleView.setTextColor(theme.getArgb());
		setPadding(
			PaintFactory.scalePixels(7), PaintFactory.scalePixels(3),
			PaintFactory.scalePixels(7), PaintFactory.scalePixels(7));
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(PaintFactory.scalePixels(5), PaintFactory.scalePixels(10),
			PaintFactory.scalePixels(6), PaintFactory.scalePixels(0));
		setLayoutParams(layoutParams);

		//add title if exist
		if (title != null) addView(titleView);
		//create content holder, add and size the content area
		contentView = new ItemListView(context, mode, flags);
		contentView.setPadding(0, 0, 0, 0);
		addView(contentView);
	}

	//reduced number of parameters
	public EditorPanel(Context context, String title, RowStyle titleStyle, EditorMode mode, PaletteColor theme)
	{
		// Same as the full constructor with flags set to 0.
		this(context, title, titleStyle, mode, theme, 0);
	}

	//access to content viewer/editor
	public ItemListView getContentView()
	{
		return contentView;
	}

	public void clearContent()
	{
		contentView.clearRows();
	}

	//new data
	public void setContentSource(RowList content)
	{
		// buildRows follows setSource so the rows are rebuilt from the new source in the same
		// call.
		contentView.setSource(content);
		contentView.buildRows();
	}

	//same data
	public void refreshContent()
	{
		contentView.buildRows();
	}
}
