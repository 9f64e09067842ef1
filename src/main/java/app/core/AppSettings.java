/*
 * Holds the process-wide flavor config and the callbacks in static fields, and reads user
 * preferences from the private "NaNSolversFiles" preference file. initialize must be called before
 * getConfig or isSmallScreen, which stop the process with exit code 2 while no config is set. The
 * preference getters supply defaults when a key is missing. checkVersionChanged both compares and
 * records the installed version code, so it reports a given upgrade only once.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import app.keypad.KeyboardMode;
import app.text.Translator;

/**
 * Ustawieinia aplikacji
 */
public class AppSettings
{
    /**
     * Static callbacks set by the app and read back elsewhere; they are null until a setter runs.
     */
    private static UriCallback uriCallback;
    private static ActivityCallback activityCallback;

    private static boolean initialized = false;
    private static AppFlavor config;
    private static boolean smallScreen = false;

    /**
     * Inicjalizacja AppSettings
     * @param activity Aktywność
     * @param config Konfiguracja
     */
    public static void initialize( final AppFlavor config, Context activity)
    {
        AppSettings.config = config;
        initialized = true;

        Resources res = activity.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();

        // Screens 320 pixels tall or less count as small: a 240x320 display is small, while
        // 480x800 is not.
        smallScreen = metrics.heightPixels <= 320;
    }
    public static boolean isSmallScreen()
    {
        if(config == null)
            System.exit(2);

        return smallScreen;
    }

    public static AppFlavor getConfig()
    {
        if(config == null)
        {
            System.exit(2);
        }

        return config;
    }
    /**
     * Pobierz aktualnie wybrany język
     * @param context Kontekst
     * @return Symbol języka
     */
    public static String getLanguage(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("NaNSolversFiles", Context.MODE_PRIVATE);
        // The value "-1" means no language was chosen explicitly; getLanguageOrDefault maps it to
        // the translated system label.
        return prefs.getString("language", "-1");
    }

    public static int getVisitCount(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("NaNSolversFiles", Context.MODE_PRIVATE);
        // Returns 0 when no count has been stored yet.
        return prefs.getInt("visitcount28", 0);
    }
    public static void setVisitCount(Context context, int value)
    {
        SharedPreferences prefs = context.getSharedPreferences("NaNSolversFiles", Context.MODE_PRIVATE);
        SharedPreferences.Editor preferences = prefs.edit();
        preferences.putInt("visitcount28", value);
        // commit writes synchronously, so the new value is persisted when this returns.
        preferences.commit();
    }

    public static boolean checkVersionChanged(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("NaNSolversFiles", Context.MODE_PRIVATE);
        // A value of -1 means no version has been recorded yet, as on the first run after install.
        int version = prefs.getInt("Version", -1);

        // The current code is stored before the result is computed, so a second call after the
        // same upgrade returns false.
        SharedPreferences.Editor preferences = prefs.edit();
        preferences.putInt("Version", getVersionCode(context));
        preferences.commit();

        // For example, stored 27 with installed 28 gives true, while a first run with stored -1
        // gives false.
        return version != -1 && version !=  getVersionCode(context);
    }
    public static String getLanguageOrDefault(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("NaNSolversFiles", Context.MODE_PRIVATE);
        // A missing key and the "-1" marker both yield the translated "<Systemowy>" label.
        String value = prefs.getString("language", Translator.translate("<Systemowy>"));

        if(value.equals("-1"))
            value = Translator.translate("<Systemowy>");

        return value;
    }

    /**
     * Czy używać tutoriali
     * @param context Context
     */
    public static boolean isTutorialEnabled(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("NaNSolversFiles", Context.MODE_PRIVATE);
        // Defaults to true when the key is absent; any code that writes this setting must use the
        // same key string.
        return prefs.getBoolean("turorial", true);
    }

    public static int getKeyboardSize(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("NaNSolversFiles", Context.MODE_PRIVATE);
        // The default is the ordinal of KeyboardMode.Small, matching KeyboardPanel, which stores
        // the mode by ordinal.
        return prefs.getInt("keyboardSize", KeyboardMode.Small.ordinal());
    }

    public static String getVersionName(Context context)
    {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();

        // The value "???" is returned if the package lookup fails.
        String result = "???";
        try
        {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            result = info.versionName;
        }
        catch (PackageManager.NameNotFoundException e1)
        {}

        return result;
    }

    public static int getVersionCode(Context context)
    {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        // A failed lookup returns -1, which checkVersionChanged would then store and compare like
        // any other code.
        int versionCode = -1;
        try
        {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            versionCode = info.versionCode;
        }
        catch (PackageManager.NameNotFoundException e1)
        {}

        return versionCode;
    }

    public static int getDecimalPrecision(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("NaNSolversFiles", Context.MODE_PRIVATE);
        // Defaults to 4 digits when nothing is stored.
        int precision = prefs.getInt("decimalPrecision", 4);

        return precision;
    }

    public static boolean isResultsInDecimal(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("NaNSolversFiles", Context.MODE_PRIVATE);
        return prefs.getBoolean("resultsInDecimal", false);
    }
    public static void setUriCallback(UriCallback callback)
    {
        uriCallback = callback;
    }
    public static UriCallback getUriCallback()
    {
        return uriCallback;
    }
    public static void setActivityCallback(ActivityCallback callback)
    {
        activityCallback = callback;
    }
    public static ActivityCallback getActivityCallback()
    {
        return activityCallback;
    }
}
