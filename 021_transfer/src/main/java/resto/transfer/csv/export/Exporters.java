/*
 * Finds every concrete AbstractExporter subclass under the resto.transfer.csv package by scanning
 * the classpath. Each one is instantiated through its no-argument constructor, and the results are
 * returned as an immutable list. A class that cannot be loaded or instantiated is logged and
 * skipped.
 */
package resto.transfer.csv.export;

import com.google.common.collect.ImmutableList;

import java.lang.reflect.Modifier;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AssignableTypeFilter;

import resto.utils.log4j.RestoLogger;

/** Вспомогательные функции для работы с существующими экспортерами. */
public final class Exporters {

    private Exporters() { }

    private static final RestoLogger LOG = RestoLogger.getLogger();

    public static Iterable<AbstractExporter<?, ?, ?>> getExporters() {
        // false disables the default component filters, so classes need no stereotype annotation,
        // only the assignability filter below.
        ClassPathScanningCandidateComponentProvider classScanner = new ClassPathScanningCandidateComponentProvider(false);
        classScanner.addIncludeFilter(new AssignableTypeFilter(AbstractExporter.class));
        ImmutableList.Builder<AbstractExporter<?, ?, ?>> listBuilder = ImmutableList.builder();
        for (BeanDefinition beanDefinition : classScanner.findCandidateComponents("resto.transfer.csv")) {
            try {
                Class<?> exporterClass = Class.forName(beanDefinition.getBeanClassName());
                // Skips abstract classes, which cannot be instantiated.
                if ((exporterClass.getModifiers() & Modifier.ABSTRACT) == 0) {
                    listBuilder.add(AbstractExporter.class.cast(exporterClass.newInstance()));
                }
            } catch (Throwable e) {
                // Catching Throwable keeps one broken exporter from hiding the rest.
                LOG.error.stacktrace(e);
            }
        }
        return listBuilder.build();
    }

}
