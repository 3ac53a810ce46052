/*
 * Holds a fixed map from language codes to string resource ids and answers three questions from
 * it: which language the device uses, whether the app has a translation for it, and what display
 * label a code gets. setLanguage reads the user's choice, falls back to the device language, and
 * pushes the resulting locale into the JVM default, the given context's resources and a new
 * configuration context. All state is the static map, filled once in insertion order. Other
 * members only read it.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Applies the language of the settings (Datasets.getLanguage, the device language while it is "")
 * to a context. Languages are ISO 639-1 codes. LANGUAGES names every language the settings know:
 * those with a flag string are the ones the app is translated into.
 */
public abstract class LocaleManager {

    // code -> {name, flag} string ids; flag 0 = no translation
    private static final LinkedHashMap<String, int[]> LANGUAGES = new LinkedHashMap<>();
    static {
        // The map is a LinkedHashMap, so iterating over it gives the languages that have a flag
        // string first, in this order, and then those without a flag.
        LANGUAGES.put("bg", new int[]{R.string.language_bulgarian, R.string.language_bulgarian_flag});
        LANGUAGES.put("hr", new int[]{R.string.language_croatian, R.string.language_croatian_flag});
        LANGUAGES.put("cs", new int[]{R.string.language_czech, R.string.language_czech_flag});
        LANGUAGES.put("da", new int[]{R.string.language_danish, R.string.language_danish_flag});
        LANGUAGES.put("nl", new int[]{R.string.language_dutch, R.string.language_dutch_flag});
        LANGUAGES.put("en", new int[]{R.string.language_english, R.string.language_english_flag});
        LANGUAGES.put("et", new int[]{R.string.language_estonian, R.string.language_estonian_flag});
        LANGUAGES.put("fi", new int[]{R.string.language_finnish, R.string.language_finnish_flag});
        LANGUAGES.put("fr", new int[]{R.string.language_french, R.string.language_french_flag});
        LANGUAGES.put("de", new int[]{R.string.language_german, R.string.language_german_flag});
        LANGUAGES.put("el", new int[]{R.string.language_greek, R.string.language_greek_flag});
        LANGUAGES.put("hu", new int[]{R.string.language_hungarian, R.string.language_hungarian_flag});
        LANGUAGES.put("it", new int[]{R.string.language_italian, R.string.language_italian_flag});
        LANGUAGES.put("lv", new int[]{R.string.language_latvian, R.string.language_latvian_flag});
        LANGUAGES.put("lt", new int[]{R.string.language_lithuanian, R.string.language_lithuanian_flag});
        LANGUAGES.put("no", new int[]{R.string.language_norwegian, R.string.language_norwegian_flag});
        LANGUAGES.put("pl", new int[]{R.string.language_polish, R.string.language_polish_flag});
        LANGUAGES.put("pt", new int[]{R.string.language_portuguase, R.string.language_portuguase_flag});
        LANGUAGES.put("ro", new int[]{R.string.language_romanian, R.string.language_romanian_flag});
        LANGUAGES.put("ru", new int[]{R.string.language_russian, R.string.language_russian_flag});
        LANGUAGES.put("sr", new int[]{R.string.language_serbian, R.string.language_serbian_flag});
        LANGUAGES.put("sk", new int[]{R.string.language_slovak, R.string.language_slovak_flag});
        LANGUAGES.put("sl", new int[]{R.string.language_slovenian, R.string.language_slovenian_flag});
        LANGUAGES.put("es", new int[]{R.string.language_spanish, R.string.language_spanish_flag});
        LANGUAGES.put("sv", new int[]{R.string.language_swedish, R.string.language_swedish_flag});
        LANGUAGES.put("tr", new int[]{R.string.language_turkish, R.string.language_turkish_flag});
        LANGUAGES.put("uk", new int[]{R.string.language_ukrainian, R.string.language_ukrainian_flag});
        // From here on the flag id is 0. For these codes isTranslateForLanguageOfDevice gives
        // false, and LanguageNameWithFlag returns only the name, with no leading blank.
        LANGUAGES.put("sq", new int[]{R.string.language_Albanian, 0});
        LANGUAGES.put("hy", new int[]{R.string.language_Armenian, 0});
        LANGUAGES.put("az", new int[]{R.string.language_Azerbaijani, 0});
        LANGUAGES.put("ba", new int[]{R.string.language_Bashkir, 0});
        LANGUAGES.put("eu", new int[]{R.string.language_Basque, 0});
        LANGUAGES.put("be", new int[]{R.string.language_Belarusian, 0});
        LANGUAGES.put("nb", new int[]{R.string.language_Bokmal, 0});
        LANGUAGES.put("bs", new int[]{R.string.language_Bosnian, 0});
        LANGUAGES.put("br", new int[]{R.string.language_Breton, 0});
        LANGUAGES.put("ca", new int[]{R.string.language_Catalan, 0});
        LANGUAGES.put("fo", new int[]{R.string.language_Faroese, 0});
        LANGUAGES.put("fy", new int[]{R.string.language_Frisian, 0});
        LANGUAGES.put("gd", new int[]{R.string.language_Gaelic, 0});
        LANGUAGES.put("gl", new int[]{R.string.language_Galician, 0});
        LANGUAGES.put("ka", new int[]{R.string.language_Georgian, 0});
        LANGUAGES.put("is", new int[]{R.string.language_Icelandic, 0});
        LANGUAGES.put("ga", new int[]{R.string.language_Irish, 0});
        LANGUAGES.put("kk", new int[]{R.string.language_Kazakh, 0});
        LANGUAGES.put("ky", new int[]{R.string.language_Kirghiz, 0});
        LANGUAGES.put("ku", new int[]{R.string.language_Kurdish, 0});
        LANGUAGES.put("lb", new int[]{R.string.language_Luxembourgish, 0});
        LANGUAGES.put("mk", new int[]{R.string.language_Macedonian, 0});
        LANGUAGES.put("mt", new int[]{R.string.language_Maltese, 0});
        LANGUAGES.put("nn", new int[]{R.string.language_Nynorsk, 0});
        LANGUAGES.put("sc", new int[]{R.string.language_Sardinian, 0});
        LANGUAGES.put("tk", new int[]{R.string.language_Turkmen, 0});
        LANGUAGES.put("uz", new int[]{R.string.language_Uzbek, 0});
        LANGUAGES.put("wa", new int[]{R.string.language_Walloon, 0});
        LANGUAGES.put("cy", new int[]{R.string.language_Welsh, 0});
    }

    /** Language of the device (not of the app), e.g. "de". */
    public static String getLanguageOfDevice() {
        // Resources.getSystem() uses the system configuration, not the one setLanguage puts on the
        // app's resources. This keeps the device language readable after the app locale is
        // overridden. Only the first, most preferred locale counts.
        return Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
    }

    /** True when the app is translated into the language of the device. */
    public static boolean isTranslateForLanguageOfDevice() {
        // Two cases give false: a code missing from the map (null, e.g. "ja") and a listed code
        // whose flag is 0 (e.g. "sq"). "de" has both ids and gives true.
        int[] ids = LANGUAGES.get(getLanguageOfDevice());
        return ids != null && ids[1] != 0;
    }

    /** Flag and name of a language, e.g. for "de" the flag, a blank and "German"; an unknown code gives its Java name. */
    public static String LanguageNameWithFlag(Context context, String language) {
        int[] ids = LANGUAGES.get(language);
        // getDisplayLanguage names the language in the default locale, which setLanguage sets.
        // With an English default, "ja" gives "Japanese".
        if (ids == null) return new Locale(language).getDisplayLanguage();
        // A known code without a translation shows only its name string, e.g. "sq" gives the
        // Albanian name.
        if (ids[1] == 0) return context.getString(ids[0]);
        return context.getString(ids[1]) + " " + context.getString(ids[0]);
    }

    /**
     * Sets the language of the settings as default locale and on context's resources (the
     * application calls it so on a configuration change), and returns a context configured for it
     * (for attachBaseContext).
     */
    @SuppressWarnings("deprecation")
    public static Context setLanguage(Context context) {
        // An empty setting means follow the device, so the device language is looked up on every
        // call rather than stored.
        String language = Datasets.getLanguage();
        if (language.equals("")) language = getLanguageOfDevice();
        Locale locale = new Locale(language);
        // The JVM default locale also drives Locale-less formatting and getDisplayLanguage
        // elsewhere, so it is set before the resources are changed.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // The configuration is copied first, so the resources' current configuration object is not
        // edited before updateConfiguration applies it.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        // updateConfiguration, the reason for the deprecation suppression, changes the existing
        // resources in place. Code that already holds this context's resources therefore sees the
        // new language too.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        // The returned context has its own resources built from the changed configuration. Without
        // it, a base context attached at start-up would keep the old language.
        return context.createConfigurationContext(configuration);
    }
} // +LocaleManager
