package resto.db;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.apache.commons.beanutils.converters.ClassConverter;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.type.classreading.CachingMetadataReaderFactory;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.MetadataReaderFactory;

import resto.RestoException;
import resto.utils.log4j.RestoLogger;

/**
 * "Сканер" классов, использующий указание пути через
 * маску. Тип указателя пути — "file:".
 */
public class PathEntityClassesResolver extends AbstractEntityClassesResolver
{
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * There is one pattern per directory, and the ImmutableSet keeps a single copy when two
     * directories give the same pattern.
     */
    private final ImmutableSet<String> pathPatterns;

    public PathEntityClassesResolver(Iterable<File> classesDirs)
    {
        ImmutableSet.Builder<String> builder = ImmutableSet.builder();

        for (File classesDir : classesDirs)
        {
            final String pathToClassesIsAbsoluteFormat = "file:%s/**/*.class";
            String path = String.format(pathToClassesIsAbsoluteFormat, classesDir.getPath());

            builder.add(path);
        }

        pathPatterns = builder.build();
    }

    public ImmutableSet<String> getPathPatterns()
    {
        return pathPatterns;
    }

    @Override
    protected Set<Class<?>> initEntityClasses()
    {
        Set<Class<?>> result = Sets.newHashSet();

        try
        {
            for (String pathPattern : pathPatterns)
            {
                // All patterns add into the same HashSet, so a class found under two directories
                // appears once.
                addFilteredDataClasses(result, getClasses(pathPattern));
            }
        }
        catch (IOException e)
        {
            // IOException is checked, so it is rethrown unchecked to fit the signature of
            // initEntityClasses.
            throw RestoException.rethrow(e);
        }

        return result;
    }

    private static Set<Class<?>> getClasses(String pathPattern) throws IOException
    {
        // The trace checks stop the log strings from being built when tracing is off.
        if (LOG.isTraceEnabled())
            LOG.trace("Resolving resources for path " + pathPattern);

        PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
        Resource[] resources = resolver.getResources(pathPattern);

        if (LOG.isTraceEnabled())
            LOG.trace("Resolved " + resources.length + " resources for path " + pathPattern);

        // The metadata reader parses class bytes to get the class name without loading the class,
        // and it shares the resolver's resource loader.
        MetadataReaderFactory metaFactory = new CachingMetadataReaderFactory(resolver);

        Set<Class<?>> result = Sets.newHashSet();

        for (Resource resource : resources)
        {
            if (LOG.isTraceEnabled())
                LOG.trace("Resolving class " + resource.getFilename());

            // Matches that are unreadable or whose file name does not end in ".class" are skipped.
            if (resource.isReadable() && resource.getFilename().endsWith(".class"))
            {
                MetadataReader metadataReader = metaFactory.getMetadataReader(resource);
                String className = metadataReader.getClassMetadata().getClassName();

                Class<?> clazz;
                try
                {
                    // Passing false stops static initializers from running during the scan;
                    // classes must be visible to the class loader that loaded ClassConverter.
                    clazz = Class.forName(className, false, ClassConverter.class.getClassLoader());
                }
                catch (Throwable e)
                {
                    // Catching Throwable also covers linkage errors such as NoClassDefFoundError,
                    // which are wrapped together with the resource that caused them.
                    throw new RuntimeException("Class not found for resource: " + resource, e);
                }

                if (LOG.isTraceEnabled())
                    LOG.trace("Class resolved: " + clazz.getName());

                result.add(clazz);
            }
        }

        if (LOG.isTraceEnabled())
            LOG.trace("Resolved " + result.size() + " classes for path " + pathPattern);

        return result;
    }
}
