/*
 * Generates C# source text from a Java class, enum or interface by reflection, printing everything
 * to the shared writer pw. writeClassDefinition prints the type header: its generic parameters,
 * base types and where-clauses. It ends with the opening brace, so the field and property output
 * that follows lands inside the type body. writeSharpFields prints private backing fields with
 * their initializers and attributes, and writeSharpProperties prints public properties that wrap
 * the same fields by name. In both loops a per-field exception is recorded in errorsHolder and the
 * loop moves on to the next field.
 */
package resto.tool.classconverter.csharp.entities;

import com.google.common.collect.Lists;

import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.RestoException;
import resto.db.ConverterGenerics;
import resto.db.ConverterProperties;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.DefaultNumber;
import resto.db.DefaultString;
import resto.db.Guid;
import resto.db.TypesUtil;
import resto.db.XMLConverter;
import resto.db.metadata.ClassMetaData;
import resto.localization.LocalizationUtil;
import resto.localization.enums.LocalizableName;
import resto.tool.classconverter.ConverterConfig;
import resto.tool.classconverter.ConverterHelper;
import resto.tool.classconverter.ErrorsHolder;
import resto.tool.classconverter.csharp.CSharpAccessModifier;
import resto.tool.classconverter.csharp.CSharpTypeConverter;
import resto.utils.Escape;
import resto.utils.Pair;
import resto.utils.log4j.RestoLogger;
import resto.utils.reflect.GenericType;
import resto.utils.reflect.ReflectionUtil;

/**
 * Abstract base for the entity converters that share the header, field and property output. It
 * relies on cls, pw, errorsHolder, persistedFields and getTypeConverter() from
 * CSharpEntityConverterFactory.
 */
public abstract class CSharpDataClassEnumBaseConverter extends CSharpEntityConverterFactory {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    protected CSharpDataClassEnumBaseConverter(@NotNull Class<?> cls, @NotNull ConverterConfig config,
            @NotNull PrintWriter pw, @NotNull ErrorsHolder errorsHolder) {
        super(cls, config, pw, errorsHolder);
    }

    protected void writeClassDefinition() {
        // Interfaces become partial interfaces. Abstract classes become abstract partial classes,
        // except enums, because a Java enum whose constants declare bodies for abstract methods is
        // itself marked abstract.
        String classDefName = cls.isInterface()
                ? "partial interface"
                : Modifier.isAbstract(cls.getModifiers()) && !cls.isEnum() ? "abstract partial class" : "partial class";
        String typeVariableClause = getClassGenericTypeVariablesClause();
        String superTypeList = getSuperTypeList();
        String typeConstraintClauses = getClassGenericTypeConstraintClauses();
        // The header stays on one line, for example "<public> partial class Foo<T> : Bar, IBaz",
        // and the line break comes only after the optional base list.
        pw.printf("    %s %s %s%s", CSharpAccessModifier.Mod.PUBLIC, classDefName, cls.getSimpleName(),
                typeVariableClause);

        if (!superTypeList.isEmpty()) {
            pw.printf(" : %s", superTypeList);
        }

        pw.println();
        // Each constraint clause carries its own eight-space indent and trailing newline, so the
        // clauses sit on separate lines between the header and the brace. When there are none, the
        // brace follows directly.
        pw.printf("%s    {", typeConstraintClauses);
        pw.println();
    }

    @NotNull
    private String getClassGenericTypeVariablesClause() {
        String typeNames = Arrays.stream(cls.getTypeParameters()).map(TypeVariable::getName).collect(Collectors.joining(
                ", "));
        // Type parameters are emitted only when the class carries ConverterGenerics. Otherwise a
        // generic Java class becomes a non-generic C# type. For Foo<K, V> with the annotation the
        // clause is "<K, V>".
        String s = !typeNames.isEmpty() && cls.isAnnotationPresent(ConverterGenerics.class)
                ? String.format("<%s>", typeNames)
                : "";
        if (s == null) {
            throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null",
                    "resto/tool/classconverter/csharp/entities/CSharpDataClassEnumBaseConverter",
                    "getClassGenericTypeVariablesClause"));
        }
        return s;
    }

    @NotNull
    private String getSuperTypeList() {
        List<String> superTypeList = Lists.newArrayList();
        // Object and Enum superclasses add nothing to the base list. Generic arguments of the
        // superclass are kept only when the superclass itself is annotated with ConverterGenerics.
        if (cls.getSuperclass() != null && cls.getSuperclass() != Object.class && cls.getSuperclass() != Enum.class) {
            String superType = CSharpTypeConverter.convertToCSharp(cls.getGenericSuperclass(),
                    cls.getSuperclass().isAnnotationPresent(ConverterGenerics.class)).getSecondStrict();
            superTypeList.add(superType);
        }

        Type[] genericInterfaces = cls.getGenericInterfaces();
        for (Type iface : genericInterfaces) {
            // Interfaces annotated with ConverterGenerics are converted with their generic
            // arguments. Unannotated interfaces are listed only if they are convertible data
            // classes that are not basic types, and all other interfaces are dropped.
            Class<?> superClassRawType = GenericType.of(iface).getRawType();
            if (superClassRawType.isAnnotationPresent(ConverterGenerics.class)) {
                superTypeList.add(CSharpTypeConverter.convertToCSharp(iface, true).getSecondStrict());
            } else if (TypesUtil.isConvertibleDataClass(superClassRawType)
                    && !CSharpTypeConverter.isBasicType(superClassRawType)) {
                superTypeList.add(CSharpTypeConverter.convertToCSharp(iface, false).getSecondStrict());
            }
        }

        // Enums also implement the C# counterparts of every key of LOCALIZABLE_ENUM_FIELD_NAMES
        // they implement in Java. LocalizableName becomes LocalizableName<EnumName>, and any other
        // key gets an "I" prefix.
        if (cls.isEnum()) {
            for (Class<?> enumInterface : LocalizationUtil.LOCALIZABLE_ENUM_FIELD_NAMES.keySet()) {
                if (enumInterface.isAssignableFrom(cls)) {
                    if (LocalizableName.class.equals(enumInterface)) {
                        superTypeList.add(String.format("%s<%s>", enumInterface.getSimpleName(), cls.getSimpleName()));
                    } else {
                        superTypeList.add("I" + enumInterface.getSimpleName());
                    }
                }
            }
            // The list is sorted in descending string order. For an enum Color implementing
            // LocalizableName and Foo this gives "LocalizableName<Color>, IFoo", since "L" sorts
            // after "I".
            superTypeList.sort(Collections.reverseOrder());
        }
        String s = String.join(", ", superTypeList);
        if (s == null) {
            throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null",
                    "resto/tool/classconverter/csharp/entities/CSharpDataClassEnumBaseConverter", "getSuperTypeList"));
        }
        return s;
    }

    @NotNull
    private String getClassGenericTypeConstraintClauses() {
        if (cls.isAnnotationPresent(ConverterGenerics.class)) {
            // Type parameters whose only bound is Object yield no clause. For the others, the
            // regex strips each "word." qualifier from the bound names. For example, T extends
            // java.lang.Comparable<T> becomes "        where T : Comparable<T>" plus a newline,
            // and multiple bounds are joined with ", ".
            String s = Arrays.stream(cls.getTypeParameters())
                    .filter(t -> t.getBounds().length > 0)
                    .filter(t -> t.getBounds().length != 1 || !t.getBounds()[0].getTypeName().equals(Object.class.getName()))
                    .map(t -> String.format("        where %s : %s%n",
                            t.getName(),
                            Arrays.stream(t.getBounds())
                                    .map(b -> b.getTypeName().replaceAll("[\\w$]+\\.", ""))
                                    .collect(Collectors.joining(", "))
                    )).collect(Collectors.joining());
            if (s == null) {
                throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null",
                        "resto/tool/classconverter/csharp/entities/CSharpDataClassEnumBaseConverter",
                        "getClassGenericTypeConstraintClauses"));
            }
            return s;
        }
        // Without ConverterGenerics no type parameters were printed, so no constraints are printed
        // either.
        String s1 = "";
        if (s1 == null) {
            throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null",
                    "resto/tool/classconverter/csharp/entities/CSharpDataClassEnumBaseConverter",
                    "getClassGenericTypeConstraintClauses"));
        }
        return s1;
    }

    /**
     * The reserved-word and lowercase checks run before the try block. Their exceptions are
     * therefore not recorded per field; they leave the method and stop the remaining fields. A
     * nullable collection field is only logged.
     */
    protected void writeSharpFields() {
        for (Field field : persistedFields) {
            if (getTypeConverter().getReservedWords().contains(field.getName())) {
                throw RestoException.format("Field name cannot be reserved word: %s", field);
            }
            if (!Character.isLowerCase(field.getName().charAt(0))) {
                throw RestoException.format("Field name must start with lowercase letter: %s", field);
            }
            if (ReflectionUtil.isCollection(field.getType()) && !ClassMetaData.isNotNull(field)) {
                LOG.info.format("Collection: %s", field);
            }

            try {
                // Server-side-only fields get no C# backing field at all.
                if (ConverterHelper.isServerSideOnly(field)) {
                    continue;
                }

                // declare field
                Pair<Boolean, String> pair = CSharpTypeConverter.convertFieldTypeToCSharp(field);
                boolean isTypeVariable = pair.getFirstStrict();
                String typeStr = pair.getSecondStrict();
                boolean isReadOnlyCollection = ConverterHelper.isReadonlyCollection(field);
                StringBuilder initializer = new StringBuilder();
                // hasDefaultValue starts true and only the final else branch clears it. The first
                // matching source wins, in this order: DefaultString, DefaultNumber, DefaultBool,
                // then readonly collection. For example, @DefaultNumber(5) gives " = 5".
                boolean hasDefaultValue = true;
                if (field.isAnnotationPresent(DefaultString.class)) {
                    initializer.append(" = ").append(convertValue(String.class, field.getAnnotation(DefaultString.class).value()));
                } else if (field.isAnnotationPresent(DefaultNumber.class)) {
                    initializer.append(" = ").append(field.getAnnotation(DefaultNumber.class).value());
                } else if (field.isAnnotationPresent(DefaultBool.class)) {
                    initializer.append(" = ").append(field.getAnnotation(DefaultBool.class).value());
                } else if (isReadOnlyCollection) {
                    // A readonly collection is created once, using the concrete implementation
                    // type chosen by getCollectionImplType. Generic arguments are kept only when
                    // the declaring class has ConverterGenerics.
                    String implTypeStr = CSharpTypeConverter.convertToCSharp(ReflectionUtil.getCollectionImplType(field.getGenericType()),
                            field.getDeclaringClass().isAnnotationPresent(ConverterGenerics.class)).getSecondStrict();
                    initializer.append(" = new ").append(implTypeStr).append("()");
                } else {
                    hasDefaultValue = false;
                }

                generateFieldJavadoc(field);

                if (field.isAnnotationPresent(Deprecated.class)) {
                    writeObsoleteAttribute();
                }

                if (isTypeVariable) {
                    pw.printf("        [ForceTypeAttributeInXml]");
                    pw.println();
                }

                // A NotNull field also marked DefaultNull is rejected, and the error is recorded
                // for that field. A NotNull field without another default gets "" if it is a
                // String and 0 if it is a Number subclass. For example, a NotNull Integer count
                // becomes "count = 0" and also receives HasDefaultValue.
                if (ClassMetaData.isNotNull(field)) {
                    if (field.isAnnotationPresent(DefaultNull.class)) {
                        throw RestoException.format(
                                "Annotations NotNull and DefaultNull cannot be used for the same field: %s", field);
                    }
                    if (!hasDefaultValue) {
                        if (field.getType() == String.class) {
                            initializer.append(" = \"\"");
                            hasDefaultValue = true;
                        } else if (Number.class.isAssignableFrom(field.getType())) {
                            initializer.append(" = 0");
                            hasDefaultValue = true;
                        }
                    }
                    // NotNull attributes are skipped for forced-nullable types, simple enums and
                    // C# value types. The same exclusions are applied to the property's isNotNull
                    // flag.
                    if (!CSharpTypeConverter.isForcedNullableType(field.getType())
                            && !ConverterHelper.isSimpleEnum(field.getType())
                            && !getTypeConverter().getValueTypes().contains(typeStr)) {
                        pw.printf("        [NotNull, NotNullField]");
                        pw.println();
                    }
                }
                if (hasDefaultValue) {
                    pw.printf("        [HasDefaultValue]");
                    pw.println();
                }
                // Enum fields and readonly collections are declared readonly. writeSharpProperties
                // gives them no setter to match, because C# rejects assigning a readonly field
                // outside a constructor.
                String readOnly = cls.isEnum() || isReadOnlyCollection ? " readonly" : "";
                pw.printf("        %s%s %s %s%s;", CSharpAccessModifier.Mod.PRIVATE, readOnly, typeStr,
                        field.getName(), initializer);
                pw.println();
            } catch (Exception e) {
                appendFieldError(field, e);
            }
        }
    }

    /**
     * Renders a Java value as a C# expression, checking the types in this order: String, Number or
     * Boolean, Enum, Guid, Class, null, and finally any other object. genericType is used only in
     * the last branch, which serializes the value to XML and embeds a Serializer.Deserialize call.
     */
    @NotNull
    protected static String convertValue(@NotNull Type genericType, @Nullable Object value) {
        if (value instanceof String) {
            // The string is escaped with Escape.js and wrapped in double quotes to form a C#
            // string literal.
            String s = '"' + Escape.js((String) value) + '"';
            if (s == null) {
                throw new IllegalStateException(String.format(
                        "@NotNull method %s.%s must not return null",
                        "resto/tool/classconverter/csharp/entities/CSharpDataClassEnumBaseConverter", "convertValue"));
            }
            return s;
        } else if (value instanceof Number || value instanceof Boolean) {
            // Boolean.toString gives lowercase "true" and "false", which are valid C# literals as
            // they stand.
            String s = value.toString();
            if (s == null) {
                throw new IllegalStateException(String.format(
                        "@NotNull method %s.%s must not return null",
                        "resto/tool/classconverter/csharp/entities/CSharpDataClassEnumBaseConverter", "convertValue"));
            }
            return s;
        } else if (value instanceof Enum) {
            // The C# enum type name is followed by the constant's toString() result, for example
            // "Color.RED".
            String s = String.format("%s.%s",
                    CSharpTypeConverter.convertToCSharp(value.getClass(), value.getClass().getAnnotations(), false).getSecondStrict(), value);
            if (s == null) {
                throw new IllegalStateException(String.format(
                        "@NotNull method %s.%s must not return null",
                        "resto/tool/classconverter/csharp/entities/CSharpDataClassEnumBaseConverter", "convertValue"));
            }
            return s;
        } else if (value instanceof Guid) {
            // A Guid is rebuilt at runtime from its string form through Guid.Parse.
            String s = String.format("Guid.Parse(\"%s\")", value);
            if (s == null) {
                throw new IllegalStateException(String.format(
                        "@NotNull method %s.%s must not return null",
                        "resto/tool/classconverter/csharp/entities/CSharpDataClassEnumBaseConverter", "convertValue"));
            }
            return s;
        } else if (value instanceof Class) {
            Class<?> type = (Class<?>) value;
            String s = String.format("typeof(%s)", CSharpTypeConverter.convertToCSharp(type, type.getAnnotations(), false).getSecondStrict());
            if (s == null) {
                throw new IllegalStateException(String.format(
                        "@NotNull method %s.%s must not return null",
                        "resto/tool/classconverter/csharp/entities/CSharpDataClassEnumBaseConverter", "convertValue"));
            }
            return s;
        } else if (value == null) {
            String s = "null";
            if (s == null) {
                throw new IllegalStateException(String.format(
                        "@NotNull method %s.%s must not return null",
                        "resto/tool/classconverter/csharp/entities/CSharpDataClassEnumBaseConverter", "convertValue"));
            }
            return s;
        } else {
            // The XML is produced from the raw class of genericType and escaped, and the C# side
            // parses it back into the converted type.
            String xml = XMLConverter.INSTANCE.getXml(GenericType.of(genericType).getRawType(), value);
            String s = String.format("Serializer.Deserialize<%s>(\"%s\", false)",
                    CSharpTypeConverter.convertToCSharp(genericType, false).getSecondStrict(), Escape.js(xml));
            if (s == null) {
                throw new IllegalStateException(String.format(
                        "@NotNull method %s.%s must not return null",
                        "resto/tool/classconverter/csharp/entities/CSharpDataClassEnumBaseConverter", "convertValue"));
            }
            return s;
        }
    }

    /**
     * Writes one public property per persisted field, each reading and writing the backing field
     * by its Java name. Failures are recorded per field, and the loop continues.
     */
    protected void writeSharpProperties() {
        for (Field field : persistedFields) {
            try {
                String csName = CSharpTypeConverter.convertToSharpMethodOrPropertyName(field.getName());
                // C# forbids a member named like its enclosing type, so such a field is reported
                // and skipped rather than emitted.
                if (csName.equals(cls.getSimpleName())) {
                    Throwable exception = RestoException.format(
                            "Member names cannot be the same as their enclosing type: %s", field);
                    appendFieldError(field, exception);
                    continue;
                }
                ConverterProperties converterProperties = field.getAnnotation(ConverterProperties.class);
                boolean createSetter = true;
                boolean createGetter = true;
                // Without ConverterProperties both accessors are created. A field with
                // createField, createGetter and createSetter all false is skipped here. A field
                // with neither accessor is still dropped later by writeSharpProperty.
                if (converterProperties != null) {
                    createSetter = converterProperties.createSetter();
                    createGetter = converterProperties.createGetter();
                    if (!converterProperties.createField() && !createGetter && !createSetter) {
                        continue;
                    }
                }
                boolean forcedNullable = CSharpTypeConverter.isForcedNullable(field.getAnnotations(), field.getType());
                String rawCsType = CSharpTypeConverter.convertToCSharp(field.getGenericType(),
                        cls.isAnnotationPresent(ConverterGenerics.class)).getSecondStrict();
                // No setter is generated for enums or readonly collections, because those backing
                // fields are declared readonly.
                boolean canHaveSetter = !cls.isEnum() && !ConverterHelper.isReadonlyCollection(field) && createSetter;
                boolean isDeprecated = field.isAnnotationPresent(Deprecated.class);
                // isNotNull and isNullable use the same exclusions as the field attributes:
                // forced-nullable types, simple enums and value types get neither flag.
                boolean isNotNull = ClassMetaData.isNotNull(field)
                        && !CSharpTypeConverter.isForcedNullableType(field.getType())
                        && !ConverterHelper.isSimpleEnum(field.getType())
                        && !getTypeConverter().getValueTypes().contains(rawCsType);
                boolean isNullable = ClassMetaData.isNullable(field)
                        && !CSharpTypeConverter.isForcedNullableType(field.getType())
                        && !ConverterHelper.isSimpleEnum(field.getType())
                        && !getTypeConverter().getValueTypes().contains(rawCsType);
                // A forced-nullable field gets a "?" suffix on its type, so for example int
                // becomes "int?".
                String csType = forcedNullable ? String.format("%s?", rawCsType) : rawCsType;

                writeSharpProperty(csType, field.getName(), csName, createGetter, canHaveSetter, isNotNull, isNullable,
                        isDeprecated);
            } catch (Exception e) {
                appendFieldError(field, e);
            }
        }
    }

    /**
     * Emits nothing when neither accessor is requested. NotNull takes precedence over CanBeNull.
     * With NotNull, the setter throws ArgumentNullException on null instead of assigning it.
     */
    private void writeSharpProperty(@NotNull String typeName, @NotNull String fieldName, @NotNull String propName,
            boolean haveGetter, boolean haveSetter, boolean notNullField, boolean nullableField, boolean isDeprecated) {
        if (!haveGetter && !haveSetter) {
            return;
        }

        if (isDeprecated) {
            writeObsoleteAttribute();
        }
        if (notNullField) {
            pw.printf("        [NotNull]");
            pw.println();
        } else if (nullableField) {
            pw.printf("        [CanBeNull]");
            pw.println();
        }
        pw.printf("        %s %s %s", CSharpAccessModifier.Mod.PUBLIC, typeName, propName);
        pw.println();
        pw.println("        {");
        if (haveGetter) {
            pw.printf("            get { return %s; }", fieldName);
            pw.println();
        }
        if (haveSetter) {
            if (notNullField) {
                pw.println("            set");
                pw.println("            {");
                pw.println("                  if(value == null) throw new ArgumentNullException(nameof(value), \"Unable to assign null to property marked as NotNull\");");
                // A field named "value" would be hidden by the setter's implicit value parameter,
                // and "value = value" would assign the parameter to itself, so the field is
                // qualified with "this.".
                pw.printf("                  %s = value;", "value".equals(fieldName) ? "this." + fieldName : fieldName);
                pw.println();
                pw.println("            }");
            } else {
                pw.printf("            set { %s = value; }",
                        "value".equals(fieldName) ? "this." + fieldName : fieldName);
                pw.println();
            }
        }
        pw.println("        }");
        pw.println();
    }

    private void writeObsoleteAttribute() {
        // Used for deprecated fields and deprecated properties alike.
        pw.printf("        [Obsolete(\"Deprecated in Java code\")]");
        pw.println();
    }

    private void appendFieldError(@NotNull Field field, @NotNull Throwable e) {
        // The message names the field, and the original exception is passed along with it.
        errorsHolder.appendError("Cannot convert type for field " + field, e);
    }
}
