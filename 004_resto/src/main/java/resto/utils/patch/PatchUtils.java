/*
 * Finds classes under the resto package that carry PatchComment on the class, a declared method or
 * a declared constructor, groups them by annotation text and logs the groups. logPatchComments
 * calls listPatchComments, which selects classes by their class-file metadata through Spring's
 * classpath scanner, loads each one and passes every annotation found to listAddToResult. Nothing
 * is cached, so each call rescans the classpath.
 */
package resto.utils.patch;

import com.google.common.collect.Sets;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.AnnotationMetadata;

import resto.RestoException;
import resto.utils.log4j.RestoLogger;

/**
 * Класс содержит служебные методы для работы с патчами.
 */
public class PatchUtils {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Запись в log через интерфейс LOG список участков кода, помеченных как патчи, путь к месту патча и комментарий к патчу,
     * если есть.
     */
    public static void logPatchComments() {
        // A RuntimeException from scanning or class loading is logged as a warning with the
        // exception instead of reaching the caller.
        try {
            final Map<String, Collection<Class<?>>> patchComments = listPatchComments();
            if (patchComments.isEmpty()) {
                LOG.info("No patch comments found");
            } else {
                // The count is the number of distinct comment texts, not of classes. For text A on
                // x.C and x.B and text D on x.B, the message lists "A:" with tab-indented x.B then
                // x.C, a blank line, then "D:" with x.B.
                LOG.warn.format("At least %d patch(es) applied:%n%s",
                        patchComments.size(),
                        patchComments.entrySet().stream()
                                .map(entry -> String.format("%s:%n%s", entry.getKey(),
                                        entry.getValue().stream()
                                                .map(c -> String.format("\t%s%n", c.getName()))
                                                .sorted()
                                                .collect(Collectors.joining())))
                                .collect(Collectors.joining(System.lineSeparator())));
            }
        } catch (RuntimeException e) {
            LOG.warn.format(e, "Cannot read patch comments");
        }
    }

    /**
     * Запись в result список участков кода, помеченных как патч, путь к месту патча и комментарий к патчу, если есть.
     *
     * @return отображение, в котором ключами являются комментарии, а значениями -- коллекции классов, помеченных такими
     * комментариями
     */
    @NotNull
    public static Map<String, Collection<Class<?>>> listPatchComments() {
        // A TreeMap keeps the comment texts in natural String order, so the logged groups come out
        // sorted.
        final Map<String, Collection<Class<?>>> result = new TreeMap<>();
        // Passing false turns off Spring's default filters, so only the include filter below
        // selects classes. Returning true keeps interfaces and abstract classes that the default
        // candidate check would drop.
        final ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false) {
            @Override
            protected boolean isCandidateComponent(AnnotatedBeanDefinition beanDefinition) {
                return true;
            }
        };
        // The filter reads metadata without loading the class. It accepts a class that is
        // annotated itself or has an annotated method.
        scanner.addIncludeFilter((metadataReader, metadataReaderFactory) -> {
            final AnnotationMetadata annotationMetadata = metadataReader.getAnnotationMetadata();
            return annotationMetadata.hasAnnotation(PatchComment.class.getCanonicalName()) ||
                    annotationMetadata.hasAnnotatedMethods(PatchComment.class.getCanonicalName());
        });
        for (BeanDefinition bd : scanner.findCandidateComponents("resto")) {
            try {
                // Class.forName with one argument also initializes the class, running its static
                // initializers.
                final Class<?> cls = Class.forName(bd.getBeanClassName());
                // getAnnotation returns null for an unannotated element, and listAddToResult skips
                // null. Reflection sees PatchComment only because of its runtime retention.
                listAddToResult(result, cls, cls.getAnnotation(PatchComment.class));
                // Declared methods include private but not inherited ones. The owning class, not
                // the method, is recorded.
                for (Method method : cls.getDeclaredMethods()) {
                    listAddToResult(result, cls, method.getAnnotation(PatchComment.class));
                }
                for (Constructor<?> constructor : cls.getDeclaredConstructors()) {
                    listAddToResult(result, cls, constructor.getAnnotation(PatchComment.class));
                }
            } catch (ClassNotFoundException e) {
                // Never happen
                throw RestoException.rethrow(e);
            }
        }
        return result;
    }

    /**
     * A HashSet is created the first time a text appears, so a class annotated several times with
     * the same text is listed once under it.
     */
    private static void listAddToResult(@NotNull Map<String, Collection<Class<?>>> result,
                                        @NotNull Class<?> cls,
                                        @Nullable PatchComment patchComment) {
        if (patchComment != null) {
            result.computeIfAbsent(patchComment.value(), c -> Sets.newHashSet()).add(cls);
        }
    }
}
