/*
 * Generates C# source for a Java enum as a class with one static readonly instance per constant,
 * writing everything to the shared PrintWriter in a single fixed sequence. convertDataClassImpl
 * writes the attributes and the class header, then the constants, backing fields, constructor,
 * Parse, VALUES, the value and resource-id properties, and the closing brace. Resource-id fields,
 * their constructor assignments and their properties are each driven by the same
 * LOCALIZABLE_ENUM_FIELD_NAMES entries under the same assignability test, so the three stay in
 * step. Constructor arguments and parameters both follow persistedFields order.
 */
package resto.tool.classconverter.csharp.entities;

import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.springframework.util.StringUtils;

import resto.RestoException;
import resto.localization.LocalizationUtil;
import resto.localization.enums.LocalizableEnum;
import resto.localization.enums.LocalizableName;
import resto.tool.classconverter.ConverterConfig;
import resto.tool.classconverter.ErrorsHolder;
import resto.tool.classconverter.csharp.CSharpAccessModifier;
import resto.tool.classconverter.csharp.CSharpTypeConverter;

public class CSharpEnumConverter extends CSharpDataClassEnumBaseConverter {

    CSharpEnumConverter(
        @NotNull final Class<?> cls,
        @NotNull final ConverterConfig config,
        @NotNull final PrintWriter pw,
        @NotNull final ErrorsHolder errorsHolder
    ) {
        super(cls, config, pw, errorsHolder);
    }

    /**
     * The emitted field declarations must come before the constructor that assigns them, and
     * writeSharpProperties runs before the closing brace so its output lands inside the class
     * body.
     */
    @Override
    protected void convertDataClassImpl() throws NoSuchFieldException {
        generateEnumJavadoc();
        pw.printf("    [DataClass(\"%s\")]", cls.getSimpleName());
        pw.println();
        pw.println("    [EnumClass]");

        writeClassDefinition();

        // Генерируем определения констант
        writeEnumConstants();

        // Генерируем #-поля
        writeSharpFields();

        // Генерируем поле со строковым значением константы
        pw.println("        " + CSharpAccessModifier.Mod.PRIVATE + " readonly string __value;");

        // One private string field is declared for each localizable interface the enum implements,
        // so an entry whose value is X produces a field named __XResId.
        for (Map.Entry<Class<? extends LocalizableEnum>, String> entry : LocalizationUtil.LOCALIZABLE_ENUM_FIELD_NAMES.entrySet()) {
            if (entry.getKey().isAssignableFrom(cls)) {
                pw.println("        " + CSharpAccessModifier.Mod.PRIVATE + " readonly string __" + entry.getValue() + "ResId;");
            }
        }

        pw.println();

        writeEnumConstructorAndMethods();

        pw.println();

        // Генерируем #-свойства
        writeSharpProperties();

        pw.println("    }");
    }

    private void writeEnumConstants() throws NoSuchFieldException {
        // getEnumConstants returns the constants in declaration order, which fixes the order of
        // the emitted instances.
        Enum<?>[] values = (Enum<?>[]) cls.getEnumConstants();
        for (Enum<?> value : values) {
            generateEnumConstantJavadoc(value);

            pw.printf(
                "        %s static readonly %s %s = new %s(",
                CSharpAccessModifier.Mod.PUBLIC, cls.getSimpleName(), value.name(), cls.getSimpleName()
            );

            // The constant's Java name is always the first constructor argument and becomes
            // __value in C#.
            pw.printf("\"%s\"", value.name());

            // These arguments must follow the same persistedFields order as the constructor
            // parameters written in writeEnumConstructorAndMethods, otherwise values land in the
            // wrong parameters.
            for (Field field : persistedFields) {
                // Makes private enum fields readable through reflection.
                field.setAccessible(true);

                try {
                    // The separator goes before each value because the name argument is already
                    // printed, so no trailing comma appears.
                    pw.print(", ");


                    // The value read from this constant is turned into C# literal code according
                    // to the field's generic type.
                    String fieldValueCode = convertValue(field.getGenericType(), field.get(value));
                    pw.print(fieldValueCode);

                } catch (Exception e) {
                    // Any reflection or conversion failure is rethrown with the field and enum
                    // class named.
                    throw RestoException.wrap(e).format("Cannot convert field %s of %s", field, cls);
                }
            }

            pw.println(");");
        }

        pw.println();
    }

    private void writeEnumConstructorAndMethods() {
        Enum<?>[] values = (Enum<?>[]) cls.getEnumConstants();
        // Конструктор
        pw.printf("        " + CSharpAccessModifier.Mod.PRIVATE + " %s(string __value", cls.getSimpleName());

        for (Field field : persistedFields) {
            // The parameter type is the second element of the strict conversion result, and the
            // parameter name matches the field name used in the assignments below.
            pw.printf(", %s %s", CSharpTypeConverter.convertFieldTypeToCSharp(field).getSecondStrict(), field.getName());
        }

        pw.println(")");
        pw.println("        {");

        pw.println("            this.__value = __value;");

        for (Map.Entry<Class<? extends LocalizableEnum>, String> entry : LocalizationUtil.LOCALIZABLE_ENUM_FIELD_NAMES.entrySet()) {
            if (entry.getKey().isAssignableFrom(cls)) {
                // For an enum Color and an entry with value name, this emits this.__nameResId =
                // "COLOR_NAME_" + __value, so constant RED gets the id COLOR_NAME_RED.
                pw.printf(
                    "            this.__%sResId = \"%s_%s_\" + __value;",
                    entry.getValue(), cls.getSimpleName().toUpperCase(Locale.ROOT), entry.getValue().toUpperCase(Locale.ROOT)
                );
                pw.println();
            }
        }

        for (Field field : persistedFields) {
            pw.printf("            this.%s = %s;", field.getName(), field.getName());
            pw.println();
        }

        pw.println("        }");
        pw.println();

        pw.printf("        " + CSharpAccessModifier.Mod.PUBLIC + " static %s Parse(string value)", cls.getSimpleName());
        pw.println();
        pw.println("        {");
        pw.println("            switch(value)");
        pw.println("            {");
        // One case per constant; any other string reaches the default branch and throws
        // ArgumentException.
        for (Enum<?> value : values) {
            pw.printf("                case \"%s\": return %s;", value.name(), value.name());
            pw.println();
        }
        pw.println("                default: throw new ArgumentException(\"Undefined enum constant:\" + value);");
        pw.println("            }");
        pw.println("        }");

        pw.println();

        pw.printf("        " + CSharpAccessModifier.Mod.PUBLIC + " static %s[] VALUES", cls.getSimpleName());
        pw.println();
        pw.println("        {");
        pw.println("            get");
        pw.println("            {");
        pw.println("                return new []");
        pw.println("                {");
        // The comma is printed before every element but the first, and its println ends the
        // previous line; with constants A and B this yields "A, " and "B" on separate lines.
        for (int i = 0; i < values.length; ++i) {
            Enum<?> value = values[i];
            if (i > 0) {
                pw.println(", ");
            }
            pw.printf("                    %s", value.name());
        }
        // Ends the last element's line, or leaves an empty line when the enum has no constants.
        pw.println();
        pw.println("                };");
        pw.println("            }");
        pw.println("        }");

        pw.println();
        // Свойство со строковым значением константы
        pw.println("        " + CSharpAccessModifier.Mod.PUBLIC + " string _Value");
        pw.println("        {");
        pw.println("            get { return __value; }");
        pw.println("        }");
        
        for (Map.Entry<Class<? extends LocalizableEnum>, String> entry : LocalizationUtil.LOCALIZABLE_ENUM_FIELD_NAMES.entrySet()) {
            if (entry.getKey().isAssignableFrom(cls)) {
                String resIdName = entry.getValue() + "ResId";
                pw.println("");
                // Only the property for the LocalizableName entry is marked override; the name is
                // capitalized, so nameResId becomes NameResId.
                pw.println("        " + CSharpAccessModifier.Mod.PUBLIC + (LocalizableName.class.equals(entry.getKey()) ? " override" : "") + " string " + StringUtils.capitalize(resIdName));
                pw.println("        {");
                pw.println("            get { return __" + resIdName + "; }");
                pw.println("        }");
            }
        }

        // ToString для перечислений без локализуемого имени
        if (!LocalizableName.class.isAssignableFrom(cls)) {
            // Enums implementing LocalizableName get no ToString here; all others return the
            // constant's name.
            pw.println("");
            pw.println("        " + CSharpAccessModifier.Mod.PUBLIC + " override string ToString()");
            pw.println("        {");
            pw.println("            return this.__value;");
            pw.println("        }");
        }
        
    }
}
