/*
 * Euclidean distance between two points, computed in double precision and narrowed to float.
 */
package app.diagram;

import android.graphics.PointF;

public class Geometry
{
	public static float distance(PointF p1, PointF p2)
	{
		return (float)Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));
	}
}
