/*
 * Writes a C# data class declaration for a Java class to a PrintWriter, with attributes, header,
 * fields, constructors and properties. The header and per-member output come from base-class
 * helpers, while this class decides the constructor set and access levels. Constructors and fields
 * are emitted only for non-interface classes, and each constructor's parameter types come from
 * CSharpTypeConverter.
 */
package resto.tool.classconverter.csharp.entities;

import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.db.ConstructorWithoutArgs;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.tool.classconverter.ConverterConfig;
import resto.tool.classconverter.ConverterHelper;
import resto.tool.classconverter.ErrorsHolder;
import resto.tool.classconverter.csharp.CSharpAccessModifier;
import resto.tool.classconverter.csharp.CSharpTypeConverter;

public class CSharpDataClassConverter extends CSharpDataClassEnumBaseConverter {

    CSharpDataClassConverter(@NotNull Class<?> cls, @NotNull ConverterConfig config,
                             @NotNull PrintWriter pw, @NotNull ErrorsHolder errorsHolder) {
        super(cls, config, pw, errorsHolder);
    }

    @Override
    protected void convertDataClassImpl() {
        generateClassJavadoc();
        // [RootEntity] needs both the annotation and a PersistedEntity subtype; either one alone
        // emits nothing.
        if (cls.isAnnotationPresent(RootCachedEntity.class) && PersistedEntity.class.isAssignableFrom(cls)) {
            pw.println("    [RootEntity]");
        }
        pw.printf("    [DataClass(\"%s\")]", cls.getSimpleName()).println();

        writeClassDefinition();

        // Interfaces get no fields or constructors, so the superclass lookups in the constructor
        // writers never run for them.
        if (!cls.isInterface()) {
            writeSharpFields();
            pw.println();
            writeSharpConstructors();
        }

        pw.println();

        writeSharpProperties();
        pw.println("    }");
    }

    private void writeSharpConstructors() {
        //Sharp constructor without arguments
        List<Field> constructorFields = ConverterHelper.getConstructorFields(cls);
        // With no constructor fields, no C# constructor is written at all, not even the
        // parameterless one.
        if (constructorFields.isEmpty()) {
            return;
        }

        //TODO: maybe check for required fields count == 0?
        List<Field> requiredConstructorFields = constructorFields.stream()
                .filter(ConverterHelper::isRequiredField).collect(Collectors.toList());
        // The parameterless constructor is always written first, and it throws if the Java class
        // has no declared no-arg constructor.
        writeEmptySharpConstructor(requiredConstructorFields);

        //Sharp constructor with all fields
        //TODO: move logic of constructor modifier to method
        CSharpAccessModifier modifier = Modifier.isAbstract(cls.getModifiers()) ? CSharpAccessModifier.Mod.PROTECTED : CSharpAccessModifier.Mod.PUBLIC;

        // Superclass constructor fields are passed on through base(...), so the superclass must
        // produce its own matching constructor.
        List<Field> superFields = ConverterHelper.getConstructorFields(cls.getSuperclass());
        writeSharpConstructor(modifier, constructorFields, superFields);

        // A third constructor is only worth emitting when it differs from the other two. With 3
        // fields of which 1 is required, it is written. With 0 or all 3 required, it would repeat
        // the empty or full constructor, so it is skipped.
        if (!requiredConstructorFields.isEmpty() && requiredConstructorFields.size() != constructorFields.size()) {
            //Sharp constructor with required fields
            List<Field> requiredSuperFields = superFields.stream()
                    .filter(ConverterHelper::isRequiredField).collect(Collectors.toList());

            pw.println();
            writeSharpConstructor(modifier, requiredConstructorFields, requiredSuperFields);
            pw.println();
        }
    }

    private void writeEmptySharpConstructor(@NotNull List<Field> requiredConstructorFields) {
        Constructor<?> emptyConstructor;
        try {
            emptyConstructor = cls.getDeclaredConstructor();
        } catch (NoSuchMethodException e) {
            throw RestoException.wrap(e).format("There is no default constructor for class: %s", cls);
        }
        //TODO: extract this logic into shared method
        ConstructorWithoutArgs constructorWithoutArgs = emptyConstructor.getAnnotation(ConstructorWithoutArgs.class);
        // A ConstructorWithoutArgs annotation takes priority over the Java constructor's own
        // modifier, mapping publicInSharp to public and anything else to protected.
        CSharpAccessModifier constructorModifierByConstructorWithoutArgs = constructorWithoutArgs == null ? null
                : constructorWithoutArgs.publicInSharp()
                  ? CSharpAccessModifier.Mod.PUBLIC : CSharpAccessModifier.Mod.PROTECTED;
        CSharpAccessModifier constructorModifier;
        if (constructorModifierByConstructorWithoutArgs != null) {
            // A public C# constructor from the annotation is marked obsolete so callers are warned
            // off using it directly.
            if (constructorModifierByConstructorWithoutArgs == CSharpAccessModifier.Mod.PUBLIC) {
                pw.println("        [ObsoleteAttribute(\"Although this constructor is public, it is advisable not to call it in C# code, " +
                        "because it is intended for RPC purposes only.\")]");
            }
            constructorModifier = constructorModifierByConstructorWithoutArgs;
        } else if (requiredConstructorFields.isEmpty()
                && cls.getSuperclass().getName().equals(Object.class.getName())) {
            int javaConstructorModifier = emptyConstructor.getModifiers();
            constructorModifier = Modifier.isPublic(javaConstructorModifier)
                                  ? CSharpAccessModifier.Mod.PUBLIC
                                  : Modifier.isPrivate(javaConstructorModifier)
                                    ? CSharpAccessModifier.Mod.PRIVATE
                                    : CSharpAccessModifier.Mod.PROTECTED;
        } else {
            // Classes with required fields or a superclass get a protected empty constructor, so
            // C# code cannot build them without those fields.
            constructorModifier = CSharpAccessModifier.Mod.PROTECTED;
        }

        pw.printf("        %s %s() {}", constructorModifier, cls.getSimpleName()).println();
    }

    private void writeSharpConstructor(@NotNull CSharpAccessModifier modifier, @NotNull List<Field> constructorFields,
                                       @NotNull List<Field> superConstructorFields) {
        pw.println();
        // Parameters keep the Java field names and order, and getSecondStrict supplies the C# type
        // text.
        pw.printf("        %s %s(%s)", modifier, cls.getSimpleName(),
                constructorFields.stream()
                        .map(field -> String.format("%s %s", CSharpTypeConverter.convertFieldTypeToCSharp(field).getSecondStrict(), field.getName()))
                        .collect(Collectors.joining(", "))
        );
        if (!superConstructorFields.isEmpty()) {
            pw.println();
            // Arguments to base are the superclass field names, which must match parameter names
            // of this constructor.
            pw.printf("            : base(%s)",
                    superConstructorFields.stream()
                    .map(Field::getName)
                    .collect(Collectors.joining(", ")));
        }
        pw.println();
        pw.printf(
                "        {" +
                        "%n%s" +
                        "%n        }",
                persistedFields.stream().filter(constructorFields::contains)
                        .map(field -> String.format("            this.%s = %s;", field.getName(), field.getName()))
                        .collect(Collectors.joining(String.format("%n")))
        );

    }
}
