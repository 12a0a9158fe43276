/*
 * Rewrites Java sources under the working directory so that `getMessage12` calls passing a quoted
 * resource id pass the matching constant of a localized-message enum instead, and adds the needed
 * imports. `main` hands a fixed list of enum classes to the varargs worker. For each file, the
 * worker runs every constant of every class over the text in turn, with each pass reading the
 * previous pass's output, then inserts the collected imports and writes the file back.
 */
package resto.localization;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

import resto.localization.generated.RestoDbSetupResources;
import resto.localization.generated.RestoEventsResources;
import resto.localization.generated.RestoOlapResources;
import resto.localization.generated.RestoReportResources;
import resto.localization.generated.RestoServerErrors;
import resto.localization.generated.RestoServerResources;
import resto.utils.log4j.RestoLogger;

/**
 * Вспомогательная утилита для подмены resource_id на методы enum-класса.
 * Для каждого enum-класса,
 *      {@link LocalizedMessages}-интерфейса, в текущей директории и поддиректориях
 *      находит все java-файлы, содержащие вызов {@code getMessage12} с константой,
 *      соответствующей resource_id enum-константы, подменяет этот resource_id в java-файле на enum-константу.
 * Обрабатываются общие данные основного и тестрового кода.
 *
 */
public class LocalizationKeysReplacer {
    private static final RestoLogger LOG = RestoLogger.getLogger();
    /**
     * Charset used both to read each file and to write it back.
     */
    public static final String ENCODING = "UTF-8";

    @SuppressWarnings("ProhibitedExceptionDeclared")
    public static void main(String[] args) throws IOException {
        replaceResIdsWithEnum();
    }

    @SuppressWarnings("ProhibitedExceptionDeclared")
    private static void replaceResIdsWithEnum() throws IOException {
        // Each class listed here contributes its enum constants, and each constant's resource id
        // is searched for in the sources.
        replaceResIdsWithEnum(
                RestoDbSetupResources.class,
                RestoEventsResources.class,
                RestoOlapResources.class,
                RestoReportResources.class,
                RestoServerErrors.class,
                RestoServerResources.class
        );
        LOG.info("done");
    }

    @SafeVarargs
    @SuppressWarnings("ProhibitedExceptionDeclared")
    private static void replaceResIdsWithEnum(Class<? extends LocalizedMessages>... classes) throws IOException {
        // Walks the current directory recursively and yields only files with the `java` extension.
        Iterator<File> filesIterator = FileUtils.iterateFiles(new File("."), new String[] {"java"}, true);
        while(filesIterator.hasNext()) {
            File file = filesIterator.next();
            String text = IOUtils.toString(new FileInputStream(file), ENCODING);
            // Keeps each import line once, in the order it was first needed.
            Set<String> imports = new LinkedHashSet<String>();
            for(Class<? extends LocalizedMessages> cls : classes) {
                for(LocalizedMessages message : cls.getEnumConstants()) {
                    StringBuffer output = new StringBuffer(text.length());
                    // Group 1 keeps `getMessage12` plus the following `(` or whitespace, and group
                    // 2 is the quoted id. For example, with id `abc`, `getMessage12("abc")`
                    // becomes `getMessage12(RestoServerResources.X)`, where X is the constant's
                    // string form.
                    String pattern = String.format("(getMessage12[(\\s])(\"%s\")", message.getResId());
                    Matcher m = Pattern.compile(pattern).matcher(text);
                    while (m.find()) {
                        m.appendReplacement(output, String.format("$1%s.%s", cls.getSimpleName(), message));
                        imports.add(String.format("import %s;%n", cls.getName()));
                    }
                    m.appendTail(output);
                    text = output.toString();
                }
            }

            // Appends the import lines right after the first package declaration; with no imports
            // the package line is rewritten unchanged.
            text = text.replaceFirst("package (.*);", String.format("package $1;%s", StringUtils.join(imports, "")));
            // Every visited file is written and logged, even when nothing was replaced.
            IOUtils.write(text, new FileOutputStream(file), ENCODING);
            LOG.info("File replaced: " + file);
        }
    }
}
