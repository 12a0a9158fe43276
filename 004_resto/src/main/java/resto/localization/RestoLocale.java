/*
 * Lists the languages the system supports. Each constant carries a four-character code, a culture
 * name, its language and country parts, a display name, a Russian-language name, three enable
 * flags, a release-notes flag, a documentation address and the code of a fallback language. The
 * constructors build a java.util.Locale from the language and country parts. A static initializer,
 * which runs after all constants exist, gathers those locales into two fixed, ordered sets. Static
 * helpers report whether a Locale counts as Russian and whether its case conversion matches
 * English for the Latin alphabet, caching the second answer per locale.
 */
package resto.localization;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.Transient;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

import resto.db.DataClass;
import resto.localization.enums.LocalizableName;

/**
 * Поддерживаемые системой языковые локали.
 */
@DataClass
@SuppressWarnings({"MagicNumber", "WeakerAccess"})
public enum RestoLocale implements LocalizableName {

    /**
     * Russian (Russia)
     */
    RU_RU("0419", "ru", "RU", "Русский", "Русский",
            true, true, true, true, "http://help.vendor.example", ""),

    /**
     * English (USA)
     */
    EN_US("0409", "en", "US", "English (US)", "Английский",
            true, true, true, true, "http://en.help.vendor.example", "0419"),

    /**
     * English (United Kingdom)
     */
    EN_GB("0809", "en", "GB", "English (UK)", "Английский",
            true, true, true, true, "http://en.help.vendor.example", "0419"),

    /**
     * Deutsch (Deutschland)
     */
    DE_DE("0407", "de", "DE", "Deutsch", "Немецкий",
            true, true, true, true, "", "0409"),

    /**
     * Ukrainian (UA)
     */
    UK_UA("0422", "uk", "UA", "Українська", "Украинский",
            true, true, true, true, "http://en.help.vendor.example", "0419"),

    /**
     * Vietnamese (VN)
     */
    VI_VN("042A", "vi", "VN", "Ti\u00ea\u0301ng Vi\u00ea\u0323t", "Вьетнамский",
            true, true, true, true, "", "0409"),

    /**
     * Čeština (Česká republika)
     */
    CS_CZ("0405", "cs", "CZ", "Čestina", "Чешский",
            true, true, true, true, "", "0409"),

    /**
     * Polski (Polska)
     */
    PL_PL("0415", "pl", "PL", "Polski", "Польский",
            true, true, true, true, "", "0409"),

    /**
     * Français (France)
     */
    FR_FR("040C", "fr", "FR", "Français", "Французский",
            true, true, true, true, "", "0409"),

    /**
     * Armenian (Armenia)
     */
    HY_AM("042B", "hy", "AM", "Հայերեն", "Армянский",
            true, true, true, true, "http://en.help.vendor.example", "0419"),

    /**
     * Georgian (GE)
     */
    KA_GE("0437", "ka", "GE", "ქართული", "Грузинский",
            true, true, true, false, "http://en.help.vendor.example", "0419"),

    /**
     * Romanian (RO)
     */
    RO_RO("0418", "ro", "RO", "Română", "Румынский",
            true, true, true, true, "http://en.help.vendor.example", "0419"),

    /**
     * Latvian (LV)
     */
    LV_LV("0426", "lv", "LV", "Latviešu", "Латышский",
            true, true, true, true, "http://en.help.vendor.example", "0419"),

    /**
     * Lithuanian (LT)
     */
    LT_LT("0427", "lt", "LT", "Lietuvių", "Литовский",
            true, true, true, true, "http://en.help.vendor.example", "0419"),

    /**
     * Kazakh (KZ)
     */
    KK_KZ("043F", "kk", "KZ", "Қазақ", "Казахский",
            true, true, true, true, "http://en.help.vendor.example", "0419"),

    /**
     * Azerbaijani (Latin, AZ)
     */
    AZ_LATN_AZ("042C", "az-Latn-AZ", "az", "AZ", "Azərbaycan dili", "Азербайджанский",
            true, true, true, true, "http://en.help.vendor.example", "0419"),

    /**
     * Bulgarian (Bulgaria)
     */
    BG_BG("0402", "bg", "BG", "Български", "Болгарский",
            true, true, true, true, "", "0409"),

    /**
     * Bahasa Indonesia (ID)
     */
    ID_ID("0421", "id", "ID", "Bahasa Indonesia", "Индонезийский",
            true, true, true, true, "", "0409"),

    /**
     * Arabic (Saudi Arabia)
     */
    AR_SA("0401", "ar", "SA", "العربية", "Арабский",
            true, true, true, true, "", "0409"),

    /**
     * Chinese (China)
     */
    ZH_CN("0804", "zh", "CN", "中文", "Китайский",
            true, true, true, true, "", "0409"),

    /**
     * Mongolian (Mongolia)
     */
    MN_MN("0450", "mn", "MN", "Монгол", "Монгольский",
            true, true, true, true, "", "0409"),

    /**
     * Italian (Italy)
     */
    IT_IT("0410", "it", "IT", "Italiano", "Итальянский",
            true, true, true, true, "http://it.help.vendor.example", "0409"),

    /**
     * Dutch (Netherlands)
     */
    NL_NL("0413", "nl", "NL", "Dutch", "Голландский",
            true, true, true, true, "", "0409"),

    /**
     * Türkçe (Türkiye)
     */
    TR_TR("041F", "tr", "TR", "Türkçe", "Турецкий",
            true, true, true, true, "", "0409"),

    /**
     * Espanol (Espana)
     */
    ES_ES("0C0A", "es", "ES", "Espanol (Espana)", "Испанский",
            true, true, true, true, "", "0409"),

    /**
     * Português (Portugal)
     */
    PT_PT("0816", "pt", "PT", "Português", "Португальский",
            true, true, true, true, "", "0409"),

    /**
     * Serbian (Latin, Serbia)
     */
    SR_LATN_RS("241A", "sr-Latn-RS", "sr", "RS", "Srpski", "Сербский",
            true, true, true, true, "", "0409");


    // Holds every constant's Locale in declaration order; the LinkedHashSet keeps that order and
    // would merge two constants with equal language and country into a single entry.
    @NotNull
    private static final Set<Locale> SUPPORTED_LOCALES;

    // Holds a fixed subset of nine locales, in the order they are added below; adding a new
    // constant does not add it here.
    @NotNull
    private static final Set<Locale> DETECTABLE_LOCALES;

    // Caches isCaseConversionEnglishCompatible results keyed by Locale equality; a concurrent map
    // lets several threads fill it, and entries stay for the life of the class.
    @NotNull
    private static final Map<Locale, Boolean> IS_CASE_CONVERSION_ENGLISH_COMPATIBLE = new ConcurrentHashMap<>();


    static {
        // Java builds all enum constants before running this block, so values() and getLocale()
        // are ready here; the constructors must not read these sets, which are still null while
        // constants are being built.
        final Set<Locale> locales = new LinkedHashSet<>();
        for (final RestoLocale restoLocale : values())
            locales.add(restoLocale.getLocale());
        // The unmodifiable view stops callers from changing the shared set, and the backing
        // LinkedHashSet is referenced nowhere else.
        SUPPORTED_LOCALES = Collections.unmodifiableSet(locales);

        final Set<Locale> detectableLocales = new LinkedHashSet<>();
        detectableLocales.add(RU_RU.getLocale());
        detectableLocales.add(EN_US.getLocale());
        detectableLocales.add(CS_CZ.getLocale());
        detectableLocales.add(DE_DE.getLocale());
        detectableLocales.add(FR_FR.getLocale());
        detectableLocales.add(HY_AM.getLocale());
        detectableLocales.add(KA_GE.getLocale());
        detectableLocales.add(UK_UA.getLocale());
        detectableLocales.add(VI_VN.getLocale());

        DETECTABLE_LOCALES = Collections.unmodifiableSet(detectableLocales);
    }


    /**
     * Возвращает перечисление поддерживаемых системой локалей.
     */
    public static Set<Locale> getSupportedLocales() {
        // Returns the same shared set on every call; any attempt to modify it throws
        // UnsupportedOperationException.
        return SUPPORTED_LOCALES;
    }

    /**
     * Возвращает перечисление определяемых системой локалей.
     */
    public static Set<Locale> getDetectableLocales() {
        return DETECTABLE_LOCALES;
    }

    /**
     * Возвращает {@code true}, если язык {@code locale} совпадает с {@link #RU_RU},
     * а страна не указана или тоже совпадает.
     */
    public static boolean isRussian(@NotNull final Locale locale) {
        // Locale stores the language in lowercase and the country in uppercase, so plain equals is
        // enough. For example, Locale("ru") has an empty country and passes, Locale("ru", "BY")
        // fails on the country, and Locale("uk", "UA") fails on the language.
        return
                RU_RU.getLanguage().equals(locale.getLanguage()) &&
                        (StringUtils.isEmpty(locale.getCountry()) || RU_RU.getCountry().equals(locale.getCountry()));
    }

    /**
     * Возвращает {@code true}, если конвертация регистра в {@code locale} делает это же как и в английском языке.
     */
    public static boolean isCaseConversionEnglishCompatible(@NotNull final Locale locale) {
        // computeIfAbsent runs the check at most once per distinct locale and stores the Boolean,
        // so later calls only read the cache; the lambda uses the captured locale, which equals
        // the key.
        return IS_CASE_CONVERSION_ENGLISH_COMPATIBLE.computeIfAbsent(locale, l -> {
            final String lower = "abcdefghijklmnopqrstuvwxyz";
            final String upper = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

            // All four comparisons must hold: uppercasing the lowercase alphabet, lowercasing the
            // uppercase one, and both round trips. Under Locale("tr", "TR"), 'i' uppercases to a
            // dotted capital I, so the first comparison fails and the result is false; under the
            // EN_US locale all four hold and the result is true.
            return
                    lower.toUpperCase(locale).equals(upper) &&
                            lower.toUpperCase(locale).toLowerCase(locale).equals(lower) &&
                            upper.toLowerCase(locale).equals(lower) &&
                            upper.toLowerCase(locale).toUpperCase(locale).equals(upper);
        });
    }


    // Built only from language and country, never from cultureName, so AZ_LATN_AZ gets the Locale
    // az_AZ, which carries no script; @Transient marks the field for the persistence layer as not
    // stored.
    @Transient
    @NotNull
    private final Locale locale;

    // The fallback codes in defaultLanguageCode refer to these values.
    @NotNull
    private final String code;

    // For most constants this is language, a hyphen and country, for example "ru-RU". AZ_LATN_AZ
    // and SR_LATN_RS pass their own value, which also names the script.
    @NotNull
    private final String cultureName;

    @NotNull
    private final String language;

    @NotNull
    private final String country;

    // The name is mostly written in the language itself; comment holds the same language's name in
    // Russian.
    @NotNull
    private final String name;

    @NotNull
    private final String comment;

    // The three enabled flags are true in every constant here; showReleaseNotes is false only for
    // KA_GE.
    private final boolean enabledInFront;

    private final boolean enabledInOffice;

    private final boolean enabledInServer;

    private final boolean showReleaseNotes;

    // Many constants hold an empty string here rather than null, so callers have to test for
    // emptiness.
    @NotNull
    private final String urlToDocumentation;

    // Holds either RU_RU's code "0419" or EN_US's code "0409", and is empty only for RU_RU itself.
    // Following the chain therefore ends at RU_RU within two steps, for example DE_DE to EN_US to
    // RU_RU.
    @NotNull
    private final String defaultLanguageCode;


    // Used by every constant except AZ_LATN_AZ and SR_LATN_RS. It derives cultureName by joining
    // language and country with a hyphen, so "de" and "DE" become "de-DE", then delegates to the
    // full constructor.
    RestoLocale(@NotNull final String code,
                @NotNull final String language,
                @NotNull final String country,
                @NotNull final String name,
                @NotNull final String comment,
                final boolean enabledInFront,
                final boolean enabledInOffice,
                final boolean enabledInServer,
                final boolean showReleaseNotes,
                @NotNull final String urlToDocumentation,
                @NotNull final String defaultLanguageCode) {
        this(
                code,
                language + '-' + country,
                language,
                country,
                name,
                comment,
                enabledInFront,
                enabledInOffice,
                enabledInServer,
                showReleaseNotes,
                urlToDocumentation,
                defaultLanguageCode);
    }

    // Stores every argument as given, with no validation or cross-checking between code,
    // cultureName and the language parts.
    RestoLocale(@NotNull final String code,
                @NotNull final String cultureName,
                @NotNull final String language,
                @NotNull final String country,
                @NotNull final String name,
                @NotNull final String comment,
                final boolean enabledInFront,
                final boolean enabledInOffice,
                final boolean enabledInServer,
                final boolean showReleaseNotes,
                @NotNull final String urlToDocumentation,
                @NotNull final String defaultLanguageCode) {

        // The Locale constructor normalizes case, so the country "GB" stays "GB" and the language
        // "en" stays "en", while lowercase country input would be uppercased.
        this.locale = new Locale(language, country);

        this.code = code;
        this.cultureName = cultureName;
        this.language = language;
        this.country = country;
        this.name = name;
        this.comment = comment;

        this.enabledInFront = enabledInFront;
        this.enabledInOffice = enabledInOffice;
        this.enabledInServer = enabledInServer;
        this.showReleaseNotes = showReleaseNotes;

        this.urlToDocumentation = urlToDocumentation;

        this.defaultLanguageCode = defaultLanguageCode;
    }


    // Returns the single Locale built at construction, the same instance on every call.
    @NotNull
    public Locale getLocale() {
        return locale;
    }

    @NotNull
    public String getCultureName() {
        return cultureName;
    }

    @NotNull
    public String getCode() {
        return code;
    }

    @NotNull
    public String getLanguage() {
        return language;
    }

    @NotNull
    public String getCountry() {
        return country;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public String getComment() {
        return comment;
    }

    public boolean isEnabledInFront() {
        return enabledInFront;
    }

    public boolean isEnabledInOffice() {
        return enabledInOffice;
    }

    public boolean isEnabledInServer() {
        return enabledInServer;
    }

    public boolean isShowReleaseNotes() {
        return showReleaseNotes;
    }

    @NotNull
    public String getUrlToDocumentation() {
        return urlToDocumentation;
    }

    // The empty string means there is no fallback, which holds only for RU_RU.
    @NotNull
    public String getDefaultLanguageCode() {
        return defaultLanguageCode;
    }
}
