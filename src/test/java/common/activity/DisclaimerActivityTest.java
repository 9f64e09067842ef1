/*
 * Starts the disclaimer screen under Robolectric and clicks its other-apps grid and its three menu
 * items, reading the intent each click starts from the activity's shadow. The settings and
 * what's-new intents are then used to build those screens. The settings test saves a language
 * change and reloads it through AdInitializer.
 */
package common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import ads.AdInitializer;
import app.core.AppSettings;
import main.common.mathlab.GeometryWhatNewActivity;
import main.common.mathlab.R;
import ui.widget.ColumnGridView;

@RunWith(RobolectricTestRunner.class)
public class DisclaimerActivityTest
{
    private DisclaimerActivity activity;

    @Before
    public void start()
    {
        Context context = RuntimeEnvironment.getApplication();
        AdInitializer.init(context, context.getAssets(), context.getResources());
        Intent intent = new Intent(context, DisclaimerActivity.class);
        // The topBackground set here is expected again on the settings intent.
        intent.putExtra("topBackground", R.drawable.paneltop);
        intent.putExtra("background", R.drawable.bacgroundmain);
        intent.putExtra("logo", R.drawable.logo);
        activity = Robolectric.buildActivity(DisclaimerActivity.class, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, Class<T> type)
    {
        // Searches depth-first, the view itself first, and returns the first match in child order,
        // or null.
        if (type.isInstance(v))
            return (T) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    private Intent click(View v)
    {
        v.performClick();
        // Returns null if the click started nothing, which fails the caller as soon as it reads
        // the intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void otherAppsLeaveOutTheAppsOwnPackage()
    {
        ColumnGridView grid = find(activity.getWindow().getDecorView(), ColumnGridView.class);
        ArrayList<String> ids = new ArrayList<String>();
        // Each adapter view is built and clicked in turn, and each started intent carries an app's
        // package in its id query parameter.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            ids.add(click(grid.getAdapter().getView(i, null, grid)).getData().getQueryParameter("id"));

        // Nine apps, with this app's own package left out but its .pro package kept.
        assertEquals(9, ids.size());
        assertFalse(ids.contains(activity.getPackageName()));
        assertTrue(ids.contains(activity.getPackageName() + ".pro"));
    }

    @Test
    public void rateStartsTheMarketUriAsTheUriCallbackDoes()
    {
        MenuBar menu = find(activity.getHeader(), MenuBar.class);
        Intent rate = click(menu.getChildAt(0));
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=main.common.mathlab"), rate.getData());

        // The callback is given the same URI and must start an intent with it.
        AppSettings.getUriCallback().onUriSelected(activity, rate.getData());
        assertEquals(rate.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void settingsStartsTheSettingsScreenWithItsOptionsAndStoresAChange() throws Exception
    {
        Intent settings = click(find(activity.getHeader(), MenuBar.class).getChildAt(1));
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The top background is passed on, while the tutorial flag is not.
        assertEquals(R.drawable.paneltop, settings.getIntExtra("topBackground", 0));
        assertFalse(settings.hasExtra("showTutorial"));

        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        android.preference.PreferenceScreen preferences = screen.getPreferenceScreen();
        // Three top-level entries, while findPreference also searches nested groups, which is how
        // all six keys are found.
        assertEquals(3, preferences.getPreferenceCount());
        for (String key : new String[] {"turorial", "language", "decimalPrecision", "resultsInDecimal", "keyboardSize", "version"})
            org.junit.Assert.assertNotNull(key, preferences.findPreference(key));
        android.preference.ListPreference language = (android.preference.ListPreference) preferences.findPreference("language");
        assertTrue(java.util.Arrays.asList(language.getEntries()).contains("Deutsch"));

        // Stopping a changed settings screen ends the process, so the change is saved as onStop saves it.
        language.setValue("Deutsch");
        // saveSettings is private, so it is reached by reflection.
        java.lang.reflect.Method save = SettingsActivity.class.getDeclaredMethod("saveSettings");
        save.setAccessible(true);
        save.invoke(screen);
        assertEquals("Deutsch", AppSettings.getLanguage(screen));
        // The next start loads the stored language.
        AdInitializer.init(screen, screen.getAssets(), screen.getResources());
        // The init read the stored language, so translation now comes from the Deutsch file.
        assertEquals("Quadrat", app.text.Translator.translate("Kwadrat"));
    }

    @Test
    public void whatsNewOpensTheWhatsNewScreenThroughTheCallback()
    {
        Intent whatsNew = click(find(activity.getHeader(), MenuBar.class).getChildAt(2));
        assertEquals(GeometryWhatNewActivity.class.getName(), whatsNew.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(GeometryWhatNewActivity.class, whatsNew).setup().get();
        ViewGroup items = screen.findViewById(app.resources.AppResources.Ids.mainLayout);
        // The what's-new layout holds four items.
        assertEquals(4, items.getChildCount());
    }
}
