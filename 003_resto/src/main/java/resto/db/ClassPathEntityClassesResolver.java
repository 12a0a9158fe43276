/*
 * Finds data classes by scanning the resto package tree for types that carry any listed annotation
 * or extend Enum, and returns them from initEntityClasses. The scan runs in a nested holder's
 * static initializer, so it happens once, on first use, and every resolver instance shares its
 * result. createClassesRegistry builds a registry from the entity classes only when the runtime
 * context asks for class loading, and otherwise uses the registry's no-argument constructor.
 */
package resto.db;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.lang.annotation.Annotation;
import java.util.Collection;
import java.util.Set;

import javax.persistence.Embeddable;
import javax.persistence.MappedSuperclass;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.core.type.filter.AssignableTypeFilter;

import resto.RestoException;
import resto.db.metadata.SetClassRegistry;
import resto.rpc.RemoteService;
import resto.server.RuntimeContext;

public class ClassPathEntityClassesResolver extends AbstractEntityClassesResolver {
    private static final String DEFAULT_ROOT_PACKAGE = "resto";

    /**
     * A class annotated with any one of these is picked up by the scan.
     */
    public static final Collection<Class<? extends Annotation>> DATA_CLASS_ANNOTATIONS = ImmutableSet.<Class<? extends Annotation>>of(
            DataClass.class,
            DataClassEntityField.class,
            RootCachedEntity.class,
            javax.persistence.Entity.class,
            MappedSuperclass.class,
            Embeddable.class,
            RemoteService.class
    );

    @Override
    protected Set<Class<?>> initEntityClasses() {
        return SharedEntityClassesHolder.SHARED_ENTITY_CLASSES;
    }

    public SetClassRegistry createClassesRegistry() {
        // This reads the runtime flag on every call, so each registry reflects the setting current
        // at that moment.
        if (RuntimeContext.getRuntimeContext().isLoadClasses()) {
            return new SetClassRegistry(getEntityClasses());
        }

        return new SetClassRegistry();
    }

    /**
     * The JVM initializes this holder when it is first accessed, which makes the scan lazy and
     * runs it only once.
     */
    private static class SharedEntityClassesHolder {
        private static final Set<Class<?>> SHARED_ENTITY_CLASSES;

        static {
            Set<Class<?>> result = Sets.newLinkedHashSet();
            // Passing false turns off Spring's default component filters, so only the filters
            // added below select classes.
            final ClassPathScanningCandidateComponentProvider scanner = new ClassPathCandidateProvider(false);
            for (Class<? extends Annotation> annotation : ClassPathEntityClassesResolver.DATA_CLASS_ANNOTATIONS) {
                scanner.addIncludeFilter(new AnnotationTypeFilter(annotation));
            }
            // Enums are included even if they carry no listed annotation.
            scanner.addIncludeFilter(new AssignableTypeFilter(Enum.class));

            final Set<BeanDefinition> components = scanner.findCandidateComponents(DEFAULT_ROOT_PACKAGE);
            final Set<Class<?>> foundClasses = Sets.newLinkedHashSet();
            ClassLoader classLoader = ClassPathEntityClassesResolver.class.getClassLoader();
            for (BeanDefinition component : components) {
                try {
                    // Passing false for initialize loads the class without running its static
                    // initializers.
                    final Class<?> clazz = Class.forName(component.getBeanClassName(), false, classLoader);
                    foundClasses.add(clazz);
                } catch (ClassNotFoundException e) {
                    // Throwing from a static initializer surfaces as ExceptionInInitializerError
                    // on first use, and the holder cannot be used afterwards.
                    throw RestoException.wrap(e).format("Cannot find class: %s", e.getMessage());
                }
            }


            // The inherited filter chooses which of the found classes go into result, and both
            // sets keep the scanner's order.
            addFilteredDataClasses(result, foundClasses);

            // initEntityClasses returns this same set, so all resolvers share one instance.
            SHARED_ENTITY_CLASSES = result;
        }
    }
}
