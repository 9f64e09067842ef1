/*
 * Maps language names to translation files in the app assets, reads the chosen file into a
 * word-to-replacement map and passes it to Translator. The name map is static and replaced by each
 * constructor call, so getLanguageNames lists the names of the most recently built loader. When no
 * file maps to a language, loadLanguage clears Translator's replacements; when reading fails, it
 * leaves them as they were.
 */
package app.language;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import app.text.Translator;

public final class LanguageLoader
{
	private static LinkedHashMap<String, String> languageFiles =
		new LinkedHashMap<String, String>(3);
	private final String defaultLanguage = "English";

	/**
	 * A null input installs the built-in list, whose insertion order getLanguageNames keeps;
	 * otherwise the given map itself becomes the shared list.
	 */
	public LanguageLoader(LinkedHashMap<String, String> input)
	{
		if (input == null)
		{
			languageFiles = new LinkedHashMap<String, String>(10);
			languageFiles.put("English", "english.data");
			languageFiles.put("Deutsch", "deutsch.data");
			languageFiles.put("español", "espanol.data");
			languageFiles.put("français", "francais.data");
			languageFiles.put("italiano", "italiano.data");
			languageFiles.put("Nederlands", "dutch.data");
			languageFiles.put("polski", null);
			languageFiles.put("português", "portuguese.data");
			languageFiles.put("română", "romanian.data");
			languageFiles.put("русский", "russian.data");
			languageFiles.put("Türkçe", "turkish.data");
		}
		else languageFiles = input;
	}

	/**
	 * Returns null for polski in any letter case; any other name missing from the map falls back
	 * to the English entry, so "Klingon" resolves to english.data with the built-in list.
	 */
	private String resolveFileName(String language)
	{
		//map profile name to file name
		String fileName = null;
		//polski has no translation file
		if (!language.equalsIgnoreCase("polski"))
		{
			fileName = languageFiles.get(language);
			if (fileName == null)
			{
				fileName = languageFiles.get(defaultLanguage);
				if (fileName == null) fileName = null;
			}
		}
		return fileName;
	}

	public void loadLanguage(AssetManager assets, String language)
	{
		//map language to file name
		String fileName = resolveFileName(language);
		if (fileName == null)
		{
			Translator.setReplacements((Map<String, String>) null);
			return;
		}

		Map<String, String> languageMap = new HashMap<String, String>();
		//try to load the language resource file
		try
		{
			// Files live under the Languages asset folder and are read with the platform default
			// charset.
			InputStream inputStream = assets.open("Languages/" + fileName);
			BufferedReader reader =
				new BufferedReader(new InputStreamReader(inputStream));
			String line;
			if (inputStream != null)
			{
				while ((line = reader.readLine()) != null)
				{
					//split line at ">>>"
					String[] parts = line.split(">>>");
					if (parts.length == 2)
					{
						//add word and replacement to the dictionary
						languageMap.put(parts[0], parts[1]);
					}
				}
			}
			inputStream.close();
		}
		catch (IOException exception)
		{
			exception.printStackTrace();
			return;
		}

		//set replacements to Translator class
		Translator.setReplacements(languageMap);
	}

	/**
	 * With addSystemEntry, the translated "<Systemowy>" entry goes at index 0 and the language
	 * names follow in map order; the array is sized to fit both.
	 */
	public static CharSequence[] getLanguageNames(boolean addSystemEntry)
	{
		//System language option to append
		String[] languages = null;
		int i = 0;
		if (addSystemEntry)
		{
			languages = new String[languageFiles.size() + 1];
			languages[i++] = Translator.translate("<Systemowy>");
		}
		else languages = new String[languageFiles.size()];

		//append languages
		Iterator<String> iterator = languageFiles.keySet().iterator();
		while (iterator.hasNext())
		{
			languages[i++] = iterator.next();
		}
		return languages;
	}
}
