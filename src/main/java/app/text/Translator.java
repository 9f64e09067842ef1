/*
 * Replaces the letter-bounded core of a string using a replacement map while keeping any leading
 * and trailing non-letter characters. translate returns its input unchanged until setReplacements
 * installs a non-null map, and also when the core has no entry in the map.
 */
package app.text;

import java.util.Map;

/**
 * Pozwala zmienić killka stringów które występują w danej wersji
 */
public class Translator
{
    private static boolean enabled = false;
    private static Map<String, String> replacements;
    private static final Character placeholder = '?';

    public static String translate(String text)
    {
        if(!enabled || text == null)
            return text;

        int end = text.length();

        // For example, with " (abc):" start skips " (" to reach 2 and end drops the trailing "):"
        // to reach 5, so the key is "abc"; mapping it to "xyz" gives " (xyz):". The '?' character
        // counts as a letter, so placeholders stay in the key.
        char[] auxArray = new char[end];
        text.getChars(0, end, auxArray, 0);

        int start = 0;
        for(final char c: auxArray)
        {
            if(Character.isLetter(c) || c == placeholder)
                break;
            start++;
        }

        for(int i = end - 1;i > start; --i)
        {
            final char c = auxArray[i];
            if(Character.isLetter(c) || c == placeholder)
                break;
            end--;
        }

        final String key = text.substring(start, end);
        final String value = replacements.get(key);
        if(value != null)
        {
            text = text.substring(0, start) + value + text.substring(end, auxArray.length);
        }

        return text;
    }

    /**
     * Ustaw tłumaczenia które mają być użyte w programie
     * @param missTranslate Tłumaczenia
     */
    public final static void setReplacements(Map<String, String> missTranslate)
    {
        // enabled is true exactly when a map is set, so passing null turns translation off.
        replacements = null;
        enabled = false;

        replacements = missTranslate;

        enabled = (missTranslate != null);
    }
}
