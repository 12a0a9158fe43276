/*
 * Moves values between an object's fields and a positional list through reflection, the i-th list
 * entry belonging to the i-th field. The constructor checks the fields and makes them accessible.
 * setupXmlCompoundHelper registers every field as a helper element with its old name, default
 * value, not-null and ignore-error settings, plus obsolete names found on the class chain.
 * assemble writes a list into the fields, and disassemble reads the fields into a list of the same
 * size.
 */
package resto.db;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import resto.RestoException;
import resto.db.metadata.ClassMetaData;
import resto.utils.Exceptions;

/**
 * Реализация помощника, основанная на рефлексии.
 */
public class CompoundObjectAssembler<T> extends AbstractObjectAssembler<T> {
    private final Class<T> cls;
    /**
     * The order of this list fixes each field's position in the value lists.
     */
    private final List<Field> fields;

    /**
     * Создает помощника для клсса, используя поля из метаданных класса.
     */
    public CompoundObjectAssembler(Class<T> cls) {
        this(cls, ClassMetaData.getMetaData(cls).getFields());
    }

    /***
     * Создает помощник для заданных полей.
     */
    public CompoundObjectAssembler(Class<T> cls, List<Field> fields) {
        // The element count given to the base equals the number of fields, which assemble and
        // disassemble assert.
        super(fields.size());
        this.cls = cls;
        this.fields = fields;
        // Static or synthetic fields, and fields from classes cls does not extend, throw
        // IllegalArgumentException at construction.
        for (Field field : fields) {
            // TODO: а было бы неплохо сделать умение работать с ними =)
            if (field.isSynthetic() || Modifier.isStatic(field.getModifiers())) {
                throw Exceptions.illegalArgument("Static or synthetic fields are not supported: %s", field);
            } else if (!field.getDeclaringClass().isAssignableFrom(cls)) {
                // это гарантирует что хранение поля имеет смысл
                throw Exceptions.illegalArgument("Field declared in wrong class: %s. Expected %s",
                        field, cls);
            }
            // Made accessible once here so private fields can be read and set later.
            field.setAccessible(true);
        }
    }

    @Override
    public void setupXmlCompoundHelper(XmlCompoundHelper helper) {
        // Walks from cls up to but not including Object, so ObsoleteFields on any superclass are
        // collected too.
        for (Class<?> base = cls; base != Object.class; base = base.getSuperclass()) {
            ObsoleteFields obsoleteFields = base.getAnnotation(ObsoleteFields.class);

            if (obsoleteFields != null) {
                for (String fieldName : obsoleteFields.value()) {
                    helper.addObsoleteField(fieldName);
                }
            }
        }

        for (Field field : fields) {
            String fieldName = field.getName();
            if ((field.getModifiers() & Modifier.STATIC) != 0) {
                continue;
            }

            // Each element is named after its field, so the XML element name follows the Java
            // field name.
            helper.addElement(fieldName, field.getGenericType());

            if (field.isAnnotationPresent(OldName.class)) {
                helper.addAlternativeName(fieldName, field.getAnnotation(OldName.class).value());
            }

            if (ClassMetaData.hasDefaultValue(field)) {
                Object defaultValue = ClassMetaData.getDefaultValue(field);
                helper.setDefaultValue(fieldName, defaultValue);
            }

            if (ClassMetaData.isNotNull(field)) {
                helper.addNotNullField(fieldName);
            }

            if (field.isAnnotationPresent(IgnoreParseError.class)) {
                helper.addIngoreErrors(fieldName, field.getAnnotation(IgnoreParseError.class).message());
            }
        }
    }

    @Override
    public List<String> getElementNames() {
        List<String> names = new ArrayList<>(fields.size());
        for (Field field : fields) {
            names.add(field.getName());
        }
        return names;
    }

    @Override
    public void assemble(T object, List<Object> data) {
        // The size check runs only when assertions are enabled.
        assert (data.size() == getElementsCount());
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            Object dataElement = data.get(i);
            // EMPTY_VALUE означает, что значения для поля нет - поле не трогаем
            if (!ObjectAssembler.EMPTY_VALUE.equals(dataElement)) {
                try {
                    field.set(object, dataElement);
                } catch (Exception e) {
                    // The message names the field and the value's class, or "null".
                    throw RestoException.wrap(e).format("Can't set [%s] = %s", field,
                            dataElement == null ? "null"
                                    : dataElement.getClass().getName());
                }
            }
        }
    }

    @Override
    public void disassemble(T object, List<Object> data) {
        assert data.size() == getElementsCount();
        try {
            for (int i = 0; i < fields.size(); i++) {
                Field field = fields.get(i);
                // Entry i is overwritten with field i's current value; the list must already hold
                // one slot per field.
                Object element = field.get(object);
                data.set(i, element);
            }
        } catch (IllegalAccessException e) {
            throw RestoException.rethrow(e);
        }
    }
}
