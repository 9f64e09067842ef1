/*
 * Runs the square's presentation screen and keyboard panels under Robolectric. One test presses
 * keys by their labels and reads the tokens of the area row. The other two check that the stored
 * keyboard size chooses the keypad and that the small keypad's strip of row buttons reports the
 * chosen row. Key presses build on each other within a test, since the screen keeps its entry
 * state between areaAfter calls.
 */
package app.keyboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.HorizontalScrollView;
import ads.AdInitializer;
import app.editor.EditorPanel;
import app.geometry.RegularPolygonQuantity;
import app.geometry.ShapeType;
import app.geometry.SquareFigure;
import app.keypad.KeyboardMode;
import app.keypad.KeypadView;
import geometry.presentation.PresentationActivity;
import geometry.presentation.PresentationActivityTest;

@RunWith(RobolectricTestRunner.class)
public class KeyboardPanelTest
{
    private final Context context = RuntimeEnvironment.getApplication();

    private static String[] areaAfter(View screen, String... labels)
    {
        // The presses land on the active row, and the area row is read from the first EditorPanel
        // found.
        PresentationActivityTest.press(screen, labels);
        EditorPanel parameters = PresentationActivityTest.find(screen, EditorPanel.class, new ArrayList<EditorPanel>()).get(0);
        return PresentationActivityTest.row(parameters, RegularPolygonQuantity.Area.ordinal()).getFirstLine();
    }

    @Test
    public void keysReachTheActiveRowAsTheParserReadsThem()
    {
        AdInitializer.init(context, context.getAssets(), context.getResources());
        Intent square = new Intent(context, PresentationActivity.class).putExtra("TaskType", ShapeType.Square.ordinal());
        View screen = Robolectric.buildActivity(PresentationActivity.class, square).setup().get().getWindow().getDecorView();

        // The area is the square of what was typed. 12 gives 144, deleting the 2 leaves 1, 3/4
        // gives 9/16 as fraction tokens, √9 is 3 giving 9, and 5² gives 625. C clears the row, and
        // ↴ moves past the part being typed.
        assertArrayEquals(new String[] {"144"}, areaAfter(screen, "1", "2"));
        assertArrayEquals(new String[] {"1"}, areaAfter(screen, "←"));
        assertArrayEquals(new String[] {"<fraction>", "<counter>", "9", "<\\counter>", "<denominator>", "16", "<\\denominator>", "<\\fraction>"},
                areaAfter(screen, "C", "/", "3", "↴", "4", "↴"));
        assertArrayEquals(new String[] {"9"}, areaAfter(screen, "C", "√", "9", "↴"));
        assertArrayEquals(new String[] {"625"}, areaAfter(screen, "C", "5", "x²"));
    }

    @Test
    public void keyboardSizeSettingPicksTheMode() throws Exception
    {
        // The mode is held in a static field, so it is reset to None before writing the preference
        // that the next panel is expected to read.
        Field size = KeyboardPanel.class.getDeclaredField("sizeSetting");
        size.setAccessible(true);
        size.set(null, KeyboardMode.None);
        context.getSharedPreferences("NaNSolversFiles", Context.MODE_PRIVATE).edit()
                .putInt("keyboardSize", KeyboardMode.Big.ordinal()).commit();

        KeypadView big = PresentationActivityTest.find(new KeyboardPanel(context, new SquareFigure(), false, false),
                KeypadView.class, new ArrayList<KeypadView>()).get(0);
        // The big keypad has four rows and the small one three. Building the small one also stores
        // Small as the preference.
        assertEquals(4, big.getChildCount());

        KeypadView small = PresentationActivityTest.find(new KeyboardPanel(context, new SquareFigure(), false, true),
                KeypadView.class, new ArrayList<KeypadView>()).get(0);
        assertEquals(3, small.getChildCount());
        assertEquals(KeyboardMode.Small.ordinal(), context.getSharedPreferences("NaNSolversFiles",
                Context.MODE_PRIVATE).getInt("keyboardSize", -1));
    }

    @Test
    public void smallKeyboardShowsTheRowButtonsThatPickTheRow()
    {
        KeyboardPanel panel = new KeyboardPanel(context, new SquareFigure(), false, true);
        // A one-slot array so that the lambda can record the selected row type.
        final int[] picked = {-1};
        panel.setSelectionListener(type -> picked[0] = type);
        HorizontalScrollView strip = PresentationActivityTest.find(panel, HorizontalScrollView.class,
                new ArrayList<HorizontalScrollView>()).get(0);
        assertEquals(View.VISIBLE, strip.getVisibility());
        PresentationActivityTest.press(strip, "d");
        assertEquals(RegularPolygonQuantity.Diagonal.ordinal(), picked[0]);
    }
}
