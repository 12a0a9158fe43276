package resto.tool.classconverter.csharp;

import java.io.PrintWriter;

import org.jetbrains.annotations.NotNull;

import resto.tool.classconverter.ConverterConfig;
import resto.tool.classconverter.ErrorsHolder;

public abstract class CSharpBaseConverter {

    @NotNull
    protected final ConverterConfig config;

    @NotNull
    private final String namespace;

    /**
     * Owned by the caller: CSharpGenerator closes it after convert returns, so subclasses only
     * write to it.
     */
    @NotNull
    protected final PrintWriter pw;

    @NotNull
    protected final ErrorsHolder errorsHolder;

    protected CSharpBaseConverter(@NotNull String namespace, @NotNull ConverterConfig config,
                                  @NotNull PrintWriter pw, @NotNull ErrorsHolder errorsHolder) {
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
        // Each disable here is matched by a restore in writeCSharpFooter, listed in reverse order.
        pw.println("// ReSharper disable ConvertToAutoProperty");
        pw.println("// ReSharper disable PartialTypeWithSinglePart");
        pw.println("");
        pw.println("namespace " + namespace);
        pw.println("{");
    }

    protected void writeCSharpFooter() {
        pw.println("}");
        pw.println("");
        pw.println("// ReSharper restore PartialTypeWithSinglePart");
        pw.println("// ReSharper restore ConvertToAutoProperty");
    }

    /**
     * Puts the config code in front of a name with no separator, e.g. code "Ab" and defaultName
     * "Order" give "AbOrder"; a null code returns defaultName unchanged.
     */
    @NotNull
    protected String withModuleCode(@NotNull String defaultName) {
        final String code = config.getCode();
        final String result;
        if (code != null) {
            result = code + defaultName;
        } else {
            result = defaultName;
        }
        return result;
    }

}
