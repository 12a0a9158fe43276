/*
 * Base for converters that turn one Java data class into generated source printed to a shared
 * PrintWriter. A subclass supplies the type converter, the class and member indent strings, and
 * convertDataClassImpl; convertDataClass checks the class against the generator's rules and only
 * then calls the subclass body. The javadoc helpers ask the configured JavaSourceParser for
 * documentation, setting its indent to class or member level first, and print the text only when
 * it is not empty. Persisted fields are collected once in the constructor for subclasses to use.
 */
package resto.tool.classconverter;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.core.RestoServiceLocator;
import resto.db.CachedEntity;
import resto.db.Entity;
import resto.db.XMLConverter;
import resto.db.metadata.ClassMetaData;
import resto.localization.LocalizationUtil;
import resto.localization.MessageSourceAdapter;
import resto.localization.enums.LocalizableEnum;
import resto.tool.classconverter.javasource.JavaSourceParser;
import resto.utils.Escape;
import resto.utils.log4j.RestoLogger;

/** Базовый конвертер сущностей из Java в C# */
public abstract class AbstractEntityConverter {
    private static final RestoLogger LOG = RestoLogger.getLogger();
    /**
     * The data class being converted; every validation rule and javadoc lookup is applied to it.
     */
    @NotNull
    protected final Class<?> cls;
    @NotNull
    protected final ConverterConfig config;
    @NotNull
    protected final List<Field> persistedFields;
    @NotNull
    protected final PrintWriter pw;
    @NotNull
    protected final ErrorsHolder errorsHolder;

    protected AbstractEntityConverter(@NotNull Class<?> cls, @NotNull ConverterConfig config, @NotNull PrintWriter pw,
                                      @NotNull ErrorsHolder errorsHolder) {
        this.cls = cls;
        this.config = config;
        persistedFields = ConverterHelper.getPersistedFields(cls);
        this.pw = pw;
        this.errorsHolder = errorsHolder;
    }

    /**
     * Генерирует код для класса данных
     *
     * @throws NoSuchFieldException
     *     при попытке получить несуществующее поле.
     */
    public void convertDataClass() throws NoSuchFieldException {
        LOG.info.format("Converting data class %s", cls.getName());

        // Validation comes first, so a class that breaks a rule throws RestoException before any
        // of its source reaches pw.
        validateDataClass();
        convertDataClassImpl();
    }

    protected abstract void convertDataClassImpl() throws NoSuchFieldException;

    /**
     * Генерация xml документации для класса.
     */
    protected void generateClassJavadoc() {
        JavaSourceParser javaSourceParser = config.getJavaSourceParser();
        // The indent is state kept in the shared parser, so each helper sets it before each
        // lookup: class and enum docs use the class indent, field and constant docs use the member
        // indent.
        javaSourceParser.setIndent(getClassIndent());
        String javadoc = javaSourceParser.getClassJavadoc(cls);
        // An empty result means the class has no documentation; nothing is printed, not even a
        // blank line.
        if (!javadoc.isEmpty())
            pw.println(javadoc);
    }

    /**
     * Генерация xml документации для перечисления.
     */
    protected void generateEnumJavadoc() {
        JavaSourceParser javaSourceParser = config.getJavaSourceParser();
        javaSourceParser.setIndent(getClassIndent());
        String javadoc = javaSourceParser.getEnumJavadoc(cls);
        if (!javadoc.isEmpty())
            pw.println(javadoc);
    }

    /**
     * Генерация xml документации для поля.
     *
     * @param field
     *      Поле для которого генерируется xml-документация
     */
    protected void generateFieldJavadoc(@NotNull Field field) {
        JavaSourceParser javaSourceParser = config.getJavaSourceParser();
        javaSourceParser.setIndent(getMemberIndent());
        String javadoc = javaSourceParser.getFieldJavadoc(field);
        if (!javadoc.isEmpty())
            pw.println(javadoc);
    }

    /** Генерация xml документации для каждой константы перечисления.*/
    protected void generateEnumConstantJavadoc(@NotNull Enum<?> value) throws NoSuchFieldException {
        JavaSourceParser javaSourceParser = config.getJavaSourceParser();
        javaSourceParser.setIndent(getMemberIndent());
        // The constant's public Field is found by its name, which throws NoSuchFieldException if
        // absent; its localized text is passed along to be included in the constant's
        // documentation.
        String javadoc = javaSourceParser.getEnumConstantJavadoc(value.getClass().getField(value.name()),
                getLocalizableFieldValue(value));
        if (!javadoc.isEmpty())
            pw.println(javadoc);
    }

    /**
     * Получение и возврат значения локализуемого поля для константы в виде xml построки.
     *
     * @param value
     *      Исходная константа перечисления
     * @return Форматированная строка, содержащая значение локализуемого поля, соответствующее константе value.
     */
    @SuppressWarnings("ConstantConditions")
    @NotNull
    private String getLocalizableFieldValue(@NotNull Enum<?> value) {
        // For each registered localizable enum type that the constant's class can be assigned to,
        // looks up the message for that field's resource id. A found message is escaped and ends
        // with a period; a missing one gives the field name followed by "not localized!". Parts
        // are joined with single spaces, e.g. two matches give "First text. Second text."; no
        // match gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Class<? extends LocalizableEnum>, String> entry : LocalizationUtil.LOCALIZABLE_ENUM_FIELD_NAMES.entrySet()) {
            if (entry.getKey().isAssignableFrom(value.getClass())) {
                String localizedValue = RestoServiceLocator.get(MessageSourceAdapter.class).
                        tryGetMessage(LocalizationUtil.getEnumResourceId(value, entry.getValue()));
                // The separator goes only between parts, never before the first one.
                if (sb.length() > 0) sb.append(" ");
                if (localizedValue != null)
                    sb.append(Escape.js(localizedValue)).append(".");
                else
                    sb.append(entry.getValue()).append(" not localized!");
            }
        }
        return sb.toString();
    }

    @NotNull
    protected abstract TypeConverter getTypeConverter();

    @NotNull
    protected abstract String getClassIndent();

    @NotNull
    protected abstract String getMemberIndent();

    private void validateDataClass() {
        // The simple name may have at most 64 characters; a 70-character name fails with a message
        // naming both 64 and 70.
        if (cls.getSimpleName().length() > 64) {
            throw RestoException.format("Too long data class name, max length = %s: %s length = %s",
                    64, cls.getSimpleName(), cls.getSimpleName().length());
        }
        // A simple name that equals a reserved word of the type converter is rejected, since it
        // could not serve as a class name in the target language.
        if (getTypeConverter().getReservedWords().contains(cls.getSimpleName())) {
            throw RestoException.format("Illegal class name: %s", cls);
        }

        // Enums and interfaces skip every check below: the default constructor, final class and
        // methods, and the XML converter.
        if (!cls.isEnum() && !cls.isInterface()) {
            // A null constructor from ClassMetaData means no default constructor was found; one
            // that exists must be protected or public.
            Constructor<?> constructor = ClassMetaData.getMetaData(cls).getConstructor();
            if (constructor == null)
                throw RestoException.format("Data class must have default constructor: %s", cls);
            if (!Modifier.isProtected(constructor.getModifiers()) && !Modifier.isPublic(constructor.getModifiers()))
                throw RestoException.format("Data class's constructor must be protected or public: %s", constructor);

            if (Modifier.isFinal(cls.getModifiers())) {
                throw RestoException.format("Data class must not be final: %s", cls);
            }

            // Собираем объявленные в классе final-методы, доступные снаружи.
            List<Method> finalMethods = Lists.newArrayList();
            // getDeclaredMethods returns only methods declared in cls, so the Object, Entity and
            // CachedEntity tests exclude something only when cls is one of those classes.
            // Synthetic, static, private and package-private methods and a no-argument
            // defaultToString are also allowed to be final. All offenders are collected so that
            // one exception lists each on its own line.
            for (Method method : cls.getDeclaredMethods()) {
                if (Modifier.isFinal(method.getModifiers())
                    && method.getDeclaringClass() != Object.class
                    && method.getDeclaringClass() != Entity.class
                    && method.getDeclaringClass() != CachedEntity.class
                    && !method.isSynthetic()
                    // Исключая статические методы
                    && !Modifier.isStatic(method.getModifiers())
                    // Приватные методы не интересуют
                    && (Modifier.isPublic(method.getModifiers()) || Modifier.isProtected(method.getModifiers()))
                    && !(
                            method.getParameterTypes().length == 0
                                    && "defaultToString".equals(method.getName())
                    )
                ) {
                    finalMethods.add(method);
                }
            }
            if (!finalMethods.isEmpty())
                throw RestoException.format(
                        "Data class's methods must not be final:%n%s",
                        Joiner.on("\n").join(finalMethods));

            // Inside this branch cls is never an interface, so only abstract classes skip the
            // check; a concrete class must get an XML converter, and any exception is wrapped with
            // the class name.
            if (cls.isInterface() || Modifier.isAbstract(cls.getModifiers())) {
                // pass
            } else {
                try {
                    XMLConverter.INSTANCE.getConverter(cls);
                } catch (Exception e) {
                    throw RestoException.wrap(e).format("Class cannot be converted: %s", cls);
                }
            }
        }
    }
}
