/*
 * Keeps one screen width and height pair in static fields, which setSize replaces together.
 */
package screen;

public class ScreenSize {
	static int width;
	static int height;
	
	public static void setSize(int mwidth, int mheight){
		width = mwidth;
		height = mheight;
	}
}
