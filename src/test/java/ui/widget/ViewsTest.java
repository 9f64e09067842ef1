/*
 * Runs Robolectric tests against the application context for the custom views. They cover the
 * formula cursor's blinking and measured width, a keypad Row built without sub-rows, the LabelView
 * text round trip, and the image tile's size and icon alpha after being disabled and re-enabled.
 */
package ui.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import app.keypad.Row;
import formula.editor.CursorView;
import formula.editor.FormulaView;
import main.common.mathlab.GeometryActivity;
import symbolic.algebra.FormulaTags;

/** The views that show the rows being edited and the menu tiles. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest
{
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void cursorBlinksInOneLoopAndTakesTheOfferedWidth() throws Exception
    {
        CursorView cursor = new CursorView(context);
        // The cursor is placed in a set-up activity so it is attached to a window and its posted
        // main-looper tasks can run when the looper idles.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(cursor);
        String[] withCursor = {"1", FormulaTags.absBar};
        cursor.setFormula(withCursor);
        // setFormula is called twice with the same tokens. After queued tasks run, the private
        // renderer's highlight alpha is expected to be 0.
        cursor.setFormula(withCursor);
        shadowOf(Looper.getMainLooper()).idle();
        // The field is read by reflection, so renaming renderer in CursorView breaks this test.
        Field renderer = CursorView.class.getDeclaredField("renderer");
        renderer.setAccessible(true);
        assertEquals(0, ((FormulaView) renderer.get(cursor)).getLayout().getHighlightPaint().getAlpha());

        cursor.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
        // Comparing with getMeasuredWidthAndState also requires that no measured-state bits, such
        // as too-small, are set on the 300 width.
        assertEquals(300, cursor.getMeasuredWidthAndState());
    }

    @Test
    public void rowWithoutSubRowsHasNoFirstLine()
    {
        assertNull(new Row(new String[] {"a"}, null, 0, false, null, "title").getFirstLine());
    }

    @Test
    public void labelViewShowsItsText()
    {
        // The empty anonymous body lets the test create a LabelView instance directly.
        LabelView label = new LabelView(context) {};
        label.setTextValue("a");
        assertEquals("a", label.getTextValue());
    }

    @Test
    public void tileShowsTheGivenImageItsCaptionAndFullAlphaWhenEnabledAgain()
    {
        // The launcher sets the display scale that the caption's size follows.
        Robolectric.buildActivity(GeometryActivity.class).setup();
        ImageLabelView tile = new ImageLabelView(context);
        tile.setTextAndColor("Square", 0);
        tile.setImage(Bitmap.createBitmap(96, 60, Bitmap.Config.ARGB_8888));
        tile.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The tile takes the 96 px width of its image, and its height must exceed the 60 px image
        // to leave room for the caption.
        assertEquals(96, tile.getMeasuredWidth());
        assertTrue(tile.getMeasuredHeight() > 60);

        Canvas canvas = new Canvas(Bitmap.createBitmap(96, 120, Bitmap.Config.ARGB_8888));
        // Drawing once while disabled and again after re-enabling checks that the icon paint's
        // alpha is restored to full 255.
        tile.setEnabled(false);
        tile.draw(canvas);
        tile.setEnabled(true);
        tile.draw(canvas);
        assertEquals(255, tile.iconPaint.getAlpha());
    }
}
