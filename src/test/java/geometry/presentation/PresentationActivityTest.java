/*
 * Drives the geometry presentation screen under Robolectric. open builds it from an intent
 * carrying the shape's ordinal under "TaskType" and, for the paid variant, "Pro" = 1. The tests
 * then walk the decor view tree with find, type on the on-screen keyboard with press, and click
 * sheet rows with select. Tests of the free variant take the EditorPanels in tree order as
 * parameters, solution and formulas. Shapes outside PRO must accept a typed value. A PRO shape
 * shows only its figure and the menu actions. The static helpers are also imported by
 * GeometryActivityTest.
 */
package geometry.presentation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import ads.AdInitializer;
import app.diagram.FigureContainer;
import app.editor.EditorPanel;
import app.geometry.RegularPolygonQuantity;
import app.geometry.ShapeType;
import app.geometry.TriangleQuantity;
import app.keyboard.KeyboardPanel;
import app.keypad.Row;
import app.text.Translator;
import common.activity.DisclaimerActivity;
import formula.editor.Slot;
import ui.widget.DividerBar;
import ui.widget.TouchImageButton;

@RunWith(RobolectricTestRunner.class)
public class PresentationActivityTest
{
    /** The tiles that the menu opens with "Pro" = 1. */
    static final EnumSet<ShapeType> PRO = EnumSet.of(ShapeType.Octagon, ShapeType.Dodecagon, ShapeType.TruncatedCone,
            ShapeType.TriangularPrism, ShapeType.UnregularTriangularPrism, ShapeType.PentagonalPrism, ShapeType.HexagonPrism,
            ShapeType.SquarePyramid, ShapeType.TriangularPyramid, ShapeType.HexagonPyramid, ShapeType.ThalesTheorem);

    /**
     * The Robolectric application, used both to set up ads and as the intents' context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start()
    {
        // Runs before each test, so ad setup from the app's assets and resources is done before
        // any activity is built.
        AdInitializer.init(context, context.getAssets(), context.getResources());
    }

    /**
     * Depth-first pre-order walk: a view is tested before its children, so out lists matches in
     * on-screen tree order. The get(0), get(1) and get(2) calls in the tests rely on that order.
     * The same list is returned, so callers can pass a new one inline. It stays empty when nothing
     * matches.
     */
    public static <T> List<T> find(View v, Class<T> type, List<T> out)
    {
        if (type.isInstance(v))
            out.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                find(((ViewGroup) v).getChildAt(i), type, out);
        return out;
    }

    /**
     * setup() takes the activity through create, start and resume. Without pro, the "Pro" extra is
     * left out entirely rather than set to 0.
     */
    private PresentationActivity open(ShapeType type, boolean pro)
    {
        Intent intent = new Intent(context, PresentationActivity.class).putExtra("TaskType", type.ordinal());
        if (pro)
            intent.putExtra("Pro", 1);
        return Robolectric.buildActivity(PresentationActivity.class, intent).setup().get();
    }

    /**
     * Buttons are searched again for each label, so keys that change after a click are seen. Only
     * the first button with an exactly matching text is clicked. A label with no matching button
     * is skipped silently. For example, "1", "8", "0" types 180.
     */
    public static void press(View root, String... labels)
    {
        for (String label : labels)
            for (Button key : find(root, Button.class, new ArrayList<Button>()))
                if (label.equals(key.getText().toString()))
                {
                    key.performClick();
                    break;
                }
    }

    public static Row row(EditorPanel panel, int id)
    {
        // Tests pass a quantity enum's ordinal as id. get() throws NoSuchElementException when no
        // row has that id.
        return panel.getContentView().getSource().stream().filter(r -> r.getRowId() == id).findFirst().get();
    }

    public static void select(EditorPanel panel, int id)
    {
        // Every matching bar is clicked, not just the first. A null data id never equals the boxed
        // id.
        for (DividerBar bar : find(panel, DividerBar.class, new ArrayList<DividerBar>()))
            if (Integer.valueOf(id).equals(bar.getDataId()))
                bar.performClick();
    }

    /** The last token of the solution's last step: the value it arrives at. */
    public static String result(EditorPanel solution)
    {
        // Throws IndexOutOfBoundsException on an empty solution, and likewise when the last row's
        // first line is empty.
        List<Row> steps = solution.getContentView().getSource();
        String[] last = steps.get(steps.size() - 1).getFirstLine();
        return last[last.length - 1];
    }

    @Test
    public void everyFreeShapeTakesAValueTypedOnTheKeyboard()
    {
        // Opens each free shape in turn. Passing type.toString() as the message names the shape
        // that fails.
        for (ShapeType type : EnumSet.complementOf(PRO))
        {
            View root = open(type, false).getWindow().getDecorView();
            assertFalse(type.toString(), find(root, FigureContainer.class, new ArrayList<FigureContainer>()).isEmpty());
            // Nothing is selected first, so the typed 3 must land in the first row. That row is
            // expected to have focus when the screen opens.
            press(root, "3");
            EditorPanel parameters = find(root, EditorPanel.class, new ArrayList<EditorPanel>()).get(0);
            Row first = parameters.getContentView().getSource().get(0);
            assertArrayEquals(type.toString(), new String[] {"3"}, first.getFirstLine());
            assertNull(type.toString(), first.getErrorText());
        }
    }

    @Test
    public void derivedValueShowsItsSolutionAndClearAllEmptiesThePanels()
    {
        PresentationActivity activity = open(ShapeType.Square, false);
        // The device is in English, so the screen is too.
        assertEquals("Square", activity.getHeader().getTextValue());
        View root = activity.getWindow().getDecorView();
        List<EditorPanel> panels = find(root, EditorPanel.class, new ArrayList<EditorPanel>());
        EditorPanel parameters = panels.get(0), solution = panels.get(1), formulas = panels.get(2);
        // Menu index 1 toggles the formulas panel and index 2 clears everything, in tree order.
        List<TouchImageButton> menu = find(root, TouchImageButton.class, new ArrayList<TouchImageButton>());
        // f(x) with nothing solved shows no empty panel.
        menu.get(1).performClick();
        assertEquals(View.GONE, formulas.getVisibility());
        press(root, "3");
        // A side of 3 typed into the first row yields an area of 3 × 3 = 9. The row is looked up
        // by the enum ordinal, which row() and select() both match.
        int area = RegularPolygonQuantity.Area.ordinal();
        assertArrayEquals(new String[] {"9"}, row(parameters, area).getFirstLine());

        select(parameters, area);
        assertEquals(View.VISIBLE, solution.getVisibility());
        assertEquals("9", result(solution));
        menu.get(1).performClick();
        assertEquals(View.VISIBLE, formulas.getVisibility());

        // Clear-all hides the solution and resets the side row to a single empty token, not to an
        // empty array.
        menu.get(2).performClick();
        assertEquals(View.GONE, solution.getVisibility());
        assertArrayEquals(new String[] {""}, row(parameters, RegularPolygonQuantity.Side.ordinal()).getFirstLine());
    }

    @Test
    public void rejectedValueShowsTheSheetsMessage()
    {
        View root = open(ShapeType.Square, false).getWindow().getDecorView();
        press(root, "0");
        EditorPanel parameters = find(root, EditorPanel.class, new ArrayList<EditorPanel>()).get(0);
        // The expected text is the translated template with its %s filled by "0". It is compared
        // with the first row's error.
        assertEquals(String.format(Translator.translate("Wartość musi być większa niż %s"), "0"),
                parameters.getContentView().getSource().get(0).getErrorText());
    }

    @Test
    public void refusedValueLeavesNothingOfItselfInTheSheet()
    {
        View root = open(ShapeType.Triangle, false).getWindow().getDecorView();
        EditorPanel parameters = find(root, EditorPanel.class, new ArrayList<EditorPanel>()).get(0);
        // Alpha is selected before typing, so 180 goes to the Alpha row and is refused.
        select(parameters, TriangleQuantity.Alpha.ordinal());
        press(root, "1", "8", "0");
        assertNotNull(row(parameters, TriangleQuantity.Alpha.ordinal()).getErrorText());
        select(parameters, TriangleQuantity.Beta.ordinal());
        press(root, "3", "0");
        // Beta now holds 30 while Gamma must stay blank: the refused Alpha takes no part in
        // deriving it.
        assertArrayEquals(new String[] {""}, row(parameters, TriangleQuantity.Gamma.ordinal()).getFirstLine());
    }

    @Test
    public void proShapeShowsTheFigureAndTheProActionOnly()
    {
        PresentationActivity activity = open(ShapeType.Octagon, true);
        View root = activity.getWindow().getDecorView();
        // A PRO shape has no sheet at all, and its keyboard exists but is hidden.
        assertTrue(find(root, EditorPanel.class, new ArrayList<EditorPanel>()).isEmpty());
        assertEquals(View.GONE, find(root, KeyboardPanel.class, new ArrayList<KeyboardPanel>()).get(0).getVisibility());
        assertFalse(find(root, FigureContainer.class, new ArrayList<FigureContainer>()).isEmpty());
        List<TouchImageButton> menu = find(root, TouchImageButton.class, new ArrayList<TouchImageButton>());
        // getNextStartedActivity removes the intent it returns, so each assertion sees only its
        // own click. Index 2 opens the store page and index 0 opens the disclaimer.
        menu.get(2).performClick();
        assertEquals("market://details?id=main.common.mathlab.pro",
                shadowOf(activity).getNextStartedActivity().getData().toString());
        menu.get(0).performClick();
        assertEquals(DisclaimerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rejectedValueShowsItsMessageUnderTheTypedFormula()
    {
        View root = open(ShapeType.Square, false).getWindow().getDecorView();
        press(root, "0");
        // The message view is the second child of the first Slot. It must be visible and show the
        // same text that the row's error holds.
        TextView message = (TextView) find(root, Slot.class, new ArrayList<Slot>()).get(0).getChildAt(1);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(String.format(Translator.translate("Wartość musi być większa niż %s"), "0"), message.getText().toString());
    }
}
