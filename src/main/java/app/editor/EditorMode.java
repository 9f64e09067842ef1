/*
 * Display modes for an editor panel, handed unchanged to its content list.
 */
package app.editor;

public enum EditorMode
{
	Preview, FullEdition, ReadOnly
}
