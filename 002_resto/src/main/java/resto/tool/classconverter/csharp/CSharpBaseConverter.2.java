package resto.tool.classconverter.csharp;

import java.io.PrintWriter;

import org.jetbrains.annotations.NotNull;

import resto.tool.classconverter.ConverterConfig;
import resto.tool.classconverter.ErrorsHolder;

public abstract class CSharpBaseConverter {
    @NotNull
    protected final ConverterConfig config;

    // Пространство имён создаваемых классов.
    @NotNull
    private final String namespace;

    // PrintWriter для записи данных в результирующий файл.
    @NotNull
    protected final PrintWriter pw;

    // Сборщик ошибок работы генератора.
    @NotNull
    protected final ErrorsHolder errorsHolder;

    /**
     * Subclasses share one PrintWriter owned by the caller; this class writes to it but never
     * closes it.
     */
    protected CSharpBaseConverter(@NotNull final String namespace, @NotNull final ConverterConfig config,
                                  @NotNull final PrintWriter pw, @NotNull final ErrorsHolder errorsHolder) {
        this.namespace = namespace;
        this.config = config;
        this.pw = pw;
        this.errorsHolder = errorsHolder;
    }

    public abstract void convert();

    protected abstract void writeCSharpUsing();

    protected void writeCSharpHeader() {
        pw.println("//");
        pw.println("// Этот класс генерируется ClassConverter'ом по соответствующим Java-файлам,");
        pw.println("// с аннотациями, перечисленными в серверном методе resto.db.TypesUtil#isConvertibleDataClass.");
        pw.println("// Например, в front\\address\\Address.java над классом есть аннотация @DataClassEntityField,");
        pw.println("// на её основе в этом файле создаётся класс Address.");
        pw.println("// Особенность: javadoc-комментарии тоже переносятся, java-тэги преобразуются в CSharp-тэги.");
        pw.println("//              Конвертация HTML-тэгов будет реализована в RMS-56179.");
        pw.println("// Особенность: поля, помеченные @DefaultNull, в конструкторе класса не присутствуют.");
        pw.println("//");
        pw.println("");
        // Убираем сообщения ReSharper'а.
        pw.println("// ReSharper disable ConvertToAutoProperty");
        pw.println("// ReSharper disable PartialTypeWithSinglePart");
        pw.println("");
        pw.println("namespace " + namespace);
        pw.println("{");
    }

    protected void writeCSharpFooter() {
        pw.println("}");
        pw.println("");
        // Убираем сообщения ReSharper'а.
        pw.println("// ReSharper restore PartialTypeWithSinglePart");
        pw.println("// ReSharper restore ConvertToAutoProperty");
    }

    /**
     * Prefixes the configured module code when present, for example code "Crm" and "Address" give
     * "CrmAddress"; a null code leaves the name unchanged.
     */
    @NotNull
    protected String withModuleCode(@NotNull final String defaultName) {
        String result = (config.getCode() != null ? config.getCode() + defaultName : defaultName);
        return result;
    }
}
