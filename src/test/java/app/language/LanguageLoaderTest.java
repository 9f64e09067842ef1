/*
 * Loads language files from the app's assets and checks translations through the static
 * Translator. It also checks that every translation file carries the English file's keys in the
 * same order.
 */
package app.language;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.res.AssetManager;
import app.text.Translator;

@RunWith(RobolectricTestRunner.class)
public class LanguageLoaderTest
{
    private final AssetManager assets = RuntimeEnvironment.getApplication().getAssets();

    @After
    public void disable()
    {
        Translator.setReplacements((Map<String, String>) null);
    }

    @Test
    public void chosenLanguageLoadsItsFileAndUnknownFallsBackToEnglish()
    {
        LanguageLoader loader = new LanguageLoader(null);
        loader.loadLanguage(assets, "Deutsch");
        // An unknown name falls back to English, and POLSKI leaves the source text as it is.
        assertEquals("Quadrat", Translator.translate("Kwadrat"));
        loader.loadLanguage(assets, "Klingon");
        assertEquals("Square", Translator.translate("Kwadrat"));
        assertEquals("Per₁", Translator.translate("O₁"));
        loader.loadLanguage(assets, "POLSKI");
        assertEquals("Kwadrat", Translator.translate("Kwadrat"));
    }

    private List<String> keys(String file) throws Exception
    {
        List<String> keys = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(assets.open("Languages/" + file), StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; )
        {
            // Each line must split into exactly two parts. A line with nothing after the
            // separator, whose trailing empty part split drops, fails, and so does a line with a
            // second separator.
            String[] parts = line.split(">>>");
            assertEquals(file + ": " + line, 2, parts.length);
            keys.add(parts[0]);
        }
        reader.close();
        return keys;
    }

    @Test
    public void everyLanguageFileHoldsTheSameKeys() throws Exception
    {
        // Lists compare in order, so a key moved to another line fails too.
        List<String> english = keys("english.data");
        for (String file : new String[] {"deutsch.data", "espanol.data", "francais.data", "italiano.data", "dutch.data",
                "portuguese.data", "romanian.data", "russian.data", "turkish.data"})
            assertEquals(file, english, keys(file));
    }
}
