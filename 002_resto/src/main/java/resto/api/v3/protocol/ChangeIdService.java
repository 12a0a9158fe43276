package resto.api.v3.protocol;

import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * APIv3 protocol version descriptions. Each one is a Spring beans file on the class path,
 * /resto/api/v3/protocol/versions/&lt;protocol version&gt;.xml, written by ApiV3VersionFileGenerator:
 * the string bean "protocol-version", the set "protocol-changes" (the change ids of the model
 * adapters and replication processors the version knows) and the set "protocol-data-classes" (the
 * simple names of its entity classes).
 */
public final class ChangeIdService {
    /**
     * An absolute class path location. The same string serves both ClassPathResource and the
     * classpath*: pattern.
     */
    private static final String VERSIONS_DIR = "/resto/api/v3/protocol/versions/";
    private static final String PROTOCOL_CHANGES_BEAN = "protocol-changes";
    private static final String PROTOCOL_DATA_CLASSES_BEAN = "protocol-data-classes";

    private ChangeIdService() {
    }

    /**
     * Whether a description file exists for the protocol version.
     */
    public static boolean isVersionSupported(@NotNull String protocolVersion) {
        // Checks the first match on the class path only.
        return getVersionResource(protocolVersion).exists();
    }

    /**
     * The change ids of the protocol version, or null when it has no description file.
     */
    @Nullable
    public static Set<String> getChangeSetForVersion(@NotNull String protocolVersion) {
        return readSet(protocolVersion, PROTOCOL_CHANGES_BEAN);
    }

    /**
     * The entity class names of the protocol version, or null when it has no description file.
     */
    @Nullable
    public static Set<String> getDataClassesForVersion(@NotNull String protocolVersion) {
        return readSet(protocolVersion, PROTOCOL_DATA_CLASSES_BEAN);
    }

    /**
     * The description files found on the class path, in directories and in jars.
     */
    @NotNull
    public static List<Path> listVersionFiles() throws IOException {
        // classpath*: collects the matches in every class path root, not just the first, so
        // description files in several jars are all listed.
        Resource[] resources = new PathMatchingResourcePatternResolver()
                .getResources("classpath*:" + VERSIONS_DIR + "*.xml");
        List<Path> files = new ArrayList<>();
        for (Resource resource : resources) {
            files.add(toPath(resource.getURI()));
        }
        return files;
    }

    @NotNull
    private static Path toPath(@NotNull URI uri) throws IOException {
        try {
            // Works for file: URIs. For jar: URIs it throws until the zip file system for that jar
            // exists.
            return Paths.get(uri);
        } catch (FileSystemNotFoundException e) {
            // A file inside a jar: its zip file system is opened once and stays open, so that the
            // returned paths can be used.
            FileSystems.newFileSystem(uri, Collections.emptyMap());
            return Paths.get(uri);
        }
    }

    @Nullable
    @SuppressWarnings("unchecked")
    private static Set<String> readSet(@NotNull String protocolVersion, @NotNull String beanName) {
        Resource resource = getVersionResource(protocolVersion);
        if (!resource.exists()) {
            return null;
        }
        // A new bean factory for each call, so every lookup parses the file again and nothing is
        // cached.
        DefaultListableBeanFactory beanFactory = new DefaultListableBeanFactory();
        new XmlBeanDefinitionReader(beanFactory).loadBeanDefinitions(resource);
        // Only the Set type is checked. The element type is not, so the file must hold strings.
        return (Set<String>) beanFactory.getBean(beanName, Set.class);
    }

    @NotNull
    private static Resource getVersionResource(@NotNull String protocolVersion) {
        // For example "9.2" gives /resto/api/v3/protocol/versions/9.2.xml.
        return new ClassPathResource(VERSIONS_DIR + protocolVersion + ".xml");
    }
}
