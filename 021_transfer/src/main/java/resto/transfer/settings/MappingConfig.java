/*
 * Keeps one shared set of import mapping settings, built from a Spring XML context by load and
 * then read through the getters. load picks the server's config file or a classpath default,
 * empties both strategy lists, refills them with every MappingStrategyConfig and
 * DocumentResolvingConfig bean, and replaces the two single settings objects. Until load runs, the
 * lists are empty and the single settings hold their default-constructed values.
 */
package resto.transfer.settings;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

import resto.back.documents.Document;
import resto.core.RestoServiceLocator;
import resto.core.SystemEnvironment;
import resto.utils.log4j.RestoLogger;

/**
 * Пул правил сопоставления для объектов
 */
public class MappingConfig {
    private static final RestoLogger LOG = RestoLogger.getLogger();
    private static final String FILE_NAME = "mapping-config.xml";

    /**
     * The only instance, since the constructor is private, so every caller shares its state.
     */
    public static final MappingConfig INSTANCE = new MappingConfig();

    private final List<MappingStrategyConfig> mappingStrategies = Lists.newArrayList();

    @NotNull
    private ImportSessionConfig importSessionConfig = new ImportSessionConfig();

    @NotNull
    private RkeeperIntegrationConfig rkeeperIntegrationConfig = new RkeeperIntegrationConfig();

    private final List<DocumentResolvingConfig> documentStrategies = Lists.newArrayList();

    private MappingConfig() { }

    public void load(){
        // The file is looked up as config/mapping-config.xml under the server home; when it is
        // absent, the bundled /spring/mapping-config.xml on the classpath is used.
        File file = new File(RestoServiceLocator.get(SystemEnvironment.class).getRestoServerHome() + "/config", FILE_NAME);
        LOG.info("Try load config from: " + file.getPath());
        ApplicationContext context;
        if (file.exists()) {
            LOG.info("config exist");
            context = new FileSystemXmlApplicationContext(new String[] {file.getPath()}, true);
        }
        else {
            LOG.info("load default");
            context = new ClassPathXmlApplicationContext(new String[] {"/spring/mapping-config.xml"}, true);
        }

        // Clearing comes after the context is built, so a context that fails to load throws before
        // the previous strategies are lost.
        mappingStrategies.clear();
        documentStrategies.clear();

        // Passing the current object as the fallback means a reload whose XML lacks the bean keeps
        // the previously loaded settings.
        importSessionConfig = loadSingletonBean(ImportSessionConfig.class, importSessionConfig, context);
        rkeeperIntegrationConfig = loadSingletonBean(RkeeperIntegrationConfig.class, rkeeperIntegrationConfig, context);
        LOG.info(importSessionConfig.toString());
        LOG.info(rkeeperIntegrationConfig.toString());

        Map<String, MappingStrategyConfig> strategies = context.getBeansOfType(MappingStrategyConfig.class);
        for (Map.Entry<String, MappingStrategyConfig> item : strategies.entrySet()) {
            mappingStrategies.add(item.getValue());
        }

        Map<String, DocumentResolvingConfig> docStrategies = context.getBeansOfType(DocumentResolvingConfig.class);
        for (Map.Entry<String, DocumentResolvingConfig> item : docStrategies.entrySet()) {
            documentStrategies.add(item.getValue());
        }
    }

    @NotNull
    private static <T> T loadSingletonBean(@NotNull Class<T> cls, @NotNull T defaultValue, @NotNull ApplicationContext context) {
        Map<String, T> beans = context.getBeansOfType(cls);
        if (beans == null || beans.isEmpty()) {
            LOG.info("not found bean for " + cls.getName());

            return defaultValue;
        }
        else {
            // With several beans of the type, the one returned is the first in the map's iteration
            // order.
            return beans.values().iterator().next();
        }
    }

    @NotNull
    public List<MappingStrategyConfig> getMappingStrategies() {
        return mappingStrategies;
    }

    @NotNull
    public ImportSessionConfig getImportSessionConfig() {
        return importSessionConfig;
    }

    @NotNull
    public RkeeperIntegrationConfig getRkeeperIntegrationConfig() {
        return rkeeperIntegrationConfig;
    }

    public List<DocumentResolvingConfig> getDocumentStrategies() {
        return documentStrategies;
    }

    @NotNull
    public DocumentResolvingConfig getDocumentStrategy(Class<? extends Document<?>> cls) {
        for (DocumentResolvingConfig config : documentStrategies) {
            if (cls.equals(config.getDocumentClass())) {
                return config;
            }
        }
        return DocumentResolvingConfig.getDefault(cls);
    }

    public Map<String,MappingProperty> getMappingProperties() {
        // Properties are keyed by id, so when two strategies share an id, the one from the later
        // strategy in list order wins.
        Map<String,MappingProperty> result = Maps.newHashMap();
        for (MappingStrategyConfig cfg: mappingStrategies) {
            for (MappingProperty prop: cfg.getProperties()) {
                result.put(prop.getId(), prop);
            }
        }
        return result;
    }
}
