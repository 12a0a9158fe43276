/*
 * Sorts classes by annotations and converter lookup into atom classes, data classes and
 * Hibernate-persisted classes, and reports whether conversion or dynamic updates apply.
 * getDataClass walks an object's class chain upward to the first data class and falls back to the
 * object's own class.
 */
package resto.db;

import javax.persistence.Embeddable;
import javax.persistence.MappedSuperclass;

import org.jetbrains.annotations.NotNull;

public class TypesUtil {

    public static boolean isAtomClass(Class<?> cls) {
        // Interfaces are never atoms, whatever converter the lookup would return.
        if (cls.isInterface()) {
            return false;
        }
        return XMLConverter.INSTANCE.getConverter(cls) instanceof AtomConverter;
    }

    public static boolean isDataClass(Class<?> cls) {
        // Any one of the four markers is enough.
        return cls.isAnnotationPresent(RootCachedEntity.class)
                || cls.isAnnotationPresent(DataClassEntityField.class)
                || cls.isAnnotationPresent(DataClass.class)
                || isHibernatePersisted(cls);
    }

    @NotNull
    public static <T> Class<T> getDataClass(T o) {
        Class cls = o.getClass();
        // Example: if B extends A and only A has @Entity, an instance of B gives A.
        do {
            if (isDataClass(cls)) {
                return (Class<T>) cls;
            }
            cls = cls.getSuperclass();
        } while (cls != null);
        // No class in the chain qualified, so the runtime class itself is returned.
        Class<?> c = o.getClass();
        return (Class<T>) c;
    }

    @Deprecated
    public static void getDataClass(Class<?> c) throws Exception {
        // Overload resolution picks this method for any Class argument, so such a call throws
        // rather than returning the data class of java.lang.Class itself.
        throw new Exception("Do not pass class instance to getDataClass(): " + c);
    }

    public static boolean isHibernatePersisted(Class<?> cls) {
        return cls.isAnnotationPresent(javax.persistence.Entity.class) || cls.isAnnotationPresent(MappedSuperclass.class) || cls.isAnnotationPresent(Embeddable.class);
    }

    public static boolean isConvertibleDataClass(Class<?> cls) {
        // A data class is convertible unless a DataClass or DataClassEntityField annotation on it
        // sets convert to false.
        return isDataClass(cls)
                && (!cls.isAnnotationPresent(DataClass.class) || cls.getAnnotation(DataClass.class).convert())
                && (!cls.isAnnotationPresent(DataClassEntityField.class) || cls.getAnnotation(DataClassEntityField.class).convert());
    }

    public static boolean isDynamicUpdatesEnabled(Class<?> cls) {
        // True only when the Hibernate Entity annotation is present and its dynamicUpdate is set.
        return cls.isAnnotationPresent(org.hibernate.annotations.Entity.class) && cls.getAnnotation(org.hibernate.annotations.Entity.class).dynamicUpdate();
    }
}
