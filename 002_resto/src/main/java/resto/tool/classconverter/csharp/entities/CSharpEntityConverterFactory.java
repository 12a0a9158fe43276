package resto.tool.classconverter.csharp.entities;

import java.io.PrintWriter;

import org.jetbrains.annotations.NotNull;

import resto.tool.classconverter.AbstractEntityConverter;
import resto.tool.classconverter.ConverterConfig;
import resto.tool.classconverter.ErrorsHolder;
import resto.tool.classconverter.TypeConverter;
import resto.tool.classconverter.csharp.CSharpTypeConverter;

/**
 * Base of the C# entity converters: C# types and indents (types at one level in the namespace,
 * their members at two), and the choice of converter for a data class.
 */
public abstract class CSharpEntityConverterFactory extends AbstractEntityConverter {
    /**
     * One type converter shared by all C# entity converters.
     */
    private static final TypeConverter TYPE_CONVERTER = new CSharpTypeConverter();
    /**
     * Four spaces for a type inside the namespace and eight for its members, as in "    public
     * partial class" and "        private int priority;".
     */
    private static final String CLASS_INDENT = "    ";
    private static final String MEMBER_INDENT = "        ";

    protected CSharpEntityConverterFactory(@NotNull Class<?> cls, @NotNull ConverterConfig config,
                                           @NotNull PrintWriter pw, @NotNull ErrorsHolder errorsHolder) {
        super(cls, config, pw, errorsHolder);
    }

    /**
     * An enum becomes a C# class with a static instance per constant; any other data class (class
     * or interface) becomes a C# partial class or interface.
     */
    @NotNull
    public static AbstractEntityConverter createEntityConverter(@NotNull Class<?> cls, @NotNull PrintWriter pw,
                                                                @NotNull ErrorsHolder errorsHolder,
                                                                @NotNull ConverterConfig config) {
        // Enums are checked first because they are classes too. Everything else, interfaces
        // included, goes to the data class converter.
        if (cls.isEnum()) {
            return new CSharpEnumConverter(cls, config, pw, errorsHolder);
        }
        return new CSharpDataClassConverter(cls, config, pw, errorsHolder);
    }

    @NotNull
    @Override
    protected TypeConverter getTypeConverter() {
        return TYPE_CONVERTER;
    }

    @NotNull
    @Override
    protected String getClassIndent() {
        return CLASS_INDENT;
    }

    @NotNull
    @Override
    protected String getMemberIndent() {
        return MEMBER_INDENT;
    }
}
