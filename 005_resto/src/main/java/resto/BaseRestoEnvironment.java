/*
 * Builds the server's base environment: the home directory, the local host name and one merged
 * Properties set. The home is resolved first, because the config-file readers build their paths
 * from it. Properties are layered through a PropertiesLoader in a fixed order, then the "home" and
 * "localhost" placeholders are substituted, and finally JVM system properties are laid on top. The
 * result is handed to the RuntimeContext before it is stored, and the getProperty/isPropertySet
 * accessors check that it is present before reading.
 */
package resto;

import com.google.common.collect.Maps;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import resto.core.BaseSystemEnvironment;
import resto.server.RuntimeContext;
import resto.utils.Exceptions;
import resto.utils.FileUtil;
import resto.utils.NetUtils;
import resto.utils.PropertiesLoader;
import resto.utils.PropertiesLoader.ClassesPropertyReader;
import resto.utils.PropertiesLoader.FilePropertiesReader;
import resto.utils.PropertiesLoader.MapPropertyReader;
import resto.utils.PropertiesLoader.PropertiesReader;
import resto.utils.PropertiesUtils;
import resto.utils.log4j.RestoLogger;

/**
 * Базовое окружение сервера: домашняя папка, имя хоста и считанные свойства.
 */
public class BaseRestoEnvironment implements BaseSystemEnvironment
{
    private static final RestoLogger
            LOG = RestoLogger.getLogger();

    /**
     * Считанные свойства сервера.
     */
    private final Properties properties;

    /**
     * Домашняя папка сервера.
     */
    private final String restoServerHome;

    /**
     * Имя локального хоста, на котором крутится сервер.
     */
    protected final String localhostName;

    /**
     * Construction either ends with properties set or throws, since a read failure is rethrown as
     * RestoException.
     */
    public BaseRestoEnvironment(RuntimeContext runtimeContext)
    {
        final String defaultServerHome = FileUtil.tryGetCanonicalPath(new File(runtimeContext.getRestoServerHome()));
        localhostName = NetUtils.getLocalHostname();
        // When the redefine.resto.home system property is set, it is passed with the default home
        // to FileUtil.resolvePath and the result is made canonical. Without it, the canonical path
        // from the RuntimeContext is used unchanged.
        String redefineProperty = System.getProperties().getProperty("redefine.resto.home");
        restoServerHome = redefineProperty != null ? FileUtil.tryGetCanonicalPath(FileUtil.resolvePath(defaultServerHome, redefineProperty)) : defaultServerHome;

        try
        {
            final Properties props =  readProperties(restoServerHome, localhostName, runtimeContext);
            // The RuntimeContext gets the fully merged set, with substitutions and system
            // properties applied, before the field is assigned.
            runtimeContext.overrideProperties(props);
            properties = props;
        }
        catch (IOException ex)
        {
            throw RestoException.rethrow(ex);
        }
    }

    @Override
    public Properties getProperties()
    {
        return properties;
    }

    @Override
    public String getRestoServerHome()
    {
        return restoServerHome;
    }

    @Override
    public String getProperty(String name)
    {
        assertPropertiesInitialized();
        return properties.getProperty(name);
    }

    @Override
    public boolean isPropertySet(String name)
    {
        assertPropertiesInitialized();
        return properties.containsKey(name);
    }

    private void assertPropertiesInitialized()
    {
        // The message tells the caller to run RestoEnvironment.initEnvironment() first.
        if (properties == null)
            throw Exceptions.illegalState(String.format("Properties are not initialized: call %s.initEnvironment()", RestoEnvironment.class.getSimpleName()));
    }

    /**
     * Readers are added in this order: default.resto.properties, then the optional
     * config/server.resto.properties, classpath resto.properties, the optional
     * alt.resto.properties, the optional config/resto.properties, and last the context-param map.
     * The comments below say that later readers override earlier ones.
     */
    private static Properties readProperties(String restoServerHome, String localHostname, RuntimeContext runtimeContext) throws IOException
    {
        final Properties properties = new Properties();

        // читатель пользовательского файла config/resto.properties
        final FilePropertiesReader configReader = new FilePropertiesReader(restoServerHome + "/config",
                "resto.properties");

        //начинаем из файла default.resto.properties,
        //затем переопределяем из файла resto.properties
        //затем переопределяем из системных свойств

        final PropertiesReader
                defaultReader = new ClassesPropertyReader("default.resto.properties");
        final PropertiesReader
            restoReader = new ClassesPropertyReader("resto.properties");

        //Загружаем альтернативный файл параметров alt.resto.properties из classpath, если он есть
        final PropertiesReader
                altResoReader = new ClassesPropertyReader("alt.resto.properties");

        final MapPropertyReader
                contextReader = new MapPropertyReader("context-param", runtimeContext.getContextProperties());

        final String serverConfigFile = "server.resto.properties";
        final FilePropertiesReader
                serverConfigReader = new FilePropertiesReader(restoServerHome + "/config",
                                                              serverConfigFile);

        // Only the classpath default.resto.properties is mandatory. If it can't be read, the error
        // names its location.
        if (!defaultReader.canRead())
            throw RestoException.format("Can't read properties from %s", defaultReader.getLocationDescription());

        final PropertiesLoader propertiesLoader = new PropertiesLoader();
        propertiesLoader.addReader(defaultReader);
        // If server.resto.properties exists,
        // read properties from this file before resto.properties
        if (serverConfigReader.canRead())
            propertiesLoader.addReader(serverConfigReader);
        // Unlike the optional readers, classpath resto.properties is added without a canRead
        // check, so its absence is left to PropertiesLoader.
        propertiesLoader.addReader(restoReader);
        if (altResoReader.canRead())
            propertiesLoader.addReader(altResoReader);
        if (configReader.canRead())
            propertiesLoader.addReader(configReader);
        propertiesLoader.addReader(contextReader);
        propertiesLoader.read(properties);

        //подставляем в свойства home и localhost
        final Properties substitutions = new Properties();
        substitutions.setProperty("home", restoServerHome);
        substitutions.setProperty("localhost", localHostname);

        // Substitution runs before system properties are merged, so values that come from
        // System.getProperties() are not substituted.
        PropertiesUtils.substituteProperties(properties, substitutions, true);

        if (LOG.isDebugEnabled())
        {
            //noinspection unchecked
            final Map<String, String> sysProps = new TreeMap(System.getProperties());
            LOG.debug("Loaded system properties: " + sysProps);
            // Only keys accepted by RestoProperties.IS_RESTO_PROPERTY_KEY are listed as
            // overriding, but putAll below copies every system property.
            LOG.debug("System properties will override resto properties from config files: " + Maps.filterKeys(sysProps,
                                                                                                               RestoProperties.IS_RESTO_PROPERTY_KEY));
        }

        //в проперти накладываем системные настройки
        properties.putAll(System.getProperties());

        return properties;
    }
}
