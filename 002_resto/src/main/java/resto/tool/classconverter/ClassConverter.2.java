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
 * Основной класс для конвертации.
 */
public class ClassConverter {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    @NotNull
    private ConverterConfig config;

    public ClassConverter(@NotNull ConverterConfig config) {
        this.config = config;
    }

    /**
     * Entry point: reads the output directory, the ';'-separated class directories and the module
     * code, then runs one conversion.
     */
    public static void main(String[] args) throws Exception {
        LoggerSetupHelper.initLogger(new File("logs"), new MockRestoLoggingProperties());

        Option opOutputDir = Option.builder("cos").longOpt("cs-output-dir").required(true).hasArg(true)
                .desc("Path where the generated files to be stored").build();
        Option opClassesDir = Option.builder("cd").longOpt("classes-dirs").required(true).hasArg(true)
                .desc("Paths with classes to be converted. Each path is separated by ';'").build();
        // Commons CLI treats the switch as required but lets its value be omitted, so the code
        // read below may be empty.
        Option opModuleCode = Option.builder("mc").longOpt("module-code").required(true).hasArg(true).optionalArg(true)
                .desc("String code of a server module with classes").build();

        CommandLine cmd = CmdArguments.parse(ClassConverter.class, args, opOutputDir, opClassesDir, opModuleCode);

        File csOutputDir = CmdArguments.toFileStrict(cmd, opOutputDir);
        List<File> classesDirs = CmdArguments.toFileListStrict(cmd, opClassesDir, ";");
        String code = CmdArguments.toStringOrEmpty(cmd, opModuleCode);

        // The same directory list feeds both the source parser and the entity class resolver, so
        // both see the same classes.
        JavaSourceParser javaSourceParser = new JavaSourceParser(
                new StandardSourceProvider(classesDirs),
                new CSharpJavadocConverter()
        );

        ConverterConfig config = new ConverterConfig(csOutputDir, code, new PathEntityClassesResolver(classesDirs), javaSourceParser);

        ClassConverter classConverter = new ClassConverter(config);

        classConverter.process();
    }

    /**
     * Creates the output directory, installs a database-free runtime context, starts Spring from
     * two configs and generates C# for all entity classes and the remote services among them.
     */
    private void process() {
        FileUtil.checkedMakeDir(config.getOutputDirectory());

        ClassConverterRuntimeContext runtimeContext = new ClassConverterRuntimeContext();
        // Installed before the Spring locator is created on the next statement, so its overrides
        // are in place when the locator starts.
        RuntimeContext.setRuntimeContext(runtimeContext);

        // Try-with-resources closes the locator after generation, also when generation throws.
        try (SpringServiceLocator serviceLocator = new SpringServiceLocator(new String[]{"/spring/classconverter.xml",
                "/spring/replication.xml"})) {
            RestoServiceLocator.runWithLocator(serviceLocator, () -> {
                // Copied into a mutable list so it can be sorted in place; sorting by name keeps
                // the output order the same between runs.
                List<Class<?>> classesToConvert = new LinkedList<>(config.getClassesResolver().getEntityClasses());
                classesToConvert.sort(Comparator.comparing(Class::getName));
                LOG.info.format("Found %s classes to convert", classesToConvert.size());
                ClassesRegistry registry = serviceLocator.getService(ClassesRegistry.class);
                // The registry is filled before generation starts, and with the same sorted list.
                registry.setClasses(classesToConvert);

                Collection<ServiceCaller<?>> servicesToConvert = new ArrayList<>();
                // Classes annotated with RemoteService are also converted as services; they still
                // stay in the class list.
                for (Class<?> service : classesToConvert) {
                    if (service.isAnnotationPresent(RemoteService.class)) {
                        servicesToConvert.add(ServiceCaller.of(service));
                    }
                }

                CSharpGenerator generator = new CSharpGenerator(config);
                generator.convert(classesToConvert, servicesToConvert);
            });
        }
    }

    /**
     * Runtime context for this tool: no database, no class loading, no background tasks, no
     * startup log archives.
     */
    public static class ClassConverterRuntimeContext extends RuntimeContext {
        public ClassConverterRuntimeContext() {
            usesDatabase = false;
            loadClasses = false;
            getOverrideProperties().setProperty("disable-background-tasks", "true");
            getOverrideProperties().setProperty("create-fresh-db", "true");
            getOverrideProperties().setProperty("startup-log-max-archive-count", "0");
        }
    }
}
