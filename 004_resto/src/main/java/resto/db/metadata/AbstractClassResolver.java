/*
 * Resolves classes by name and names by class for the set supplied by getClasses(). A subclass
 * calls initClassToNameMapping to fill a name-to-class map with full names, simple names and old
 * names, and a class-to-name map with simple names of top-level classes. Lookups first consult the
 * name map, then fall back to Class.forName for dotted names and cache what they load.
 */
package resto.db.metadata;

import com.google.common.collect.MapMaker;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.db.OldName;
import resto.utils.Exceptions;
import resto.utils.log4j.RestoLogger;

/**
 * Абстрактная реализация классов для работы с классами
 *
 */
public abstract class AbstractClassResolver implements ClassResolver {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Filled only during initialization; getName falls back to the full class name for classes
     * missing here, such as nested ones.
     */
    private final Map<Class<?>, String> classToName = new HashMap<>();
    /**
     * Concurrent because forName adds entries lazily after initialization.
     */
    private final ConcurrentMap<String, Class<?>> nameToClass = new MapMaker().makeMap();

    protected abstract Set<Class<?>> getClasses();

    protected void initClassToNameMapping(@NotNull Set<Class<?>> classes) {
        LOG.debug.format("Initializing class resolver. Known classes (%d): %s", classes.size(), classes);
        for (Class<?> cls : classes) {
            putClassName(cls, cls.getName());

            // вложенные классы регистрируются только под полным именем
            if (cls.getEnclosingClass() != null) {
                continue;
            }

            String defaultName = cls.getSimpleName();
            this.classToName.put(cls, defaultName);
            putClassName(cls, defaultName);

            // An old name lets a class still be found by its former simple name; it must differ
            // from the current one or initialization throws.
            if (cls.isAnnotationPresent(OldName.class)) {
                String oldName = cls.getAnnotation(OldName.class).value();
                if (oldName.equals(defaultName)) {
                    throw RestoException.format("Old name must be different than new name for %s", cls);
                }
                putClassName(cls, oldName);
            }
        }
    }

    private void putClassName(Class<?> cls, String name) {
        Class<?> oldCls = this.nameToClass.put(name, cls);
        // Registering the same class twice under one name is accepted; a different class under an
        // existing name throws, for example a.Foo and b.Foo both claiming "Foo".
        if (oldCls != null && oldCls != cls) {
            throw RestoException.format("Duplicate data classes simple names: %s and %s", oldCls.getName(), cls.getName());
        }
    }

    @Override
    @NotNull
    public Class<?> forName(String name) {
        Class<?> cls = forName(name, true);
        if (cls == null) {
            throw Exceptions.illegalArgument();
        }
        return cls;
    }

    @Override
    @Nullable
    public Class<?> forNameNonStrict(String name) {
        return forName(name, false);
    }

    @Nullable
    private Class<?> forName(String name, boolean strict) {
        Class<?> cls = nameToClass.get(name);
        if (cls != null) {
            return cls;
        }

        // Only names with a dot after the first character go to Class.forName; the loaded class is
        // cached with putIfAbsent, so concurrent callers keep the first entry.
        if (name.indexOf('.') > 0) {
            try {
                cls = Class.forName(name);
                nameToClass.putIfAbsent(name, cls);
            } catch (ClassNotFoundException e) {
                if (strict) {
                    throw classNotFoundException(name, e);
                }
                return null;
            }
        } else if (strict) {
            throw classNotFoundException(name, null);
        }

        return cls;
    }

    private IllegalArgumentException classNotFoundException(String name, ClassNotFoundException e) {
        String message = String.format("Class not found: %s, known classes %d, classToName %d, nameToClass %d",
                name, getClasses().size(), classToName.size(), nameToClass.size());
        return Exceptions.illegalArgument(e, message);
    }

    @Override
    public boolean isKnownClass(String name) {
        return forName(name, false) != null;
    }

    @Override
    public String getName(Class<?> cls) {
        String name = classToName.get(cls);
        return name == null ? cls.getName() : name;
    }
}
