/*
 * Converts a compound object to and from XML, deep-clones it and walks its references by treating
 * it as a fixed set of fields, each handled by the shared field converter. The constructor builds
 * a helper that holds the per-field settings and an assembler that moves values between the object
 * and a positional list. Reading fills that list from XML and assembles the object; writing
 * disassembles it and lets the helper write. Entities carry an "eid" attribute; an id already met
 * while reading yields the existing object, and an entity already in the write cache gets only its
 * id. Cloning copies fields through the field converter, then transient fields, then new ids, then
 * an optional after-fields-set method.
 */
package resto.db;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.jetbrains.annotations.NotNull;
import org.springframework.cglib.proxy.Factory;

import resto.RestoException;
import resto.core.EntityUtil;
import resto.db.metadata.ClassMetaData;
import resto.utils.Exceptions;
import resto.utils.collect.IdentityHashSet;
import resto.xml.XMLStreamUtils;

/**
 * Универсальный конвертер для классов составного типа. Он ничего не знает
 * о том как конвертировать поля данного класса, поэтому для всех полей должны
 * существовать конвертеры. Так что данный конвертер выступает по сути как
 * структура - набор конвертеров отдельных полей.
 */
public class CompoundConverter<T> implements FieldConverter<CachedEntity, Guid> {

    /**
     * Used for every field value when fixing undefined entities, cloning and enumerating
     * references, and handed to the helper for reading and writing.
     */
    private final XMLConverter<CachedEntity, Guid> xmlConverter;

    protected final Class<T> cls;

    private final ClassMetaData<T> classMetaData;

    /**
     * Помощник для сборки/разборки объекта по значениям его полей.
     */
    private final ObjectAssembler<T> objectAssembler;

    private final XmlCompoundHelper<CachedEntity, Guid> helper;

    /**
     * True for any subclass of Entity; turns on eid handling in read and write and id replacement
     * when cloning with new guids.
     */
    private final boolean isEntity;

    /**
     * Cached entities are created through the conversion context rather than the constructor, and
     * are reported to it once their fields are assembled.
     */
    protected final boolean isCachedEntity;

    /**
     * Конструктор компаунд-конвертера
     *
     * @param xmlConverter             конвертер полей
     * @param cls                      класс элемента
     * @param defaultConstructorRequired true, когда класс обязан быть составным
     *                                   (не абстрактным, не интерфейсом и т.п.).
     */
    public CompoundConverter(
            XMLConverter<CachedEntity, Guid> xmlConverter,
            Class<T> cls,
            boolean defaultConstructorRequired) {
        // The compound check runs only when the caller demands it; a class that fails it is still
        // accepted when the flag is false.
        if (defaultConstructorRequired && !isCompound(cls)) {
            throw RestoException.format("Class is abstract or not compound: %s", cls.getName());
        }
        // Any class implementing the cglib Factory interface is rejected, whatever the flag says.
        if (Factory.class.isAssignableFrom(cls)) {
            throw Exceptions.illegalState("Cannot accept proxy classes: %s", cls);
        }
        this.xmlConverter = xmlConverter;
        this.cls = cls;

        this.isEntity = Entity.class.isAssignableFrom(cls);
        this.isCachedEntity = CachedEntity.class.isAssignableFrom(cls);

        // The metadata supplies the persisted fields, the transient fields and the default
        // constructor used below.
        classMetaData = ClassMetaData.getMetaData(cls);

        // The class string serves as the helper's label.
        helper = new XmlCompoundHelper<>(xmlConverter, cls.toString());
        objectAssembler = VersionedObjectAssembler.createAssembler(cls);
        // The assembler registers its elements on the helper here, so this must finish before
        // validate, read or write use the helper.
        objectAssembler.setupXmlCompoundHelper(helper);
    }

    public void validate() {
        helper.validate();
    }

    /**
     * Constructors are not checked, so a concrete class with no default constructor still returns
     * true; an interface, abstract class, enum, array or primitive returns false.
     */
    public static boolean isCompound(Class cls) {
        return !cls.isPrimitive() && !cls.isInterface()
                && (cls.getModifiers() & Modifier.ABSTRACT) == 0
                && !cls.isEnum() && !cls.isSynthetic() && !cls.isArray();
    }

    @Override
    public T read(XMLStreamReader reader,
            Map<Guid, Entity> childEntities,
            ConversionContext<CachedEntity, Guid> conversionContext,
            EntitiesCutoffStrategy strategy) {
        try {
            final T obj;
            // Plain values always get a fresh instance; entities go through readEntity, which may
            // hand back an object already read.
            if (!isEntity) {
                obj = newObject();
            } else {
                obj = readEntity(reader, childEntities, conversionContext, strategy);
            }
            // Fields are read even when readEntity returned an entity found in childEntities, so
            // they are assembled again into that same object.
            deserialize(reader, obj, childEntities, conversionContext, strategy);
            return obj;
        } catch (Exception e) {
            // Checked and unchecked failures alike leave through RestoException.rethrow.
            throw RestoException.rethrow(e);
        }
    }

    protected T readEntity(XMLStreamReader reader,
            Map<Guid, Entity> childEntities,
            ConversionContext<CachedEntity, Guid> conversionContext,
            EntitiesCutoffStrategy strategy)
            throws Exception {

        // The reader is moved to an element before its eid attribute is read.
        XMLStreamUtils.findElement(reader);
        String idStr = reader.getAttributeValue(null, "eid");
        Guid id = Guid.parseUUID(idStr);

        // An id already seen in this read returns the same instance, so two references to one
        // entity keep a single object.
        Entity entity = childEntities.get(id);
        if (entity != null) {
            //noinspection unchecked
            return (T) entity;
        }

        final T obj;
        // Cached entities come from the conversion context and are not put into childEntities
        // here; plain entities are registered so a later element with the same eid finds them.
        if (isCachedEntity) {
            //noinspection unchecked
            obj = (T) conversionContext.createCachedEntity(cls.asSubclass(CachedEntity.class), id);
        } else {
            obj = newObject();
            childEntities.put(id, (Entity) obj);
        }

        // The id is written straight into the entity id field, also for the object returned by the
        // conversion context.
        ClassMetaData.ENTITY_ID_FIELD.set(obj, id);
        return obj;

    }

    /**
     * Uses the default constructor from the metadata; when there is none, requireNonNull throws a
     * NullPointerException with the class in its message.
     */
    public T newObject()
            throws InstantiationException, IllegalAccessException, InvocationTargetException {
        Constructor<T> constructor = classMetaData.getConstructor();
        Objects.requireNonNull(constructor, String.format("%s have no default constructor", cls));
        return classMetaData.getConstructor().newInstance();

    }

    public void deserialize(XMLStreamReader reader,
            T obj, Map<Guid, Entity> childEntities,
            ConversionContext<CachedEntity, Guid> conversionContext,
            EntitiesCutoffStrategy strategy) {
        // The object's data class must equal cls exactly; a subclass instance fails before any
        // reading.
        checkValueClass(obj);
        try {
            // In CompoundObjectAssembler.assemble, list entries still equal to EMPTY_VALUE leave
            // their fields untouched, so fields the XML lacks keep what the constructor set.
            List<Object> values = objectAssembler.newEmptyElementsList();
            helper.read(reader, childEntities, conversionContext, values, strategy);
            objectAssembler.assemble(obj, values);
        } catch (RuntimeException e) {
            // The wrapper names the entity through its default string, or just the class for plain
            // values.
            String objString = obj instanceof Entity ? Entity.defaultToString((Entity) obj) : "of " + cls;
            throw new RuntimeException("Exception while deserializing object " + objString, e);
        }
        // Reached only after assembly succeeded; a failed read never reports the entity as
        // initialized.
        if (isCachedEntity) {
            conversionContext.onInitialized((CachedEntity) obj);
        }
    }

    @Override
    public void write(XMLStreamWriter sw, final Object value,
            InternalEntitiesCache<Entity> childEntities,
            EntitiesCutoffStrategy strategy)
            throws XMLStreamException {

        if (isEntity) {
            Entity entity = (Entity) value;
            if (entity.getId() == null) {
                throw RestoException.format("Id of %s (%s) is null", entity,
                        entity.getClass());
            }
            // если элемент уже записан, то только пишем в элемент GUID
            writeEntityId(sw, entity, strategy);

            // add returns false for an entity already written in this session, so only its eid is
            // emitted. Example: an object holding the same entity in two fields writes the full
            // element the first time and only the eid the second.
            boolean wasntAlreadyProcessedInThisSession = childEntities.add(entity);
            if (!wasntAlreadyProcessedInThisSession) {
                return;
            }
            // The entity is made initialized before its fields are read for writing.
            EntityUtil.ensureInitialized(value);
        }
        // checkValueClass rejects subclasses here too, since their extra fields would not fit this
        // converter's element list.
        writeNonTransient(sw, checkValueClass(value), childEntities, strategy);
    }

    /**
     * Subclasses may override how the id is written; the strategy is not read here.
     */
    protected void writeEntityId(XMLStreamWriter sw, Entity entity, EntitiesCutoffStrategy strategy)
            throws XMLStreamException {
        sw.writeAttribute("eid", Guid.formatUUID(entity.getId()));
    }

    void writeNonTransient(XMLStreamWriter sw, T value, InternalEntitiesCache<Entity> childEntities,
            EntitiesCutoffStrategy strategy) {
        try {
            // Arrays.asList gives a fixed-size list backed by this array, so disassemble's set
            // calls fill the array that the helper then writes.
            Object[] values = new Object[objectAssembler.getElementsCount()];

            objectAssembler.disassemble(value, Arrays.asList(values));
            helper.write(values, sw, childEntities, strategy);
        } catch (Exception e) {
            throw RestoException.wrap(e).format("Exception while serializing object of %s", cls);
        }
    }


    /**
     * Проверяет нет ли здесь попытки завернуть значние типа, наследнико
     * данного класса. Такой случай приведет к ошибке ьесериализации.
     */
    private T checkValueClass(Object value) {
        // The data class comes from TypesUtil rather than getClass and must equal cls; the error
        // message shows the value's runtime class.
        Class<?> dataClass = TypesUtil.getDataClass(value);
        if (dataClass != cls) {
            throw RestoException.format("Class mismatch: expected %s, was %s", cls, value.getClass());
        }
        return cls.cast(value);

    }

    @Override
    @NotNull
    public T deepClone(@NotNull Object source,
            IdentityHashMap<Object, Object> clonedObjects,
            ConversionContext conversionContext,
            EntitiesCutoffStrategy strategy,
            boolean newGuids,
            boolean onlyResolveReferences) {
        T target;
        try {
            // With onlyResolveReferences the source itself is updated in place; otherwise a new
            // instance is built through the default constructor.
            target = onlyResolveReferences ? (T) source : newObject();
            doClone(
                    clonedObjects,
                    conversionContext,
                    checkValueClass(source),
                    target,
                    strategy,
                    newGuids,
                    onlyResolveReferences
            );
        } catch (Exception e) {
            throw RestoException.rethrow(e);
        }
        return target;
    }

    @Override
    public boolean fixUndefinedEntities(Object value,
            ConversionContext<CachedEntity, Guid> conversionContext,
            IdentityHashSet<Object> valuesBeingFixed,
            EntitiesCutoffStrategy strategy) {
        // The value is made initialized before its fields are read reflectively.
        EntityUtil.ensureInitialized(value);
        try {
            boolean changed = false;
            for (final Field field : classMetaData.getFields()) {
                Object fieldValue = field.get(value);
                // A cached entity the context has not initialized is cleared to null and counted
                // as a change, and its own fields are not visited.
                if (fieldValue instanceof CachedEntity) {
                    if (!conversionContext.isInitialized((CachedEntity) fieldValue)) {
                        field.set(value, null);
                        changed = true;
                        continue;
                    }
                }

                // Recursion depends on the strategy's answer for cls, not for the field's type,
                // and goes down with the inner strategy.
                if (fieldValue != null && strategy.needRecursiveProcessing(cls)) {
                    // The or-assignment makes the result true as soon as any nested value changed.
                    changed |= xmlConverter.fixUndefinedEntities(fieldValue, conversionContext, strategy.getInnerStrategy(), valuesBeingFixed);
                }
            }
            return changed;
        } catch (IllegalAccessException e) {
            throw RestoException.rethrow(e);
        }
    }

    /**
     * Клонирует значение
     *
     * @param target         объект (члены или сам объект)
     * @param source         то что мы хотим клонировать (значение или поле)
     * @param clonedObjects  набор уже клонированных объектов
     * @param newGuids       true, когда требуется создавать для всех объектов новые ID.
     * @param onlyResolveReferences true, когда нужно восстановить ссылки (не создавать объекты)
     */
    private void doClone(final IdentityHashMap<Object, Object> clonedObjects, final ConversionContext conversionContext,
            Object source, Object target,
            final EntitiesCutoffStrategy strategy, final boolean newGuids, boolean onlyResolveReferences) {

        // clonedObjects is handed to deepClone of each field, so the pair is recorded first.
        if (!onlyResolveReferences) {
            // запоминаем соответствие исходного и целевого объекта до клонирования полей
            clonedObjects.put(source, target);
        }
        EntityUtil.ensureInitialized(source);
        try {
            for (final Field field : classMetaData.getFields()) {

                Object value = field.get(source);
                // Each field is cloned by the field converter using its generic type and the inner
                // strategy.
                Object clonedValue = xmlConverter.deepClone(value, field.getGenericType(), clonedObjects, conversionContext, strategy.getInnerStrategy(), newGuids, onlyResolveReferences);

                // When resolving in place and the converter returned the very same value, writing
                // the field back would change nothing, so it is skipped.
                if (source == target && clonedValue == value) {
                    continue;
                }

                // ============================================================
                // Есть аннотация XmlConverterSetter (то есть мы должны сеттер найти, а не просто
                // взять уже имеющийся в классе Field, для нужного нам класса)
                if (field.isAnnotationPresent(XmlConverterSetter.class)) {
                    // The setter is looked up only among methods declared in cls, with a parameter
                    // type equal to the field type; one inherited from a superclass gives
                    // NoSuchMethodException.
                    XmlConverterSetter xmlConverterSetter = field.getDeclaredAnnotation(XmlConverterSetter.class);
                    try {
                        // Находим сеттер в нашем классе (с указанным именем)
                        Method setter = cls.getDeclaredMethod(
                                xmlConverterSetter.setterName(),
                                field.getType()
                        );
                        // Дали доступ
                        setter.setAccessible(true);
                        // Записали
                        setter.invoke(target, clonedValue);

                    } catch (NoSuchMethodException | InvocationTargetException e) {
                        throw RestoException.rethrow(e);
                    }
                    // Нет аннотации - пишем поле напрямую
                } else {
                    // Without the annotation the cloned value goes straight into the field,
                    // bypassing any setter logic.
                    field.set(target, clonedValue);
                }
                // ============================================================
            }

            // Transient fields are copied by reference, not cloned, and only when a new object is
            // being built.
            if (!onlyResolveReferences) {
                for (final Field field : classMetaData.getTransientFields()) {
                    Object value = field.get(source);
                    field.set(target, value);
                }
            }

            // The fresh id is set after every field has been copied, so the copied values cannot
            // replace it.
            if (newGuids && isEntity) {
                Entity clonedEntity = (Entity) target;
                clonedEntity.setId(Guid.next());
            }

            // ----------------
            // Исправляем/дополняем целевые объекты
            // ----------------
            processAfterFieldsSet(target);

        } catch (IllegalAccessException e) {
            throw RestoException.rethrow(e);
        }
    }

    /**
     * Both the annotation and the named no-argument method must be declared on cls itself; a
     * missing method is rethrown as an error.
     */
    private void processAfterFieldsSet(Object target) throws IllegalAccessException {
        // Есть аннотация XmlConverterCallAfterFieldsSet => у класса есть метод,
        // который выполняется после клонирования полей класса
        if (cls.isAnnotationPresent(XmlConverterCallAfterFieldsSet.class)) {
            XmlConverterCallAfterFieldsSet annotation = cls.getDeclaredAnnotation(
                    XmlConverterCallAfterFieldsSet.class
            );
            try {
                // Дергаем указанный в аннотации метод
                Method method = cls.getDeclaredMethod(annotation.methodName());
                method.setAccessible(true);
                method.invoke(target);
            } catch (NoSuchMethodException e) {
                throw RestoException.rethrow(e);
            } catch (InvocationTargetException e) {
                throw RestoException.rethrow(e);
            }
        }
    }


    /**
     * Копирует данные из исходного в целевой объект, глубоко копируя все значения.
     *
     * @param source         исходный объект
     * @param target         целевой объект
     * @param strategy       глубина клонирования
     */
    public void deepCloneCopy(
            T source, T target,
            EntitiesCutoffStrategy strategy,
            ConversionContext conversionContext,
            boolean newGuids,
            boolean onlyResolveReferences) {

        // Both objects must be exactly of cls before any copying starts.
        checkValueClass(source);
        checkValueClass(target);
        unsafeDeepCopy(source, target, strategy, conversionContext, newGuids, onlyResolveReferences);
    }

    private void unsafeDeepCopy(
            T source, T target,
            EntitiesCutoffStrategy strategy,
            ConversionContext conversionContext,
            boolean newGuids,
            boolean onlyResolveReferences) {
        // A new map per call, so references resolved in one copy do not leak into another.
        final IdentityHashMap<Object, Object> clonedObjects =
                new IdentityHashMap<>();
        // Seeding the pair here covers the onlyResolveReferences case, in which doClone does not
        // record it.
        clonedObjects.put(source, target);

        doClone(
                clonedObjects,
                conversionContext,
                source, target,
                strategy,
                newGuids,
                onlyResolveReferences
        );
    }

    public XmlCompoundHelper getHelper() {
        return helper;
    }

    @Override
    public void enumerateReferencedEntities(Object o, String path,
            IdentityHashSet<Object> processedObjects, EntitiesCutoffStrategy cutoffStrategy,
            XMLConverter.ReferenceVisitor<CachedEntity> referenceVisitor) {
        try {
            // Сначала посещаем сам объект
            if (isCachedEntity) {
                // The object itself is visited first with false as the flag; each field is then
                // visited with the path extended by its name, e.g. "order" and field "items" give
                // "order.items".
                referenceVisitor.visit((CachedEntity) o, false, path);
            }
            EntitiesCutoffStrategy innerStrategy = cutoffStrategy.getInnerStrategy();
            // Note the converter takes the strategy before processedObjects, the reverse of this
            // method's order.
            for (final Field field : classMetaData.getFields()) {
                Object value = field.get(o);
                xmlConverter.enumerateReferencedEntities(value, path + '.' + field.getName(),
                        innerStrategy, processedObjects, referenceVisitor);
            }
        } catch (IllegalAccessException e) {
            throw RestoException.rethrow(e);
        }

    }

}
