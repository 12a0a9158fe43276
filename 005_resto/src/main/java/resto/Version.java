package resto;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

import resto.server.VersionPart;
import resto.utils.collect.ListComparator;
import resto.utils.log4j.RestoLogger;

/**
 * Класс хранения и обработки информации о версии.
 * Версия имеет следующую структуру: [major.minor.build.revision.utc_in_millis]
 * - major      : мажорная версия
 * - minor      : минорная версия
 * - build      : номер сборки (0 - пользовательская сборка, "custom")
 * - revision   : номер ревизии
 * - дата билда : время, когда был сделан билд, в миллисекундах
 * Из даты билда извлекается:
 * [official]     : официальная версия - год даты билда, например 2018
 */
public final class Version implements Comparable<Version>
{

    private static final RestoLogger
            LOG = RestoLogger.getLogger();

    /**
     * LOG is declared above this field, so it is already initialized when
     * createCurrentVersionInstance needs to log a warning.
     */
    private static final @NotNull Version
            CURRENT_VERSION = createCurrentVersionInstance();

    private static final Pattern
            //ищет строки вида: 5.4 custom
            SHORT_DESCRIPTION_CUSTOM_PATTERN = Pattern.compile("^([0-9]+[.][0-9]+)( custom)$"); // (3.4 custom) -> (3.4.0.0)

    /**
     * Мажорная версия
     */
    private final int major;

    /**
     * Минорная версия
     */
    private final int minor;

    /**
     * A build of 0 is printed as " custom" by getShortDescription and replaced by Long.MAX_VALUE
     * when versions are compared.
     */
    private final int build;

    /**
     * Номер ревизии
     */
    private final int revision;

    /**
     * Время сборки. Используется для генерации {@link #buildDateFormatted}
     */
    private final DateTime buildTime;

    /**
     * Дата сборки в текстовом виде, используется в {@link #getInternalVersion()}
     */
    private final String buildDateFormatted;

    /**
     * Символьное представление версии изделия для пользователя. Генерируется на основе {@link #buildTime}
     */
    private final String officialVersionName;

    public Version(int major, int minor, int build, int revision)
    {
        // Build time 0 ms is the epoch, so the formatted date and the official year come from the
        // epoch in the JVM's default zone.
        this(major, minor, build, revision, 0L);
    }

    private Version(int major, int minor, int build, int revision, long buildTimeInMillis)
    {
        this.major = major;
        this.minor = minor;
        this.build = build;
        this.revision = revision;
        buildTime = new DateTime(buildTimeInMillis);
        // The formatter gives an unpadded day, a short month name in US English and a four-digit
        // year, applied to the DateTime in the default zone.
        buildDateFormatted = getFormatter().print(buildTime);
        officialVersionName = buildTime.toString("YYYY");
    }

    private static DateTimeFormatter getFormatter()
    {
        return new DateTimeFormatterBuilder()
                .appendDayOfMonth(1)
                .appendLiteral(' ')
                .appendMonthOfYearShortText()
                .appendLiteral(' ')
                .appendYear(4, 4)
                .toFormatter()
                .withLocale(Locale.US);
    }

    private Long[] getArrayForCompare()
    {
        return new Long[]{
                (long) major,
                (long) minor,
                build <= 0 ? Long.MAX_VALUE : (long) build,
                (long) revision,
                buildTime.getMillis()
        };
    }

    public static Version fromShortOrLongDescription(@NotNull String description)
    {
        // Inputs that don't match the custom pattern go straight to the long parser and must have
        // four or five dotted tokens.
        final Matcher customMatcher = SHORT_DESCRIPTION_CUSTOM_PATTERN.matcher(description);
        if (customMatcher.matches())
            return fromLongDescription(customMatcher.replaceFirst("$1.0.0"));
        else
            return fromLongDescription(description);
    }

    /**
     * Creates version from long description string: [major.minor.build.revision.buildDate]
     * Like 6.3.10.59976
     */
    public static @NotNull Version fromLongDescription(@NotNull String description)
    {
        //допустим 2 формата: с указанием и без указания даты компиляции
        if (!isValidLongDescription(description))
        {
            throw RestoException.format("Incorrect version string: %s", description);
        }

        // The regex "[.]" splits on a literal dot, since a bare "." would match any character.
        final String[] tokens = description.split("[.]");

        int major = Integer.parseInt(tokens[0]);
        // A major of 0 ignores every other token and returns the stub.
        if (major == 0)
            return createStub();
        int minor = Integer.parseInt(tokens[1]);
        int build = Integer.parseInt(tokens[2]);
        int revision = Integer.parseInt(tokens[3]);
        // Four tokens give build time 0. A fifth token is parsed as a long timestamp.
        long buildDate = tokens.length == 5 ? Long.parseLong(tokens[4]) : 0L;

        return new Version(major, minor, build, revision, buildDate);
    }

    public static boolean isValidLongDescription(@NotNull String descriptionToCheck)
    {
        // Index 4 is the fifth token, the build time, which must parse as a long. The other tokens
        // must fit in an int. An empty string splits into one token and is rejected.
        final int buildIndex = 4;
        String[] tokens = descriptionToCheck.split("[.]");
        if (tokens.length != 4 && tokens.length != 5)
            return false;

        for (int i = 0; i < tokens.length; i++)
        {
            try
            {
                if (i == buildIndex)
                {
                    Long.parseLong(tokens[buildIndex]);
                }
                else
                {
                    Integer.parseInt(tokens[i]);
                }
            }
            catch(NumberFormatException ex)
            {
                LOG.warn.format("Invalid long description: %s", descriptionToCheck);
                return false;
            }
        }
        return true;
    }

    private static Version createStub()
    {
        // Goes through fromLongDescription, so the stub is validated and parsed like any other
        // string.
        return fromLongDescription(resto.todo.Version.LOCAL_VERSION_LONG);
    }

    private static @NotNull Version createCurrentVersionInstance()
    {
        try
        {
            // A null field value is thrown as RestoException, which the catch below does not
            // handle, so it escapes class initialization. The same holds for a malformed string
            // rejected by fromLongDescription.
            final Class<?> aSVClass = Class.forName("resto.$V");
            @SuppressWarnings("ConstantConditions")
            final String versionString = (String) aSVClass.getDeclaredField("V").get(null);

            if (versionString == null)
            {
                throw RestoException.format("Version string is not specified. Cannot get version");
            }
            return fromLongDescription(versionString);
        }
        catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e)
        {
            LOG.warn.format(e, "Cannot get version. Default version object will be created");
            return createStub();
        }
    }

    public static @NotNull Version getCurrentVersion()
    {
        return CURRENT_VERSION;
    }

    /**
     * @return полное описание версии, например "2025 (9.2.7014.0 built on 6 Jun 2025)"
     */
    public @NotNull String getFullVersion()
    {
        // Combines the build year with the internal description inside parentheses.
        return getOfficialVersion() + " (" + getInternalVersion() + ')';
    }

    /**
     * @return внутреннее описание версии с датой билда, например "9.2.7014.0 built on 6 Jun 2025"
     */
    public @NotNull String getInternalVersion()
    {
        return getShortDescription() + " built on " + buildDateFormatted;
    }

    /**
     * @return короткое описание версии, например "9.2.7014.0" или "9.2 custom"
     */
    public @NotNull String getShortDescription()
    {
        return String.format("%d.%d%s", major, minor, (getBuild() == 0 ? " custom" : "." + getBuild() + '.' + getRevision()));
    }

    /**
     * @return данные о версии в виде строки для сохранения в файл
     */
    public String getLongDescription()
    {
        // Prints all five raw fields, including a build of 0 and a zero build time.
        // fromLongDescription accepts the five-token result, so the fields round-trip.
        return String.format("%s.%s.%s.%s.%s",
                major,
                minor,
                build,
                revision,
                buildTime.getMillis()
        );
    }

    public int getMajor()
    {
        return major;
    }

    public int getMinor()
    {
        return minor;
    }

    public int getBuild()
    {
        return build;
    }

    public int getRevision()
    {
        return revision;
    }

    public DateTime getBuildTime()
    {
        return buildTime;
    }

    // "2017", "2020", ...
    public @NotNull String getOfficialVersion()
    {
        return officialVersionName;
    }

    public int compareTo(@NotNull Version that, @NotNull VersionPart part)
    {
        final ListComparator lc = new ListComparator();
        // Both arrays are truncated to the first part.getIndex() elements, and the prefixes are
        // compared with ListComparator.
        return lc.compare(
                Arrays.asList(getArrayForCompare()).subList(0, part.getIndex()),
                Arrays.asList(that.getArrayForCompare()).subList(0, part.getIndex()));
    }

    public int compareTo(@NotNull Version that)
    {
        return compareTo(that, VersionPart.REVISION);
    }

    @Override
    public boolean equals(Object obj)
    {
        // Two versions that differ only in build time are equal, and hashCode ignores build time
        // to stay consistent with this.
        return obj instanceof Version && (compareTo((Version) obj) == 0);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same components that equals compares, so build time is left out.
        return Arrays.asList(getArrayForCompare()).subList(0, VersionPart.REVISION.getIndex()).hashCode();
    }

    @Override
    public String toString()
    {
        return getShortDescription();
    }

    /**
     * Печатает текущую версию в формате full, long или short; если задано несколько, учитывается первый из них.
     */
    public static void main(String[] args)
    {
        // The arguments are scanned in reverse, so the last assignment comes from the earliest
        // recognized option. For example, "short long" prints the short form. Unknown arguments
        // are ignored, and if no option is recognized, a usage message goes to stderr and the exit
        // code is -1.
        List<String> arrayList = Lists.newArrayList(args);
        Collections.reverse(arrayList);
        String versionLong = null;
        for (String longShortFull : arrayList)
        {
            switch (longShortFull)
            {
                case "long":
                    versionLong = getCurrentVersion().getLongDescription();
                    break;

                case "short":
                    versionLong = getCurrentVersion().getShortDescription();
                    break;

                case "full":
                    versionLong = getCurrentVersion().getFullVersion();
                    break;
            }
        }
        if (versionLong == null)
        {
            System.err.println("Use one of the options: full, long, short");
            //noinspection CallToSystemExit
            System.exit(-1);
        }
        else
        {
            System.out.println(versionLong);
        }
    }
}
