package main.common.mathlab;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The start command (see README): runs the launcher as the device would, writes a screenshot of
 * its window to target/start.png and prints the texts drawn on it. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    /** Draws the window into a bitmap, keeping each text drawn on the way. */
    static List<String> draw(Activity activity, File png) throws Exception
    {
        View window = activity.getWindow().getDecorView();
        // Two passes, as on a device: some views size themselves from their laid-out children.
        for (int pass = 0; pass < 2; pass++)
        {
            // EXACTLY forces the window to 480×800 px whatever its content asks for.
            window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            window.layout(0, 0, 480, 800);
        }
        // The bitmap matches the laid-out size, so nothing is cropped or padded.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        final List<String> texts = new ArrayList<String>();
        // Records the texts in draw order before drawing them. Only these two drawText overloads
        // are recorded.
        window.draw(new Canvas(bitmap)
        {
            @Override
            public void drawText(String text, float x, float y, Paint paint)
            {
                texts.add(text);
                super.drawText(text, x, y, paint);
            }

            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint)
            {
                // Only the drawn range start..end is kept, not the whole sequence.
                texts.add(text.subSequence(start, end).toString());
                super.drawText(text, start, end, x, y, paint);
            }
        });
        // A null file skips the screenshot and only returns the texts.
        if (png != null)
        {
            // The result of mkdirs is ignored; if the folder cannot be made, FileOutputStream
            // throws.
            png.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(png);
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        return texts;
    }

    @Test
    public void start() throws Exception
    {
        Activity launcher = Robolectric.buildActivity(GeometryActivity.class).setup().get();
        // The relative path resolves against the working directory of the run.
        File png = new File("target/start.png");
        for (String text : draw(launcher, png))
            System.out.println(text);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
