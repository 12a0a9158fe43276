/*
 * Converts enum field values to and from XML element text by constant name. The constructor builds
 * one lookup table from each constant's current name plus any name given by @OldName on a
 * constant, so XML holding renamed constants still reads. Writing always uses the current name.
 * Cloning returns the value itself, fixUndefinedEntities returns false without doing any work, and
 * enumerateReferencedEntities visits nothing.
 */
package resto.db;

import com.google.common.collect.Maps;

import java.lang.reflect.Field;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.jetbrains.annotations.NotNull;

import resto.utils.Exceptions;
import resto.utils.collect.IdentityHashSet;

class EnumConverter<TEntity extends Entity, SId> implements FieldConverter<TEntity, SId> {

    private final Class<? extends Enum<?>> cls;
    private final Map<String, Enum<?>> nameToValue;

    public EnumConverter(@NotNull Class<? extends Enum<?>> cls) {
        nameToValue = Maps.newHashMap();
        // getEnumConstants returns null for a class that is not an enum, so such classes are
        // rejected before any map is built.
        if (cls.getEnumConstants() == null) {
            throw Exceptions.illegalArgument("Class %s does not represent Enum however it should!", cls.getName());
        }
        this.cls = cls;
        // Добавляем текущие имена
        for (Enum<?> e : cls.getEnumConstants()) {
            // Current names go in first so that the alias checks below can see them.
            nameToValue.put(e.name(), e);
        }
        // Ищем использования @OldName
        for (Field f : cls.getDeclaredFields()) {
            OldName annOldName = f.getAnnotation(OldName.class);
            if (annOldName != null) {
                // Only enum constants may carry @OldName; any other annotated field declared in
                // the enum is rejected.
                if (!f.isEnumConstant()) {
                    throw Exceptions.illegalState("@OldName inside enums is applicable only to enum constants: %s", f);
                }
                String oldName = annOldName.value();
                String newName = f.getName();
                Enum<?> value = nameToValue.get(newName);
                if (value == null) throw Exceptions.illegalArgument("Enum %s is not defined", newName);
                // Aliases are added to the same map as they are found, so an old name that equals
                // a current name, or another constant's old name, also throws.
                if (nameToValue.get(oldName) != null) {
                    throw Exceptions.illegalState("Invalid @OldName annotation. Enum %s is already defined in %s", oldName, cls.getName());
                }
                // For example, a constant B annotated @OldName("A") leaves the map as {B→B, A→B},
                // so stored text A reads back as B.
                nameToValue.put(oldName, value);
            }
        }
    }

    @Override
    public Object read(XMLStreamReader reader, Map<Guid, Entity> childEntities, ConversionContext<TEntity, SId> conversionContext, EntitiesCutoffStrategy strategy) throws XMLStreamException {
        // getElementText consumes the element's text and leaves the reader on its end tag, which
        // is what read requires of the pointer.
        String key = reader.getElementText();
        Enum<?> value = nameToValue.get(key);
        if (value == null)
            throw Exceptions.illegalArgument("Undefined enum constant: %s for: %s", key, cls);
        return value;
    }

    @Override
    public void write(XMLStreamWriter sw, Object value, InternalEntitiesCache<Entity> childEntities, EntitiesCutoffStrategy strategy) throws XMLStreamException {
        // This always writes the current name, so a value that was read through an old alias is
        // stored again under its new name.
        sw.writeCharacters(((Enum) value).name());
    }

    @Override
    public Object deepClone(Object original, IdentityHashMap<Object, Object> clonedObjects, ConversionContext conversionContext, EntitiesCutoffStrategy strategy, boolean newGuids, boolean onlyResolveReferences) {
        // Enum constants are singletons, so the original is returned instead of a copy.
        return original;
    }

    @Override
    public boolean fixUndefinedEntities(Object value, ConversionContext<TEntity, SId> conversionContext, IdentityHashSet<Object> valuesBeingFixed, EntitiesCutoffStrategy strategy) {
        return false;
    }

    @Override
    public void enumerateReferencedEntities(Object object, String path, IdentityHashSet<Object> processedObjects, EntitiesCutoffStrategy cutoffStrategy, XMLConverter.ReferenceVisitor<CachedEntity> resultProcessor) {
    }

}
