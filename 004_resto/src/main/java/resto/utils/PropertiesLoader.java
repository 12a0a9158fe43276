/*
 * Merges Properties from an ordered chain of sources into one Properties object. The sources are
 * an in-memory map, every classpath resource with a given name, or a file under a base directory.
 * Callers register readers with addReader, then call read, which applies them in registration
 * order. A reader that fails is logged and skipped without stopping the others. Resource and file
 * readers decode their streams as windows-1251 through loadFromStream, which also closes the
 * stream.
 */
package resto.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import resto.RestoException;
import resto.utils.log4j.RestoLogger;

public class PropertiesLoader {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Charset for every properties stream loaded here. Properties.load(InputStream) would assume
     * ISO-8859-1, so reading through an InputStreamReader with this charset is what lets
     * characters outside Latin-1 decode.
     */
    public final static String PROPERTIES_ENCODING = "windows-1251";

    /**
     * Readers in registration order; read walks this list from front to back.
     */
    private final List<PropertiesReader> readers = new ArrayList<>();

    public void addReader(PropertiesReader reader) {
        readers.add(reader);
    }

    /**
     * Later readers overwrite keys from earlier ones. A reader that fails with RestoException or
     * IOException is skipped with a warning.
     */
    public Properties read(Properties properties) throws IOException {
        for (PropertiesReader reader : readers) {
            try {
                LOG.info("Reading properties from " + reader.getLocationDescription());
                Properties p = reader.read();
                // putAll writes into the caller's object, which is also returned. Keys already
                // present before read are kept unless some reader supplies the same key.
                properties.putAll(p);
            } catch (RestoException | IOException e) {
                LOG.warn.format(e, "Can't read properties from %s", reader.getLocationDescription());
            }
        }
        return properties;
    }

    /**
     * Closes the stream in finally even when load fails. A close error is only logged, so it
     * cannot replace an exception thrown by load.
     */
    private static void loadFromStream(Properties p, InputStream stream) throws IOException {
        try {
            p.load(new InputStreamReader(stream, PROPERTIES_ENCODING));
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                LOG.warn.format(e, "Error");
            }
        }
    }

    /**
     * One source of a Properties batch: canRead reports availability, read produces the values,
     * and getLocationDescription labels the source in log lines.
     */
    public interface PropertiesReader {
        boolean canRead();

        Properties read() throws IOException;

        String getLocationDescription();
    }

    public static class MapPropertyReader implements PropertiesReader {

        private final String name;
        private final Map<String, String> map;

        public MapPropertyReader(String name, Map<String, String> map) {
            this.name = name;
            this.map = map;
        }

        @Override
        public boolean canRead() {
            return true;
        }

        @Override
        public Properties read() throws IOException {
            LOG.debug(String.format("Loaded properties from %s: %s", name, map));
            Properties properties = new Properties();
            // Copies the map's entries into a new Properties on each call, so the map is read
            // again on every call to read.
            properties.putAll(map);
            return properties;
        }

        @Override
        public String getLocationDescription() {
            return name;
        }
    }

    public static class ClassesPropertyReader implements PropertiesReader {

        private final String fileName;

        public ClassesPropertyReader(String fileName) {
            this.fileName = fileName;
        }

        @Override
        public boolean canRead() {
            // True when at least one classpath resource with this name exists. An IOException from
            // the class loader surfaces as a RestoException through getResources.
            return getResources().hasMoreElements();
        }

        private Enumeration<URL> getResources() {
            try {
                return PropertiesLoader.class.getClassLoader().getResources(fileName);
            } catch (IOException e) {
                throw RestoException.rethrow(e);
            }
        }

        @Override
        public Properties read() { //мержит все properties со всех classpath
            Properties  combinedClassProperties = new Properties();
            try {
                    Enumeration<URL> resources = getResources();
                while (resources.hasMoreElements()) {
                    URL url = resources.nextElement();
                    if (LOG.isDebugEnabled()) {
                        LOG.debug(String.format("Loading properties from %s", url));
                    }
                    Properties singleClassProperties = new Properties();
                    loadFromStream(singleClassProperties, url.openStream());
                    if (LOG.isDebugEnabled()) {
                        LOG.debug(String.format("Loaded properties from %s: %s", url, new TreeMap<>(singleClassProperties)));
                    }

                    combinedClassProperties.putAll(singleClassProperties);
                }
                return combinedClassProperties;
            } catch (IOException e) {
                // Wrapped as a RestoException, which PropertiesLoader.read catches, so one failing
                // resource drops this whole reader's results.
                throw RestoException.wrap(e).format("Can't read properties from classes, file name: %s", fileName);
            }
        }

        @Override
        public String getLocationDescription() {
            return "classes/" + fileName;
        }
    }

    public static class FilePropertiesReader implements PropertiesReader {

        private String fileName;
        private String baseDirectory;

        public FilePropertiesReader(String baseDirectory, String fileName) {
            this.fileName = fileName;
            this.baseDirectory = baseDirectory;
        }

        @Override
        public boolean canRead() {
            File file = getFile();
            // Requires an existing, regular, readable file, so a directory with that name yields
            // false.
            return file.exists() && file.isFile() && file.canRead();
        }

        public File getFile() {
            // Builds a new File on each call, resolved against baseDirectory. With a null
            // baseDirectory, File uses fileName alone.
            return new File(baseDirectory, fileName);
        }

        @Override
        public Properties read() throws IOException {
            Properties p = new Properties();
            File file = getFile();
            // A missing file gives FileNotFoundException, which read() logs and skips.
            loadFromStream(p, new FileInputStream(file));
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("Loaded properties from %s: %s", file, new TreeMap<>(p)));
            }
            return p;
        }

        @Override
        public String getLocationDescription() {
            // Absolute path, used in PropertiesLoader's info and warning log lines.
            return getFile().getAbsolutePath();
        }
    }
}
