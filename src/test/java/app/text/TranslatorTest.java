/*
 * Sets a small replacement map and checks that translate looks up the text stripped of its
 * surrounding characters and puts those back around the translation. Unknown text, and any text
 * while replacements are null, comes back unchanged.
 */
package app.text;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class TranslatorTest
{
    @After
    public void disable()
    {
        Translator.setReplacements((Map<String, String>) null);
    }

    @Test
    public void looksUpTheTrimmedCoreAndKeepsWhatSurroundsIt()
    {
        Map<String, String> words = new HashMap<String, String>();
        words.put("Dane", "Given");
        words.put("Systemowy", "System");
        words.put("Pole ?", "Area ?");
        Translator.setReplacements(words);
        assertEquals("Given:", Translator.translate("Dane:"));
        assertEquals("<System>", Translator.translate("<Systemowy>"));
        // The inner space and the question mark belong to the key, so only the outer spaces are
        // stripped and restored.
        assertEquals(" Area ? ", Translator.translate(" Pole ? "));
        assertEquals("Obwód", Translator.translate("Obwód"));
    }

    @Test
    public void disabledTranslatorReturnsTheTextUnchanged()
    {
        Translator.setReplacements((Map<String, String>) null);
        assertEquals("Dane:", Translator.translate("Dane:"));
    }
}
