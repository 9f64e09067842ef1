package app.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import app.calc.AbstractSheet;
import app.calc.CellStore;
import app.calc.Validation;
import app.keypad.KeyboardMode;
import app.keypad.KeypadView;
import formula.editor.FormulaEditor;
import symbolic.algebra.Expression;
import symbolic.algebra.ExpressionParser;

@RunWith(RobolectricTestRunner.class)
public class KeyboardPanelTest
{
    private final Context context = RuntimeEnvironment.getApplication();

    private static AbstractSheet sheet()
    {
        return new AbstractSheet()
        {
            private final HashMap<Integer, Expression> values = new HashMap<Integer, Expression>();
            {
                data = new CellStore();
                data.setCellValues(0, new String[] {"a"});
                data.setCellValues(1, new String[] {"b"});
            }
            public void setCell(int row, Expression result) { values.put(row, result); }
            public Expression getCell(int row) { return values.get(row); }
            public Validation createResult(int row, Expression cell) { setCell(row, cell); return null; }
            protected void invalidate() { }
        };
    }

    private static Button key(View v, String label)
    {
        if (v instanceof Button && label.equals(((Button) v).getText().toString()))
            return (Button) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            {
                Button b = key(((ViewGroup) v).getChildAt(i), label);
                if (b != null)
                    return b;
            }
        return null;
    }

    private static void press(KeyboardPanel panel, String... labels)
    {
        for (String label : labels)
            key(panel, label).performClick();
    }

    @Test
    public void keysReachTheActiveRowAsParsedText()
    {
        final AbstractSheet sheet = sheet();
        KeyboardPanel panel = new KeyboardPanel(context, sheet, false, true);
        final int[] active = {0};
        final FormulaEditor editor = new FormulaEditor();
        panel.setSelectionListener(new SelectionListener()
        {
            public void onValueSelected(int value) { active[0] = value; }
        });
        panel.setTextInputListener(new TextInputListener()
        {
            public void onTextEntered(String text)
            {
                editor.input(text);
                if (!editor.checkIncomplete())
                    sheet.createResult(active[0], new ExpressionParser(editor.toStringArray()).parse());
            }
        });
        panel.setSelectedButton(1);

        press(panel, "1", "2");
        assertEquals(12, sheet.getCell(1).evaluate(), 1e-9);
        press(panel, "←");
        assertEquals(1, sheet.getCell(1).evaluate(), 1e-9);
        press(panel, "C", "/", "3", "↴", "4", "↴");
        assertEquals(0.75, sheet.getCell(1).evaluate(), 1e-9);
        press(panel, "C", "√", "9", "↴");
        assertEquals(3, sheet.getCell(1).evaluate(), 1e-9);
        press(panel, "C", "5", "x²");
        assertEquals(25, sheet.getCell(1).evaluate(), 1e-9);
        assertNull(sheet.getCell(0));
    }

    @Test
    public void keyboardSizeSettingPicksTheMode() throws Exception
    {
        Field size = KeyboardPanel.class.getDeclaredField("sizeSetting");
        size.setAccessible(true);
        size.set(null, KeyboardMode.None);
        context.getSharedPreferences("NaNSolversFiles", Context.MODE_PRIVATE).edit()
                .putInt("keyboardSize", KeyboardMode.Big.ordinal()).commit();

        KeypadView big = (KeypadView) new KeyboardPanel(context, sheet(), false, false).getChildAt(0);
        assertEquals(4, big.getChildCount());

        KeypadView small = (KeypadView) new KeyboardPanel(context, sheet(), false, true).getChildAt(0);
        assertEquals(3, small.getChildCount());
        assertEquals(KeyboardMode.Small.ordinal(), context.getSharedPreferences("NaNSolversFiles",
                Context.MODE_PRIVATE).getInt("keyboardSize", -1));
    }
}
