/*
 * Indexes a set of classes by reflection, so lookups by supertype, annotation and nested
 * data-class field become map reads. initClasses, called from the collection constructor and from
 * setClasses, replaces the class set and rebuilds each index in turn: supertypes to subclasses and
 * their simple names, annotation types to annotated classes, and each non-interface class to the
 * data classes its fields reach, with the field paths that lead there. Recursive nesting is not
 * stored; it is computed per request from the direct map, extending paths level by level until no
 * new class appears. The no-argument constructor leaves the index maps null, so setClasses must
 * run before any lookup.
 */
package resto.db.metadata;

import com.google.common.collect.Sets;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.core.EntityUtil;
import resto.db.CachedEntity;
import resto.db.EntitiesCutoffStrategy;
import resto.db.TypesUtil;
import resto.utils.log4j.RestoLogger;
import resto.utils.reflect.GenericType;
import resto.utils.reflect.ReflectionUtil;

public class SetClassRegistry extends AbstractClassResolver implements ClassesRegistry {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    private Set<Class<?>> classes;
    private Map<Class<?>, Set<Class<?>>> classesByParent;
    private Map<Class<?>, Set<String>> classNamesByParent;
    private Map<Class<? extends Annotation>, Set<Class<?>>> classesByAnnotation;
    private Map<Class<?>, Map<Class<?>, Set<String>>> nestedClassesDirect;
    private Class<?> nestedCutoffClass;
    private Map<Class<?>, Map<Class<?>, Set<String>>> classUsages;

    public SetClassRegistry() {
        this.classes = Collections.emptySet();
    }

    public SetClassRegistry(Collection<Class<?>> classes) {
        initClasses(classes);
    }

    private void initClasses(Collection<Class<?>> newClasses) {
        LOG.debug.format("Initializing classes registry...");
        // Sets.newHashSet copies the input, so duplicates collapse and later changes to the passed
        // collection do not reach the registry.
        this.classes = Sets.newHashSet(newClasses);
        int parentCount = initClassesByParent();
        int annotationCount = initClassesByAnnotation();
        this.nestedCutoffClass = CachedEntity.class;
        int nestedClassesDirectCount = initNestedClassesDirect();
        int nestedClassesCount = 0;
        LOG.debug.format("Initialized classes registry: %d classes, %d parent relations, %d annotation relations, %d nested relations, %d nested recursive",
                classes.size(), parentCount, annotationCount, nestedClassesDirectCount, nestedClassesCount);
        initClassToNameMapping(classes);
    }

    /**
     * Registers each class under every supertype and interface that
     * ReflectionUtil.getAllSuperclassesAndInterfaces returns for it. The names go into a parallel
     * map, so two classes with the same simple name under one parent share a single name entry;
     * the returned count covers only new class entries.
     */
    private int initClassesByParent() {
        int parentCount = 0;
        this.classesByParent = new HashMap<>();
        this.classNamesByParent = new HashMap<>();
        for (Class<?> cls : classes) {
            for (Class<?> parent : ReflectionUtil.getAllSuperclassesAndInterfaces(cls)) {
                boolean added = classesByParent.computeIfAbsent(parent, c -> new HashSet<>()).add(cls);
                parentCount += added ? 1 : 0;
                classNamesByParent.computeIfAbsent(parent, c -> new HashSet<>()).add(cls.getSimpleName());
            }
        }
        return parentCount;
    }

    private int initClassesByAnnotation() {
        int annotationCount = 0;
        this.classesByAnnotation = new HashMap<>();
        for (Class<?> cls : classes) {
            // getAnnotations also returns annotations inherited through @Inherited, so a subclass
            // can be found under an annotation declared on its parent.
            for (Annotation annotation : cls.getAnnotations()) {
                boolean added = classesByAnnotation.computeIfAbsent(annotation.annotationType(), c -> new HashSet<>()).add(cls);
                annotationCount += added ? 1 : 0;
            }
        }
        return annotationCount;
    }

    private int initNestedClassesDirect() {
        int contentDirectCount = 0;
        this.nestedClassesDirect = new HashMap<>();
        for (Class<?> cls : classes) {
            // Interfaces are skipped; every other class gets at least an empty map, which is how
            // getNestedClassesRecursiveImpl tells a registered class from an unknown one.
            if (cls.isInterface()) {
                continue;
            }
            nestedClassesDirect.computeIfAbsent(cls, c -> new HashMap<>());
            for (Field field : ClassMetaData.getMetaData(cls).getFields()) {
                Class<?> fieldClass = field.getType();
                // Each type argument of a collection field gets its own indexed path: a List<X>
                // field named items records X under /items[0].
                if (ReflectionUtil.isCollection(fieldClass)) {
                    GenericType fieldGenericType = GenericType.of(field.getGenericType());
                    Type[] itemTypes = fieldGenericType.getActualTypeArguments();
                    for (int i = 0; i < itemTypes.length; i++) {
                        Type itemType = itemTypes[i];
                        Class<?> itemClass = GenericType.of(itemType).getRawType();
                        contentDirectCount += addNested(cls, itemClass, String.format("/%s[%d]", field.getName(), i));
                    }
                } else {
                    contentDirectCount += addNested(cls, fieldClass, String.format("/%s", field.getName()));
                }
            }
        }
        return contentDirectCount;
    }

    /**
     * Records the path only when the field's class is a data class per TypesUtil.isDataClass and
     * the owner is not an enum; it returns 1 per recorded path even when that path was already
     * stored.
     */
    private int addNested(Class<?> baseClass, Class<?> fieldClass, String fieldPath) {
        int count = 0;
        if (!baseClass.isEnum() && TypesUtil.isDataClass(fieldClass)) {
            nestedClassesDirect.computeIfAbsent(baseClass, c -> new HashMap<>()).
                    computeIfAbsent(fieldClass, c -> new HashSet<>()).add(fieldPath);
            count = 1;
        }
        return count;
    }

    @NotNull
    private Map<Class<?>, Set<String>> getNestedClassesRecursiveImpl(Class<?> base, EntitiesCutoffStrategy entitiesCutoffStrategy) {
        // Works on a deep clone so the stored index is not changed; an unknown class or an
        // interface has no entry and is rejected.
        Map<Class<?>, Set<String>> result = EntityUtil.deepClone(nestedClassesDirect.get(base));
        if (result == null) {
            throw RestoException.format("Cannot descend to list fields of %s", base);
        }
        int added;
        // Each pass looks one level deeper. Example: A has /b of class B and B has /c of class C;
        // the first pass adds C with path /b/c, the second finds nothing new and the loop stops.
        do {
            added = 0;
            Map<Class<?>, Set<String>> addFields = new HashMap<>();
            for (Map.Entry<Class<?>, Set<String>> baseField : result.entrySet()) {
                Map<Class<?>, Set<String>> nestedFields = nestedClassesDirect.get(baseField.getKey());
                if (nestedFields == null) {
                    continue;
                }
                for (Map.Entry<Class<?>, Set<String>> nestedField : nestedFields.entrySet()) {
                    // Classes already in result are not expanded again, so paths found deeper for
                    // such a class are ignored and cycles end.
                    if (result.containsKey(nestedField.getKey())) {
                        continue;
                    }
                    // The strategy is asked about the containing class, not the nested one; when
                    // it declines, none of that class's nested classes are added through it.
                    if (entitiesCutoffStrategy.needRecursiveProcessing(baseField.getKey())) {
                        boolean changed = addFields.computeIfAbsent(nestedField.getKey(), c -> new HashSet<>())
                                .addAll(combinePaths(baseField.getValue(), nestedField.getValue()));
                        added += changed ? 1 : 0;
                    }
                }
            }
            // Merged only after the scan, since result is being iterated.
            result.putAll(addFields);
            LOG.trace.format("We need to go deeper: %d", added);
        } while (added > 0);
        return result;
    }

    private @NotNull Set<String> combinePaths(@NotNull Set<String> basePaths, @NotNull Set<String> appendPaths) {
        Set<String> result = new HashSet<>();
        // Concatenates every pair: bases {/a, /b} with appends {/c} give {/a/c, /b/c}; an empty
        // side gives an empty set.
        basePaths.forEach(base -> appendPaths.forEach(append -> result.add(base + append)));
        return result;
    }

    @Override
    public void setClasses(Collection<Class<?>> classes) {
        initClasses(classes);
    }

    @Override
    public Set<Class<?>> getClasses() {
        return this.classes;
    }

    @Override
    public Set<Class<?>> getClassesWithAnnotation(Class<? extends Annotation> annotationClass) {
        return classesByAnnotation.getOrDefault(annotationClass, Collections.emptySet());
    }

    @Override
    @SuppressWarnings("unchecked")
    public @NotNull
    <T> Set<Class<? extends T>> getSubClasses(Class<T> base) {
        // The raw cast holds because the stored set contains only classes registered under base as
        // a supertype; the live index set is returned, not a copy.
        return (Set) classesByParent.getOrDefault(base, Collections.emptySet());
    }

    @Override
    public Set<String> getSubclassesNames(Class<?> base) {
        return classNamesByParent.getOrDefault(base, Collections.emptySet());
    }

    @Override
    public @NotNull Map<Class<?>, Set<String>> getNestedClassesDirect(Class<?> base) {
        // Unknown classes and interfaces give an empty map here, whereas the recursive variant
        // throws for them.
        return nestedClassesDirect.getOrDefault(base, Collections.emptyMap());
    }

    @Override
    public @NotNull Map<Class<?>, Set<String>> getNestedClassesRecursive(Class<?> base, EntitiesCutoffStrategy entitiesCutoffStrategy) {
        return getNestedClassesRecursiveImpl(base, entitiesCutoffStrategy);
    }

}
