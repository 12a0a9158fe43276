/*
 * Command-line tool that loads entity classes from compiled class directories and passes them,
 * together with the remote services found among them, to CSharpGenerator. main sets up file
 * logging, parses the required output directory, class directories and module code, and builds a
 * ConverterConfig whose JavaSourceParser reads sources from the same directories. process creates
 * the output directory, installs ClassConverterRuntimeContext, then inside a Spring locator sorts
 * the classes by name, registers them in ClassesRegistry and runs the generator.
 */
package resto.tool.classconverter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.jetbrains.annotations.NotNull;

import resto.core.RestoServiceLocator;
import resto.core.SpringServiceLocator;
import resto.db.PathEntityClassesResolver;
import resto.db.metadata.ClassesRegistry;
import resto.rpc.RemoteService;
import resto.rpc.ServiceCaller;
import resto.server.RuntimeContext;
import resto.tool.args.CmdArguments;
import resto.tool.classconverter.csharp.CSharpGenerator;
import resto.tool.classconverter.csharp.CSharpJavadocConverter;
import resto.tool.classconverter.javasource.JavaSourceParser;
import resto.tool.classconverter.javasource.StandardSourceProvider;
import resto.utils.FileUtil;
import resto.utils.log4j.LoggerSetupHelper;
import resto.utils.log4j.MockRestoLoggingProperties;
import resto.utils.log4j.RestoLogger;

/**
 * Конвертер классов Java в классы С#.
 */
public class ClassConverter {
    private static final RestoLogger LOG = RestoLogger.getLogger();
    /**
     * Set once by the constructor; process reads the output directory and the classes resolver
     * from it, and the generator receives the whole config.
     */
    @NotNull private ConverterConfig config;

    /**
     * Устанавливает конфигурацию.
     *
     * @param config
     *         Конфигурация, описывающая параметры конвертации.
     */
    public ClassConverter(@NotNull ConverterConfig config) {
        this.config = config;
    }

    /**
     * Точка входа
     *
     * @param args
     *         Аргументы командной строки.
     * @throws Exception
     *         В случае ошибки.
     */
    public static void main(String[] args) throws Exception {
        // Log files go to a logs directory relative to the working directory, configured with mock
        // properties instead of server settings.
        LoggerSetupHelper.initLogger(new File("logs"), new MockRestoLoggingProperties());

        Option opOutputDir = Option.builder("cos").longOpt("cs-output-dir").required(true).hasArg(true)
                .desc("Path where the generated files to be stored").build();

        // Several directories are separated by ';', e.g. "a/classes;b/classes" gives two entries;
        // the same list feeds both the source parser and the class resolver.
        Option opClassesDir = Option.builder("cd").longOpt("classes-dirs").required(true).hasArg(true)
                .desc("Paths with classes to be converted. Each path is separated by ';'").build();

        // The option is required but its argument is optional, so -mc may be given without a
        // value, and the code read below is then empty.
        Option opModuleCode = Option.builder("mc").longOpt("module-code").required(true).hasArg(true).optionalArg(true)
                .desc("String code of a server module with classes").build();

        CommandLine cmd = CmdArguments.parse(ClassConverter.class, args, opOutputDir, opClassesDir, opModuleCode);

        File csOutputDir = CmdArguments.toFileStrict(cmd, opOutputDir);

        List<File> classesDirs = CmdArguments.toFileListStrict(cmd, opClassesDir, ";");

        String code = CmdArguments.toStringOrEmpty(cmd, opModuleCode);

        JavaSourceParser javaSourceParser = new JavaSourceParser(new StandardSourceProvider(classesDirs),
                new CSharpJavadocConverter());

        ConverterConfig config = new ConverterConfig(csOutputDir, code, new PathEntityClassesResolver(classesDirs),
                javaSourceParser);

        ClassConverter classConverter = new ClassConverter(config);

        classConverter.process();
    }

    private void process() {
        // The output directory is created before the runtime context and locator are set up.
        FileUtil.checkedMakeDir(config.getOutputDirectory());
        RuntimeContext.setRuntimeContext(new ClassConverterRuntimeContext());

        try (SpringServiceLocator serviceLocator = new SpringServiceLocator(new String[]{
                "/spring/classconverter.xml",
                "/spring/replication.xml"})) {
            RestoServiceLocator.runWithLocator(serviceLocator, () -> {
                // The resolver's classes are copied into a list and sorted by fully qualified
                // name, so registration and generation follow the same order on every run whatever
                // order the resolver returns.
                List<Class<?>> classesToConvert = new LinkedList<>(config.getClassesResolver().getEntityClasses());
                classesToConvert.sort(Comparator.comparing(Class::getName));
                LOG.info.format("Found %s classes to convert", classesToConvert.size());

                ClassesRegistry classRegistry = serviceLocator.getService(ClassesRegistry.class);
                // The registry must hold the classes before the generator runs inside this
                // locator.
                classRegistry.setClasses(classesToConvert);

                Collection<ServiceCaller<?>> servicesToConvert = new ArrayList<>();
                // Only classes annotated with RemoteService become ServiceCallers; they also stay
                // in classesToConvert, so the generator receives them in both collections.
                for (Class<?> service : classesToConvert) {
                    if (service.isAnnotationPresent(RemoteService.class))
                        servicesToConvert.add(ServiceCaller.of(service));
                }

                CSharpGenerator generator = new CSharpGenerator(config);

                generator.convert(classesToConvert, servicesToConvert);
            });
        }
    }

    /**
     * Контекст выполнения конвертера: без базы данных и загрузки классов, с переопределёнными значениями
     * системных свойств.
     */
    public static class ClassConverterRuntimeContext extends RuntimeContext {
        /**
         * Besides turning off database use and class loading, it disables background tasks, sets
         * create-fresh-db and keeps no archived startup logs for the converter run.
         */
        public ClassConverterRuntimeContext() {
            usesDatabase = false;
            loadClasses = false;

            getOverrideProperties().setProperty("disable-background-tasks", "true");
            getOverrideProperties().setProperty("create-fresh-db", "true");
            getOverrideProperties().setProperty("startup-log-max-archive-count", "0");
        }
    }
}
