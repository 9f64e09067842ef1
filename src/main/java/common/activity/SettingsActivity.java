/*
 * Settings screen that adds its preference widgets in code into the three categories of the
 * preferences XML, seeds each from AppSettings and keeps list summaries in step with the chosen
 * entry. On stop, saveSettings compares every widget with the current AppSettings value and writes
 * only the changed ones to a private SharedPreferences file. If anything changed, or the caller
 * set the exit extra to 1, the activity finishes and the process exits. The intent extras exit,
 * topBackground and showTutorial shape the screen.
 */
package common.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.Window;
import android.widget.LinearLayout;
import app.core.AppSettings;
import app.keypad.KeyboardMode;
import app.language.LanguageLoader;
import app.text.Translator;
import ui.widget.FieldRow;
import ui.widget.RowStyle;
import app.resources.AppResources;

public class SettingsActivity extends PreferenceActivity  {
	private CheckBoxPreference tutorialCheckbox;
	private CheckBoxPreference resultsCheckbox;
	private ListPreference languageList;
	private ListPreference keyboardSizeList;	
	private ListPreference decimalList;
	/**
	 * Set by saveSettings and read right after it in onStop to decide whether to end the process.
	 */
	private boolean settingsChanged=false;
	private boolean exitOnStop=false;
	/**
	 * False when the tutorial checkbox was never created, so saveSettings must skip it because
	 * tutorialCheckbox is then null.
	 */
	private boolean showTutorialSetting=true;
	private android.content.SharedPreferences prefs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, hence before
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);	
		setContentView(AppResources.Layouts.settingslayout);		
		addPreferencesFromResource(AppResources.XmlResources.preferences);
		Context context=getApplicationContext();
		
		
		// Extras must be present, since getExtras() is dereferenced here and below; only exit
		// equal to 1 turns on exitOnStop, and a missing key leaves it false.
		if(getIntent().getExtras().containsKey("exit"))
			exitOnStop=(getIntent().getExtras().getInt("exit")==1 ? true:false);
		
		
		FieldRow header=new FieldRow(this,RowStyle.Title);
		header.setTextValue(Translator.translate("Ustawienia"));
		
		// A value of -1 keeps the title row's own background; any other value is applied as a
		// drawable resource id.
		int topBackground=getIntent().getExtras().getInt("topBackground");
		
		if(topBackground!=-1)
			header.setBackgroundResource(topBackground);
		
		((LinearLayout)findViewById(AppResources.Ids.mainLayout)).addView(header);
		
		PreferenceScreen preferenceScreen = (PreferenceScreen)getPreferenceScreen();
				
		// Categories are found by position, 0 general, 1 keyboard and 2 about, so the XML must
		// keep that order.
		PreferenceCategory generalSettingsCategory=(PreferenceCategory)preferenceScreen.getPreference(0);
		generalSettingsCategory.setTitle(Translator.translate("Ustawienia ogólne"));
		
		
		
		// The checkbox is left out only when showTutorial is present and equal to 0; a missing key
		// shows it.
		if(getIntent().getExtras().containsKey("showTutorial") && getIntent().getExtras().getInt("showTutorial")==0)
			showTutorialSetting=false;
		else
		{			
			tutorialCheckbox = new CheckBoxPreference(this);
		    tutorialCheckbox.setKey("turorial");
		    tutorialCheckbox.setTitle(Translator.translate("Pokazuj przewodnik"));
		    generalSettingsCategory.addPreference(tutorialCheckbox);
		   
		    
		    tutorialCheckbox.setChecked(AppSettings.isTutorialEnabled(context));
		   
		    // a translation of "-" means the preference shows no summary
		    String tutorialSummary=Translator.translate("Jeśli włączone to po uruchomieniu aplikacji zobaczysz ikonkę przewodnika");
		    if(!tutorialSummary.equals("-"))
		    		tutorialCheckbox.setSummary(tutorialSummary);
		}
	   
	    languageList = new ListPreference(this);
	    CharSequence[] languages=LanguageLoader.getLanguageNames(true);
	    languageList.setEntries(languages);
	    // Values equal the language names except index 0, which becomes "-1", so choosing the
	    // first entry stores "-1" while the first name is still displayed.
	    CharSequence[] entryValues=LanguageLoader.getLanguageNames(true);
	    entryValues[0]="-1";
	    languageList.setEntryValues(entryValues);	    
	    languageList.setKey("language");
	    languageList.setTitle(Translator.translate("Wybierz język"));
	    languageList.setNegativeButtonText(Translator.translate("Anuluj"));
	    languageList.setDialogTitle(Translator.translate("Wybierz język"));
	    generalSettingsCategory.addPreference(languageList);
	    
	    languageList.setValue(AppSettings.getLanguage(context));	    
	    languageList.setSummary(AppSettings.getLanguageOrDefault(context));
	    
	    languageList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {

            	// newValue is always one of the entry values, so the index maps it back to its
            	// display name, for example "-1" to the first name. Returning true lets the
            	// framework accept and store the value.
            	int id = languageList.findIndexOfValue(newValue.toString());
            	CharSequence summary = languageList.getEntries()[id];

            	languageList.setSummary(summary);
                return true;
            }
        });	    
	    
	    
	    decimalList = new ListPreference(this);
	    // Entries and values are the same digits 2 to 8, so the summary can show the value itself.
	    String[] subprecisions=new String[]{"2","3","4","5","6","7","8"};
	    decimalList.setEntries(subprecisions);	    
	    String[] subprecisionsVal=new String[]{"2","3","4","5","6","7","8"};
	    decimalList.setEntryValues(subprecisionsVal);	    
	    decimalList.setKey("decimalPrecision");
	    decimalList.setTitle(Translator.translate("Ilość miejsc po przecinku"));
	    decimalList.setNegativeButtonText(Translator.translate("Anuluj"));
	    decimalList.setDialogTitle(Translator.translate("Wybierz ilość miejsc po przecinku"));
	    generalSettingsCategory.addPreference(decimalList);
	    String prec=Integer.toString(AppSettings.getDecimalPrecision (context));
	    decimalList.setValue(prec);	    
	    // prec comes straight from AppSettings, so a stored value outside 2 to 8 is still shown
	    // even though no entry matches it.
	    decimalList.setSummary(prec);
	    decimalList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {

            	int id = decimalList.findIndexOfValue(newValue.toString());
            	CharSequence summary = decimalList.getEntries()[id];

            	decimalList.setSummary(summary);
                return true;
            }
        });
	    
	    resultsCheckbox = new CheckBoxPreference(this);
	    resultsCheckbox.setKey("resultsInDecimal");
	    resultsCheckbox.setTitle(Translator.translate("Wyniki jako liczby dziesiętne"));
	    generalSettingsCategory.addPreference(resultsCheckbox);	   
	    
	    resultsCheckbox.setChecked(AppSettings.isResultsInDecimal(context));
	   
	    String resultsSummary=Translator.translate("Jeśli włączone to wyniki obliczeń będą prezentowane jako liczby dziesiętne");
	    if(!resultsSummary.equals("-"))
	    	resultsCheckbox.setSummary(resultsSummary);	    
	    
	    PreferenceCategory keyboardCategory=(PreferenceCategory)preferenceScreen.getPreference(1);
	    keyboardCategory.setTitle(Translator.translate("Ustawienia klawiatury"));
	    
	    keyboardSizeList = new ListPreference(this);
	    String[] keyboardSizeOptions=new String[]{Translator.translate("Mała"),Translator.translate("Duża")};
	    keyboardSizeList.setEntries(keyboardSizeOptions);
	    
	    // Values are the enum ordinals as text, so saveSettings can parse the chosen value back
	    // into a KeyboardMode ordinal.
	    String[] keyboardSizeOptionsValues=new String[]{Integer.toString(KeyboardMode.Small.ordinal()),Integer.toString(KeyboardMode.Big.ordinal())};
	    keyboardSizeList.setEntryValues(keyboardSizeOptionsValues);
	    
	    keyboardSizeList.setKey("keyboardSize");
	    keyboardSizeList.setTitle(Translator.translate("Klawiatura"));
	    keyboardSizeList.setNegativeButtonText(Translator.translate("Anuluj"));
	    keyboardSizeList.setDialogTitle(Translator.translate("Klawiatura"));
	    keyboardCategory.addPreference(keyboardSizeList);	    
	    
	    int keyboardSizeSet=AppSettings.getKeyboardSize(context);
	    
	    // A stored size matching neither ordinal falls back to Small, so findIndexOfValue below
	    // always finds an entry and the array lookup stays in range.
	    if(keyboardSizeSet!=KeyboardMode.Big.ordinal() && keyboardSizeSet!=KeyboardMode.Small.ordinal())
	    	keyboardSizeSet=KeyboardMode.Small.ordinal();
	    
	    String keyboardOptionValue=Integer.toString(keyboardSizeSet);
	    
	    keyboardSizeList.setValue(keyboardOptionValue);
	    
	    int id = keyboardSizeList.findIndexOfValue(keyboardOptionValue);
    	CharSequence summary = keyboardSizeList.getEntries()[id];
    	keyboardSizeList.setSummary(summary);
    	
    	keyboardSizeList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {

            	int id = keyboardSizeList.findIndexOfValue(newValue.toString());
            	CharSequence summary = keyboardSizeList.getEntries()[id];

            	keyboardSizeList.setSummary(summary);
                return true;
            }
        });    	   
    	   
    
    	
    	 PreferenceCategory aboutCategory=(PreferenceCategory)preferenceScreen.getPreference(2);
    	 aboutCategory.setTitle(Translator.translate("O programie"));
    	 
    	 Preference version=new Preference(this);
    	 version.setKey("version");
    	 version.setTitle(Translator.translate("Wersja"));
    	 version.setSummary(AppSettings.getVersionName(context));
    	 aboutCategory.addPreference(version);
    	 
    	 // saveSettings writes through this handle, so it must be set before onStop runs.
    	 prefs=context.getSharedPreferences("NaNSolversFiles", Context.MODE_PRIVATE);
	}
	
	@Override
	protected void onStop() {
		// Saving comes before super.onStop and before the exit check, which reads the flag
		// saveSettings has just set.
		saveSettings();
		super.onStop();
		
		if(settingsChanged)
		{
			finish();
			// Ends the whole process, not only this screen, whenever a setting was written or
			// exitOnStop is set.
			System.exit(2);
		}
		else if(exitOnStop)
		{
			finish();
			System.exit(2);
		}
		
	}
	
	private void saveSettings()
	{
		Context context=getApplicationContext();
		SharedPreferences.Editor editor = prefs.edit();		
	 
		// Each block writes its key only when the widget differs from AppSettings; the
		// showTutorialSetting guard keeps a null tutorialCheckbox from being read.
		if(showTutorialSetting && AppSettings.isTutorialEnabled(context)!=tutorialCheckbox.isChecked())
    	{
    		editor.putBoolean("turorial", tutorialCheckbox.isChecked());
    		settingsChanged=true;
    	}
		
		if(!AppSettings.getLanguage(context).equals(languageList.getValue()))
		{
			editor.putString("language", languageList.getValue());
    		settingsChanged=true;
		}
		
		// List values are strings and are parsed before comparing; for example, the value "1"
		// against a stored 0 writes 1 and marks the settings as changed.
		if(AppSettings.getKeyboardSize(context)!=Integer.valueOf(keyboardSizeList.getValue()))
		{
			editor.putInt("keyboardSize", Integer.valueOf(keyboardSizeList.getValue()));
    		settingsChanged=true;
		}  	
    	
    	if(AppSettings.getDecimalPrecision(context)!=Integer.valueOf(decimalList.getValue()))
    	{
    		editor.putInt("decimalPrecision", Integer.valueOf(decimalList.getValue()));
    		settingsChanged=true;
    	}
    	
    	if(AppSettings.isResultsInDecimal(context)!=resultsCheckbox.isChecked())
    	{
    		editor.putBoolean("resultsInDecimal", resultsCheckbox.isChecked());
    		settingsChanged=true;
    	}
    	
    	// commit writes synchronously, so the values are stored before onStop can call
    	// System.exit.
    	editor.commit();   	
	}

}
