/*
 * Names text size classes that PaintFactory.getTextSize maps to scaled sizes.
 */
package app.calc;

public enum TextSizeType
{
	TEXTSIZE,
	POWTEXTSIZE,
	TEXTSMALLSIZE,
	POWTEXTSMALLSIZE,
	TEXTSMALLESTSIZE,
	POWTEXTSMALLESSIZE,
	TEXTBIGSIZE,
	POWTEXTBIGSIZE,
    SHAPETEXTSIZE
}
