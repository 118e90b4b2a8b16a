package com.alreno.photoscannerpdftrial;

import android.content.Context;

import com.photomyne.albumscanner.R;

/**
 * The OCR languages offered for download, in the order of the download dialog: the languages the
 * selector recognises by file name. Each downloads as <code>.traineddata from the address in the
 * string resource ocrLanguageDataUrl; load(Context) fills the names and the address.
 */
public enum LanguageDownloadInfo {
    AFRIKAANS(R.string.Afrikaanslanguage, "afr"),
    ALBANIAN(R.string.Albanianlanguage, "sqi"),
    ARABIC(R.string.Arabiclanguage, "ara"),
    AZERBAIJANI(R.string.Azerbaijanilanguage, "aze"),
    BELARUSIAN(R.string.Belarusianlanguage, "bel"),
    BENGALI(R.string.Bengalilanguage, "ben"),
    BULGARIAN(R.string.Bulgarianlanguage, "bul"),
    CHINESE_SIMPLIFIED(R.string.Chinese_Simplifiedlanguage, "chi_sim"),
    CHINESE_TRADITIONAL(R.string.Chinese_Traditionallanguage, "chi_tra"),
    CROATIAN(R.string.Croatianlanguage, "hrv"),
    CZECH(R.string.Czechlanguage, "ces"),
    DANISH(R.string.Danishlanguage, "dan"),
    DUTCH(R.string.Dutchlanguage, "nld"),
    ENGLISH(R.string.Englishlanguage, "eng"),
    ESTONIAN(R.string.Estonianlanguage, "est"),
    FINNISH(R.string.Finnishlanguage, "fin"),
    FRENCH(R.string.Frenchlanguage, "fra"),
    GERMAN(R.string.Germanlanguage, "deu"),
    GREEK(R.string.Greeklanguage, "ell"),
    HEBREW(R.string.Hebrewlanguage, "heb"),
    HINDI(R.string.Hindilanguage, "hin"),
    HUNGARIAN(R.string.Hungarianlanguage, "hun"),
    ICELANDIC(R.string.Icelandiclanguage, "isl"),
    INDONESIAN(R.string.Indonesianlanguage, "ind"),
    ITALIAN(R.string.Italianlanguage, "ita"),
    JAPANESE(R.string.Japaneselanguage, "jpn"),
    KOREAN(R.string.Koreanlanguage, "kor"),
    LATVIAN(R.string.Latvianlanguage, "lav"),
    LITHUANIAN(R.string.Lithuanianlanguage, "lit"),
    MACEDONIAN(R.string.Macedonianlanguage, "mkd"),
    MALAY(R.string.Malaylanguage, "msa"),
    NORWEGIAN(R.string.Norwegianlanguage, "nor"),
    POLISH(R.string.Polishlanguage, "pol"),
    PORTUGUESE(R.string.Portugueselanguage, "por"),
    ROMANIAN(R.string.Romanianlanguage, "ron"),
    RUSSIAN(R.string.Russianlanguage, "rus"),
    SERBIAN(R.string.Serbianlanguage, "srp"),
    SLOVAKIAN(R.string.Slovakianlanguage, "slk"),
    SLOVENIAN(R.string.Slovenianlanguage, "slv"),
    SPANISH(R.string.Spanishlanguage, "spa"),
    SWAHILI(R.string.Swahililanguage, "swa"),
    SWEDISH(R.string.Swedishlanguage, "swe"),
    TELUGU(R.string.Telugulanguage, "tel"),
    THAI(R.string.Thailanguage, "tha"),
    TURKISH(R.string.Turkishlanguage, "tur"),
    UKRANIAN(R.string.Ukranianlanguage, "ukr"),
    VIETNAMESE(R.string.Vietnameselanguage, "vie");

    private final int nameId;
    /** The name under which the download is stored and then installed, e.g. "deu.traineddata". */
    public final String fileName;
    /** Shown in the dialog row, and the same as the download title. */
    public String languageName, title;
    public String url;

    LanguageDownloadInfo(int nameId, String languageCode) {
        this.nameId = nameId;
        this.fileName = languageCode + ".traineddata";
    }

    /**
     * Sets every language's names from the string resources and its url to the configured base
     * address followed by the file name.
     */
    public static void load(Context context) {
        String baseUrl = context.getString(R.string.ocrLanguageDataUrl);
        for (LanguageDownloadInfo info : values()) {
            info.languageName = context.getString(info.nameId);
            info.title = info.languageName;
            info.url = baseUrl + info.fileName;
        }
    }
}
