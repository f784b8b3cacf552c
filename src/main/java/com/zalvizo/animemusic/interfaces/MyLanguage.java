/*
 * Maps a language name or code to one of a fixed set of supported languages, falling back to
 * UNKNOWN. languageOf runs the input through java.util.Locale and compares it with each constant's
 * toString(), which also goes through Locale, so both sides are normalized the same way.
 */
package com.zalvizo.animemusic.interfaces;

import java.util.Locale;

public enum MyLanguage {
    UNKNOWN("unknown"),
    ENGLISH("en"),
    ARABIC("ar"),
    SPANISH("es"),
    FRENCH("fr"),
    INDONESIAN("id"),
    ITALIAN("it"),
    JAPANESE("ja"),
    KOREAN("ko"),
    PORTUGUESE("pt"),
    RUSSIAN("ru"),
    THAI("th"),
    TURKISH("tr"),
    VIETNAMESE("vi"),
    CHINESE("zh");

    /**
     * Language code that toString() hands to Locale; for UNKNOWN it is a placeholder that
     * languageOf never compares against.
     */
    private final String text;

    MyLanguage(String text) {
        this.text = text;
    }

    public static MyLanguage languageOf(String name){
        if (name == null){
            return MyLanguage.UNKNOWN;
        }
        if (name.isEmpty()){
            return MyLanguage.UNKNOWN;
        }
        // The single-argument Locale constructor lower-cases the whole input as the language: "EN"
        // yields "en" and matches ENGLISH, while "en_US" yields "en_us", matches no branch and
        // returns UNKNOWN.
        Locale locale = new Locale(name);
        String lang = locale.getLanguage();

        if(lang.equals(MyLanguage.ENGLISH.toString())){
            return MyLanguage.ENGLISH;
        }
        if(lang.equals(MyLanguage.ARABIC.toString())){
            return MyLanguage.ARABIC;
        }
        if(lang.equals(MyLanguage.SPANISH.toString())){
            return MyLanguage.SPANISH;
        }
        if(lang.equals(MyLanguage.FRENCH.toString())){
            return MyLanguage.FRENCH;
        }
        if(lang.equals(MyLanguage.INDONESIAN.toString())){
            return MyLanguage.INDONESIAN;
        }
        if(lang.equals(MyLanguage.ITALIAN.toString())){
            return MyLanguage.ITALIAN;
        }
        if(lang.equals(MyLanguage.JAPANESE.toString())){
            return MyLanguage.JAPANESE;
        }
        if(lang.equals(MyLanguage.KOREAN.toString())){
            return MyLanguage.KOREAN;
        }
        if(lang.equals(MyLanguage.PORTUGUESE.toString())){
            return MyLanguage.PORTUGUESE;
        }
        if(lang.equals(MyLanguage.RUSSIAN.toString())){
            return MyLanguage.RUSSIAN;
        }
        if(lang.equals(MyLanguage.THAI.toString())){
            return MyLanguage.THAI;
        }
        if(lang.equals(MyLanguage.TURKISH.toString())){
            return MyLanguage.TURKISH;
        }
        if(lang.equals(MyLanguage.VIETNAMESE.toString())){
            return MyLanguage.VIETNAMESE;
        }
        if(lang.equals(MyLanguage.CHINESE.toString())){
            return MyLanguage.CHINESE;
        }
        return MyLanguage.UNKNOWN;
    }

    /**
     * Returns the language code rather than the enum constant's name, so use name() when the
     * constant identifier itself is needed.
     */
    @Override
    public String toString() {
        Locale locale = new Locale(text);
        return locale.toString();
    }
}
