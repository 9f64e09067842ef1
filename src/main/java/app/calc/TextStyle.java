/*
 * Style choices for displayed text: sizes plus italic and bold variants of normal.
 */
package app.calc;

public enum TextStyle
{
	Normal,
	Small,
	Smallest,
	NormalItalic,
	NormalBold,
	NormalBoldItalic,
	Big;
}
