package resto.db.metadata;

import java.lang.annotation.Annotation;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import resto.db.EntitiesCutoffStrategy;

/**
 * Содержит информацию по классам
 */
public interface ClassesRegistry extends ClassResolver {

    /**
     * Replaces the whole registry: every index is rebuilt from the given collection, so classes
     * registered earlier and not passed again are dropped.
     */
    void setClasses(Collection<Class<?>> classes);

    /**
     * Все зарегистрированные классы
     */
    Set<Class<?>> getClasses();

    /**
     * Поиск по аннотации
     */
    Set<Class<?>> getClassesWithAnnotation(Class<? extends Annotation> annotationClass);

    /**
     * Все дочерние классы для данного
     */
    @NotNull
    <T> Set<Class<? extends T>> getSubClasses(Class<T> base);

    /**
     * Все имена дочерних классов для данного
     */
    Set<String> getSubclassesNames(Class<?> base);

    /**
     * Непосредственно вложенные поля для данного класса
     */
    @NotNull
    Map<Class<?>, Set<String>> getNestedClassesDirect(Class<?> base);

    /**
     * Все вложенные поля рекурсивно для данного класса
     */
    @NotNull
    Map<Class<?>, Set<String>> getNestedClassesRecursive(Class<?> base, EntitiesCutoffStrategy entitiesCutoffStrategy);

}
