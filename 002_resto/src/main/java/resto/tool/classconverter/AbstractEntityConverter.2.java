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

/**
 * Базовый класс конвертера сущности.
 */
public abstract class AbstractEntityConverter {
    /**
     * Логгер.
     */
    private static final RestoLogger LOG = RestoLogger.getLogger();
    /**
     * Конвертируемый класс.
     */
    @NotNull
    protected final Class<?> cls;
    /**
     * Конфигурация.
     */
    @NotNull
    protected final ConverterConfig config;
    /**
     * Сохраняемые поля.
     */
    @NotNull
    protected final List<Field> persistedFields;
    /**
     * Источник выходных данных.
     */
    @NotNull
    protected final PrintWriter pw;
    /**
     * Список ошибок и предупреждений.
     */
    @NotNull
    protected final ErrorsHolder errorsHolder;

    /**
     * Конструктор.
     *
     * @param cls      классс
     * @param config   конфигурация
     * @param pw       источник выходных данных
     * @param errorsHolder список ошибок
     */
    protected AbstractEntityConverter(@NotNull Class<?> cls,
                                      @NotNull ConverterConfig config,
                                      @NotNull PrintWriter pw,
                                      @NotNull ErrorsHolder errorsHolder) {
        this.cls = cls;
        this.config = config;
        // Persisted fields are computed once, when the converter is built.
        this.persistedFields = ConverterHelper.getPersistedFields(cls);
        this.pw = pw;
        this.errorsHolder = errorsHolder;
    }

    /**
     * Конвертация сущности.
     */
    public void convertDataClass() throws NoSuchFieldException {
        LOG.info.format("Converting data class %s", cls.getName());
        // Validation runs before any output, so an invalid class stops the conversion before
        // anything is written for it.
        validateDataClass();
        convertDataClassImpl();
    }

    protected void generateClassJavadoc() {
        final JavaSourceParser parser = config.getJavaSourceParser();
        parser.setIndent(getClassIndent());
        final String javadoc = parser.getClassJavadoc(cls);
        if (!javadoc.isEmpty()) {
            pw.println(javadoc);
        }
    }

    protected void generateEnumJavadoc() {
        final JavaSourceParser parser = config.getJavaSourceParser();
        parser.setIndent(getClassIndent());
        final String javadoc = parser.getEnumJavadoc(cls);
        if (!javadoc.isEmpty()) {
            pw.println(javadoc);
        }
    }

    protected void generateFieldJavadoc(@NotNull Field field) {
        final JavaSourceParser parser = config.getJavaSourceParser();
        parser.setIndent(getMemberIndent());
        final String javadoc = parser.getFieldJavadoc(field);
        if (!javadoc.isEmpty()) {
            pw.println(javadoc);
        }
    }

    protected void generateEnumConstantJavadoc(@NotNull Enum<?> logicalField) throws NoSuchFieldException {
        final JavaSourceParser parser = config.getJavaSourceParser();
        parser.setIndent(getMemberIndent());
        final String localizableFieldValue = getLocalizableFieldValue(logicalField);
        // The enum constant is looked up as a public field of its runtime class; a constant with a
        // body has a subclass as its runtime class, and the lookup may then fail with
        // NoSuchFieldException.
        final String javadoc = parser.getEnumConstantJavadoc(logicalField.getClass().getField(logicalField.name()), localizableFieldValue);
        if (!javadoc.isEmpty()) {
            pw.println(javadoc);
        }
    }

    @NotNull
    private String getLocalizableFieldValue(@NotNull Enum<?> logicalField) {
        StringBuilder sb = new StringBuilder();
        // One part per LocalizableEnum type the constant implements, separated by spaces; an empty
        // result means none applies.
        for (Map.Entry<Class<? extends LocalizableEnum>, String> entry : LocalizationUtil.LOCALIZABLE_ENUM_FIELD_NAMES.entrySet()) {
            if(entry.getKey().isAssignableFrom(logicalField.getClass())){
                String enumResourceId = LocalizationUtil.getEnumResourceId(logicalField, entry.getValue());
                String localizedValue = RestoServiceLocator.get(MessageSourceAdapter.class).tryGetMessage(enumResourceId);
                if(sb.length() > 0){
                    sb.append(" ");
                }
                if(localizedValue != null){
                    // Localized text is escaped for JS and ended with a period, e.g. "Open"
                    // becomes "Open.".
                    sb.append(Escape.js(localizedValue)).append(".");
                } else {
                    sb.append(entry.getValue()).append(" not localized!");
                }
            }
        }
        return sb.toString();
    }

    private void validateDataClass() {
        // The simple name may be at most 64 characters.
        if (cls.getSimpleName().length() > 64) {
            throw RestoException.format("Too long data class name, max length = %s: %s length = %s",
                    64, cls.getSimpleName(), cls.getSimpleName().length());
        }
        if (getTypeConverter().getReservedWords().contains(cls.getSimpleName())) {
            throw RestoException.format("Illegal class name: %s", cls);
        }
        // Enums and interfaces need only the name checks above.
        if (cls.isEnum() || cls.isInterface()) {
            return;
        }
        Constructor<?> constructor = ClassMetaData.getMetaData(cls).getConstructor();
        if (constructor == null) {
            throw RestoException.format("Data class must have default constructor: %s", cls);
        }
        // The default constructor must be protected or public, and neither the class nor its
        // public or protected instance methods may be final.
        if (!Modifier.isProtected(constructor.getModifiers()) && !Modifier.isPublic(constructor.getModifiers())) {
            throw RestoException.format("Data class's constructor must be protected or public: %s", constructor);
        }
        if (Modifier.isFinal(cls.getModifiers())) {
            throw RestoException.format("Data class must not be final: %s", cls);
        }
        List<Method> finalMethods = Lists.newArrayList();
        for (Method m : cls.getDeclaredMethods()) {
            // Methods declared on Object, Entity or CachedEntity, synthetic and static methods,
            // and a no-argument defaultToString are exempt from the final check.
            if (Modifier.isFinal(m.getModifiers())
                && m.getDeclaringClass() != Object.class
                && m.getDeclaringClass() != Entity.class
                && m.getDeclaringClass() != CachedEntity.class
                && !m.isSynthetic()
                && !Modifier.isStatic(m.getModifiers())
                && (Modifier.isPublic(m.getModifiers()) || Modifier.isProtected(m.getModifiers()))
                && !(m.getParameterTypes().length == 0 && "defaultToString".equals(m.getName()))) {
                finalMethods.add(m);
            }
        }
        if (!finalMethods.isEmpty()) {
            throw RestoException.format("Data class's methods must not be final:%n%s", Joiner.on("\n").join(finalMethods));
        }
        if (!cls.isInterface() && !Modifier.isAbstract(cls.getModifiers())) {
            try {
                // Only concrete classes are tried with XMLConverter; abstract classes cannot be
                // instantiated.
                XMLConverter.INSTANCE.getConverter(cls);
            } catch (Exception e) {
                throw RestoException.wrap(e).format("Class cannot be converted: %s", cls);
            }
        }
    }

    protected abstract void convertDataClassImpl() throws NoSuchFieldException;

    @NotNull
    protected abstract TypeConverter getTypeConverter();

    @NotNull
    protected abstract String getClassIndent();

    @NotNull
    protected abstract String getMemberIndent();
}
