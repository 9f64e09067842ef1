/*
 * Builds a calculator keypad in one of two layouts chosen at construction: a small one with a
 * digit row and two function pages that take turns being visible, or a big one with four rows of
 * seven keys. Keys forward the string their KeyButton reports to the one registered
 * KeyClickListener; the page-switch keys instead toggle pages locally, and placeholder keys send
 * nothing. The listener is read at click time, so setKeyListener may be called after construction.
 */
package app.keypad;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.calc.PaintFactory;
import symbolic.algebra.FormulaTags;
import symbolic.algebra.MathUtils;

public class KeypadView extends LinearLayout
{
	/**
	 * Chosen once in the constructor; it selects the layout and makes createKey enlarge key text.
	 */
	private boolean isBig = false;
	/**
	 * When true, a k-symbol key takes the place of 1/x on the small second page and of the blank
	 * first key in the big upper row.
	 */
	private boolean alternateConstant = false;
	private KeyClickListener keyListener;
	private ModeChangeListener modeListener;
	private boolean smallMode = false;
	private boolean bigMode = false;
	/**
	 * Starts as None and is set to Small or Big by the constructor, so a listener registered later
	 * is always told the current layout.
	 */
	private KeyboardMode mode = KeyboardMode.None;
	/**
	 * Built, and non-null, only for the big layout.
	 */
	private LinearLayout topRow, upperRow, middleRow, lowerRow; //big layout
	/**
	 * Built only for the small layout; functionPage starts visible and secondFunctionPage hidden.
	 */
	private LinearLayout digitRow, functionPage, secondFunctionPage; //small layout

	public KeypadView(Context context, boolean big, boolean reserved, boolean constant)
	{
		super(context);
		isBig = big;
		// Stored before either build method runs, since both read it to choose the constant key.
		alternateConstant = constant;

		setPadding(0, 0, 0, 0);
		setOrientation(LinearLayout.VERTICAL);

		if (isBig)
		{
			buildBigLayout(context);
			bigMode = true;
			mode = KeyboardMode.Big;
		}
		else
		{
			smallMode = true;
			mode = KeyboardMode.Small;
			buildSmallLayout(context);
		}
	}

	public void setKeyListener(KeyClickListener listener)
	{
		keyListener = listener;
	}

	/**
	 * A listener is told the current mode as soon as it is registered; because the constructor
	 * always leaves mode at Small or Big, any non-null listener gets one call here.
	 */
	public void setOnKeyboardChangeListener(ModeChangeListener listener)
	{
		modeListener = listener;
		if ((modeListener != null) && (mode != KeyboardMode.None)) modeListener.onModeChanged(mode);
	}

	/**
	 * Small layout: ten digit keys in one row, then two function pages of ten keys each with the
	 * second hidden. The last key of each page hides that page and shows the other, so one page
	 * shows at a time and the keypad is two rows high.
	 */
	public void buildSmallLayout(Context context)
	{
		digitRow = new LinearLayout(context);
		functionPage = new LinearLayout(context);
		secondFunctionPage = new LinearLayout(context);

		digitRow.setOrientation(LinearLayout.HORIZONTAL);
		functionPage.setOrientation(LinearLayout.HORIZONTAL);
		secondFunctionPage.setOrientation(LinearLayout.HORIZONTAL);

		setLayoutParams(new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT));

		digitRow.setLayoutParams(new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			PaintFactory.scalePixels(40)));
		digitRow.setPadding(0, 0, 0, 0);

		// i runs from 1 to 9 and its boxed toString gives each key's label and value; 0 is added
		// after the loop so the row reads 1 to 9 then 0.
		for (Integer i = 1; i < 10; i++)
		{
			// Digit keys skip createKey and use a 200 scaled minimum width instead of 250.
			final KeyButton key = new KeyButton(context, KeyStyle.Standard, i.toString(), i.toString());
			key.setMinimumWidth(PaintFactory.scalePixels(200));
			// keyListener is read when the key is clicked, not when it is built, so a listener set
			// later still receives digit presses.
			key.setOnKeyClickListener(new KeyClickListener()
			{
				@Override
				public void onKeyClick(String value)
				{
					if (keyListener != null) keyListener.onKeyClick(value);
				}
			});
			digitRow.addView(key);
		}

		final KeyButton key = new KeyButton(context, KeyStyle.Standard, "0", "0");
		key.setMinimumWidth(PaintFactory.scalePixels(200));
		key.setOnKeyClickListener(new KeyClickListener()
		{
			@Override
			public void onKeyClick(String value)
			{
				if (keyListener != null) keyListener.onKeyClick(value);
			}
		});
		digitRow.addView(key);

		// Hidden from the start, so the first function page is the one shown initially.
		secondFunctionPage.setVisibility(View.GONE);

		addToFunctionPage(context, KeyStyle.Standard, "+", "+");
		addToFunctionPage(context, KeyStyle.Standard, "-", "-");
		// Label and value differ for some keys: * gets FormulaTags.multiplyDot, / gets "counter"
		// and √ gets "sqrt" as the value passed to KeyButton.
		addToFunctionPage(context, KeyStyle.Standard, "*", FormulaTags.multiplyDot);
		addToFunctionPage(context, KeyStyle.Standard, "/", "counter");
		addToFunctionPage(context, KeyStyle.Standard, "√", "sqrt");
		addToFunctionPage(context, KeyStyle.Standard, "()", "()");
		addToFunctionPage(context, KeyStyle.Standard, "↴", "end");
		addToFunctionPage(context, KeyStyle.Standard, "←", "delete");
		addToFunctionPage(context, KeyStyle.Standard, "C", "deleteAll");

		// This key's value is never forwarded: its click only hides the first page and shows the
		// second.
		final KeyButton keyFirst = new KeyButton(context, KeyStyle.Standard, "...", "firstPage");
		keyFirst.setMinimumWidth(PaintFactory.scalePixels(250));
		keyFirst.setTextColor(Color.BLUE);
		keyFirst.setOnKeyClickListener(new KeyClickListener()
		{
			@Override
			public void onKeyClick(String value)
			{
				functionPage.setVisibility(View.GONE);
				secondFunctionPage.setVisibility(View.VISIBLE);
			}
		});
		functionPage.addView(keyFirst);

		addToSecondPage(context, KeyStyle.Standard, "x²", "pow2");
		addToSecondPage(context, KeyStyle.Standard, "x³", "pow3");
		addToSecondPage(context, KeyStyle.Standard, FormulaTags.piSymbol, FormulaTags.piSymbol);
		addToSecondPage(context, KeyStyle.Standard, "³√", "sqrt3");
		// The decimal key uses MathUtils.getDecimalSeparator2 as both label and value, read once
		// while the layout is built.
		addToSecondPage(context, KeyStyle.Standard, String.valueOf(MathUtils.getDecimalSeparator2()), String.valueOf(MathUtils.getDecimalSeparator2()));
		if (alternateConstant) addToSecondPage(context, KeyStyle.Standard, FormulaTags.kSymbol, FormulaTags.kSymbol);
		else addToSecondPage(context, KeyStyle.Standard, "1/x", "reciprocal");
		addToSecondPage(context, KeyStyle.Standard, "↴", "end");
		addToSecondPage(context, KeyStyle.Standard, "←", "delete");
		addToSecondPage(context, KeyStyle.Standard, "C", "deleteAll");

		final KeyButton keySecond = new KeyButton(context, KeyStyle.Standard, "...", "secondPage");
		keySecond.setTextColor(Color.BLUE);
		keySecond.setMinimumWidth(PaintFactory.scalePixels(250));
		keySecond.setOnKeyClickListener(new KeyClickListener()
		{
			@Override
			public void onKeyClick(String value)
			{
				secondFunctionPage.setVisibility(View.GONE);
				functionPage.setVisibility(View.VISIBLE);
			}
		});
		secondFunctionPage.addView(keySecond);

		// Both pages are added, but the hidden one is GONE and takes no space; their 40 scaled
		// heights are set after adding.
		addView(digitRow);
		addView(functionPage);
		addView(secondFunctionPage);
		functionPage.setLayoutParams(new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			PaintFactory.scalePixels(40)));
		secondFunctionPage.setLayoutParams(new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			PaintFactory.scalePixels(40)));
	}

	/**
	 * Big layout: four rows of seven keys, each row 50 scaled high, with digits and the decimal
	 * key coloured blue. Key values match the small layout's, except that 1/x is always present
	 * and k is added when alternateConstant is set.
	 */
	public void buildBigLayout(Context context)
	{
		int h = PaintFactory.scalePixels(50);
		topRow = new LinearLayout(context);
		upperRow = new LinearLayout(context);
		middleRow = new LinearLayout(context);
		lowerRow = new LinearLayout(context);
		topRow.setOrientation(LinearLayout.HORIZONTAL);
		upperRow.setOrientation(LinearLayout.HORIZONTAL);
		middleRow.setOrientation(LinearLayout.HORIZONTAL);
		lowerRow.setOrientation(LinearLayout.HORIZONTAL);

		setLayoutParams(new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT));

		topRow.setLayoutParams(new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, h));
		topRow.setPadding(0, 0, 0, 0);

		upperRow.setLayoutParams(new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, h));

		middleRow.setLayoutParams(new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, h));

		lowerRow.setLayoutParams(new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, h));

		// The add helpers return the new key so its colour can be changed afterwards, as for this
		// pi key and the digits.
		KeyButton symbolKey = addToTopRow(context,
			KeyStyle.Italic, FormulaTags.piSymbol, FormulaTags.piSymbol);
		symbolKey.setTextColor(Color.BLUE);
		addToTopRow(context, KeyStyle.Standard, "x²", "pow2");
		KeyButton key = addToTopRow(context, KeyStyle.Standard, "7", "7");
		key.setTextColor(Color.BLUE);
		key = addToTopRow(context, KeyStyle.Standard, "8", "8");
		key.setTextColor(Color.BLUE);
		key = addToTopRow(context, KeyStyle.Standard, "9", "9");
		key.setTextColor(Color.BLUE);
		addToTopRow(context, KeyStyle.Standard, "/", "counter");
		addToTopRow(context, KeyStyle.Standard, "()", "()");

		// Without alternateConstant the first upper key is a blank placeholder, like the first
		// keys of the middle and lower rows, so all four rows keep seven aligned columns.
		if (alternateConstant)
		{
			symbolKey = addToUpperRow(context,
				KeyStyle.Italic, FormulaTags.kSymbol, FormulaTags.kSymbol);
			symbolKey.setTextColor(Color.BLUE);
		}
		else addToUpperRow(context, KeyStyle.Standard, "", "empty");

		addToUpperRow(context, KeyStyle.Standard, "x³", "pow3");
		key = addToUpperRow(context, KeyStyle.Standard, "4", "4");
		key.setTextColor(Color.BLUE);
		key = addToUpperRow(context, KeyStyle.Standard, "5", "5");
		key.setTextColor(Color.BLUE);
		key = addToUpperRow(context, KeyStyle.Standard, "6", "6");
		key.setTextColor(Color.BLUE);
		addToUpperRow(context, KeyStyle.Standard, "*", FormulaTags.multiplyDot);
		addToUpperRow(context, KeyStyle.Standard, "↴", "end");

		addToMiddleRow(context, KeyStyle.Standard, "", "empty");
		addToMiddleRow(context, KeyStyle.Standard, "√", "sqrt");
		key = addToMiddleRow(context, KeyStyle.Standard, "1", "1");
		key.setTextColor(Color.BLUE);
		key = addToMiddleRow(context, KeyStyle.Standard, "2", "2");
		key.setTextColor(Color.BLUE);
		key = addToMiddleRow(context, KeyStyle.Standard, "3", "3");
		key.setTextColor(Color.BLUE);
		addToMiddleRow(context, KeyStyle.Standard, "-", "-");
		addToMiddleRow(context, KeyStyle.Standard, "←", "delete");

		addToLowerRow(context, KeyStyle.Standard, "", "empty");
		addToLowerRow(context, KeyStyle.Standard, "³√", "sqrt3");
		key = addToLowerRow(context, KeyStyle.Standard, "0", "0");
		key.setTextColor(Color.BLUE);
		key = addToLowerRow(context, KeyStyle.Standard, String.valueOf(MathUtils.getDecimalSeparator2()),
			String.valueOf(MathUtils.getDecimalSeparator2()));
		key.setTextColor(Color.BLUE);
		addToLowerRow(context, KeyStyle.Standard, "1/x", "reciprocal");
		addToLowerRow(context, KeyStyle.Standard, "+", "+");
		// Clear is the one key coloured red.
		key = addToLowerRow(context, KeyStyle.Standard, "C", "deleteAll");
		key.setTextColor(Color.RED);

		addView(topRow);
		addView(upperRow);
		addView(middleRow);
		addView(lowerRow);
	}

	/**
	 * Each add helper builds a key through createKey and appends it to one row or page, so those
	 * keys share width, text size and click handling.
	 */
	private KeyButton addToFunctionPage(Context context, KeyStyle style,
		String label, String value)
	{
		KeyButton key = createKey(context, style, label, value);
		functionPage.addView(key);
		return key;
	}

	private KeyButton addToSecondPage(Context context, KeyStyle style,
		String label, String value)
	{
		KeyButton key = createKey(context, style, label, value);
		secondFunctionPage.addView(key);
		return key;
	}

	private KeyButton addToTopRow(Context context, KeyStyle style,
		String label, String value)
	{
		KeyButton key = createKey(context, style, label, value);
		topRow.addView(key);
		return key;
	}

	private KeyButton addToUpperRow(Context context, KeyStyle style,
		String label, String value)
	{
		KeyButton key = createKey(context, style, label, value);
		upperRow.addView(key);
		return key;
	}

	private KeyButton addToMiddleRow(Context context, KeyStyle style,
		String label, String value)
	{
		KeyButton key = createKey(context, style, label, value);
		middleRow.addView(key);
		return key;
	}

	private KeyButton addToLowerRow(Context context, KeyStyle style,
		String label, String value)
	{
		KeyButton key = createKey(context, style, label, value);
		lowerRow.addView(key);
		return key;
	}

	/**
	 * Every key made here gets a 250 scaled minimum width.
	 */
	private KeyButton createKey(Context context, KeyStyle style,
		String label, String value)
	{
		KeyButton key = new KeyButton(context, style, label, value);
		key.setMinimumWidth(PaintFactory.scalePixels(250));
		// Text is enlarged only in the big layout, since isBig is fixed at construction.
		if (isBig) key.setTextSize(PaintFactory.scaleLine((float) 20.0));
		// A value of "empty" marks a placeholder: it is disabled, not clickable and given no
		// listener, so it can never send a value.
		if (value.equals("empty"))
		{
			key.setEnabled(false);
			key.setClickable(false);
		}
		else
		{
			key.setOnKeyClickListener(new KeyClickListener()
			{
				@Override
				public void onKeyClick(String value)
				{
					if (keyListener != null) keyListener.onKeyClick(value);
				}
			});
		}
		return key;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
