/*
 * Builds a vertical panel with a horizontally scrolling row of selection buttons above a
 * KeypadView, one button for each unflagged cell key of the sheet's CellStore. Clicking a button
 * highlights it, hides or shows the keypad depending on whether its key is in the solution type
 * list, and notifies the SelectionListener. Key presses are forwarded to the TextInputListener.
 * The keypad size lives in a static field shared by all panels and is saved by ordinal under
 * "keyboardSize" whenever the keypad changes mode; after such a change the button row stays
 * visible only for the Small and Zero modes.
 */
package app.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import app.calc.AbstractSheet;
import app.calc.CellStore;
import app.calc.PaintFactory;
import app.keypad.KeyClickListener;
import app.keypad.KeyboardMode;
import app.keypad.KeypadView;
import app.keypad.ModeChangeListener;
import app.res.basic.AppResources;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Panel zawierający przycisk z klawiaturą oraz ewentualne wiersze przycisków pómocniczych
 *
 */
public class KeyboardPanel extends LinearLayout
{
    /**
     * Supplies the cell keys, and the first element of each cell array becomes the button text.
     */
    private CellStore typeProvider;
    private HorizontalScrollView scrollView;
    /**
     * Insertion order follows getKeys, so the first entry is the button the constructor
     * preselects.
     */
    private LinkedHashMap<Integer, Button> buttonsByType;
    /**
     * Only this button carries the red highlight filter, which is cleared when another button is
     * chosen.
     */
    private Button selectedButton = null;
    private KeypadView keyboard;
    private SelectionListener selectionListener;
    private ArrayList<Integer> solutionTypes;
    /**
     * Records whether updateKeyboardVisibility hid the keypad, so setSolutionTypes knows when it
     * must re-evaluate.
     */
    private boolean keyboardHidden;
    private TextInputListener textInputListener;
    /**
     * Shared by every panel; None means the value has not been loaded from preferences yet.
     */
    private static KeyboardMode sizeSetting = KeyboardMode.None;

    /**
     * Tworzy panel
     * @param context context
     * @param sheet Kartka, z którą powiązany jest panel
     */
    public KeyboardPanel(Context context, AbstractSheet sheet, boolean biggerFont, boolean keyboardSmall)
    {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);

        // The stored ordinal indexes KeyboardMode.values(), so reordering the enum changes what
        // saved values mean; a missing key yields ordinal 1.
        if(sizeSetting == KeyboardMode.None)
        {
            SharedPreferences prefs = context.getSharedPreferences("NaNSolversFiles", Context.MODE_PRIVATE);
            sizeSetting = KeyboardMode.values()[prefs.getInt("keyboardSize", 1)];
        }

        // Forcing a small keypad also changes the static setting seen by later panels, though this
        // code does not write it to preferences.
        if(keyboardSmall)
            sizeSetting = KeyboardMode.Small;

        // The keypad is big only when the shared setting is Big; the edit flag comes from the
        // sheet.
        keyboard = new KeypadView(context, sizeSetting == KeyboardMode.Big, keyboardSmall, sheet.supportsEdit());
        keyboard.setKeyListener(new KeyClickListener()
        {
            @Override
            public void onKeyClick(String eventName)
            {
                // Key presses are dropped until a TextInputListener has been set.
                if(textInputListener != null)
                    textInputListener.onTextEntered(eventName);
            }
        });

        typeProvider = sheet.getData();
        buttonsByType = new LinkedHashMap<Integer, Button>();

        this.scrollView = new HorizontalScrollView(context);
        LinearLayout.LayoutParams horographic=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        scrollView.setPadding(0,5,0,3);
        scrollView.setLayoutParams(horographic);
        scrollView.setHorizontalScrollBarEnabled(true);

        LinearLayout buttonPanel = new LinearLayout(context);
        buttonPanel.setLayoutParams(horographic);
        LayoutParams viewLayout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        // Sizes go through PaintFactory scaling so they grow on large screens.
        setPadding(PaintFactory.scalePixels(1), 0, PaintFactory.scalePixels(1), 0);
        buttonPanel.setOrientation(HORIZONTAL);

        LayoutParams linearLayout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                PaintFactory.scalePixels(40));
        linearLayout.setMargins(PaintFactory.scalePixels(2), PaintFactory.scalePixels(0), PaintFactory.scalePixels(2), PaintFactory.scalePixels(0));


        // Keys the sheet flags get no button, so they cannot be chosen from this row.
        for(final int type : typeProvider.getKeys())
        {
            if(sheet.isCellFlagged(type))
                continue;

            final Button choose = new Button(context);
            choose.setBackgroundResource(AppResources.Drawable.choicesflat);
            choose.setShadowLayer(0.6f, 1, 1, Color.WHITE);
            choose.setTextColor(Color.BLACK);

            // Buttons are stored by key so that setSelectedButton can find them.
            buttonsByType.put(type, choose);

            choose.setMinWidth(PaintFactory.scalePixels(50));
            // The tag carries the key that updateKeyboardVisibility later reads back.
            choose.setTag(type);
            choose.setLayoutParams(linearLayout);
            choose.setText(typeProvider.getCell(type)[0]);
            choose.setTextSize(PaintFactory.scaleLine(16));
            choose.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ((Button)v).getBackground().setColorFilter(new LightingColorFilter(Color.WHITE,0xFFAA0000));

                    // The new highlight is applied before the old one is cleared, so clicking the
                    // same button again leaves it highlighted.
                    if(selectedButton != null && selectedButton != (Button)v)
                        selectedButton.getBackground().clearColorFilter();

                    selectedButton = (Button)v;

                    updateKeyboardVisibility();

                    if(selectionListener != null)
                        selectionListener.onValueSelected(type);
                }
            });

            buttonPanel.addView(choose);
        }

        Iterator<Map.Entry<Integer, Button>> iterator = buttonsByType.entrySet().iterator();
        // At least one unflagged key is required, because with an empty map iterator.next() throws
        // NoSuchElementException; this preselection neither notifies the listener nor updates the
        // keypad visibility.
        selectedButton = iterator.next().getValue();
        selectedButton.getBackground().setColorFilter(new LightingColorFilter(Color.WHITE,0xFFAA0000));

        scrollView.addView(buttonPanel);
        addView(scrollView);
        addView(keyboard);

        // przy zmianie rozmiaru klawiatury zapamiętuje go i pokazuje pasek przycisków tylko dla małej klawiatury
        keyboard.setOnKeyboardChangeListener(new ModeChangeListener()
        {

            @Override
            public void onModeChanged(KeyboardMode newMode)
            {
                // Only Small and Zero show the selection row; every other mode hides it.
                if(newMode == KeyboardMode.Small || newMode == KeyboardMode.Zero)
                    scrollView.setVisibility(VISIBLE);
                else
                    scrollView.setVisibility(GONE);

                SharedPreferences.Editor preferences = getContext().getSharedPreferences("NaNSolversFiles",
                        Context.MODE_PRIVATE).edit();
                // The mode is saved by ordinal and also written to the static field, so panels
                // created later start in this mode.
                preferences.putInt("keyboardSize", newMode.ordinal());
                preferences.commit();
                sizeSetting = newMode;
            }
        });
    }

    /**
     * Ustawia listener który jest wywoływany gdy zostanie wybrany typ w klawiaturze
     * @param selectionListener listener
     */
    public void setSelectionListener(SelectionListener selectionListener)
    {
        this.selectionListener = selectionListener;
    }

    /**
     * Ustawia listener który jest wywoływany gdy zostanie naciśniety klawisz
     * @param textInputListener
     */
    public void setTextInputListener(TextInputListener textInputListener)
    {
        this.textInputListener = textInputListener;
    }

    /**
     * Ustawia typy solvera dla których należy schować klawiaturę
     * @param solutions Typy
     */
    public void setSolutionTypes(ArrayList<Integer> solutions)
    {
        this.solutionTypes = solutions;
        // An empty list can only make the keypad visible again, so it is re-evaluated only when
        // hidden; a non-empty list takes effect on the next selection.
        if (this.solutionTypes.size() == 0 && selectedButton != null && keyboardHidden)
            updateKeyboardVisibility();
    }

    /**
     * Ustawia typ solvera który ma być domyślnie zaznaczony
     * @param type Typ
     */
    public void setSelectedButton(Integer type)
    {
        if (selectedButton != null) {
            selectedButton.getBackground().clearColorFilter();
        }
        // type must have a button and setSelectionListener must have been called first, because
        // both are used below without null checks.
        selectedButton = buttonsByType.get(type);
        selectedButton.getBackground().setColorFilter(new LightingColorFilter(Color.WHITE,0xFFAA0000));
        selectionListener.onValueSelected(type);
        updateKeyboardVisibility();
    }

    /**
     * Pokazuje lub ukrywa klawiaturę jeżeli aktualne wartości są na liście do schowania
     */
    private void updateKeyboardVisibility()
    {
        // Nothing changes until setSolutionTypes has been called, so the keypad stays visible by
        // default.
        if(selectedButton != null && solutionTypes != null && selectedButton.getTag() != null)
        {
            int type = (Integer)selectedButton.getTag();

            if(solutionTypes.contains(type))
            {
                keyboard.setVisibility(View.GONE);
                keyboardHidden = true;
            }
            else
            {
                keyboard.setVisibility(View.VISIBLE);
                keyboardHidden = false;
            }
        }
    }
}
