package resto.tool.apiv3;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.Version;
import resto.api.v3.protocol.ChangeIdService;
import resto.api.v3.protocol.ProtocolVersion;
import resto.core.RestoServiceLocator;
import resto.core.SpringServiceLocator;
import resto.db.EntityClassesResolver;
import resto.db.metadata.ClassesRegistry;
import resto.model.ClassModelClasses;
import resto.replication.DataReplicator;
import resto.server.RuntimeContext;
import resto.tool.args.CmdArguments;
import resto.tool.classconverter.ClassConverter;
import resto.utils.log4j.RestoLogger;

/**
 * Генератор файла, описывающего версию протокола.
 */
public class ApiV3VersionFileGenerator {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    public static void main(String... args) {
        final Option opBuild = Option.builder("b").longOpt("build").required(false).hasArg(true)
                .desc("build number in format X.X.XXXX.X, if not specified the current version is used").build();
        final Option opForce = Option.builder("f").longOpt("force").required(false).hasArg(false)
                .desc("override the file with protocol description if it is already exist").build();
        final CommandLine cmd = CmdArguments.parse(ApiV3VersionFileGenerator.class, args, opBuild, opForce);
        final boolean isOverride = CmdArguments.isOptionPresent(cmd, opForce);
        final String build = CmdArguments.toStringOrEmpty(cmd, opBuild);
        // With no -b option the current version is used and the output file is named by
        // major.minor only; with -b it is named by the full build number.
        final Version version = build.isEmpty() ? Version.getCurrentVersion() : Version.fromLongDescription(build);

        // инициализация контекста выполнения
        RuntimeContext.setRuntimeContext(new ClassConverter.ClassConverterRuntimeContext());
        // инициализация сервис-локатора
        final String[] springConfigs = {
                "/spring/classconverter.xml", "/spring/replication.xml"
        };

        // The runtime context has to be set before the locator is built, and the registry must
        // hold the entity classes before process() reads model classes and replicator change ids.
        try (final SpringServiceLocator locator = new SpringServiceLocator(springConfigs)) {
            final EntityClassesResolver entityClassesResolver = locator.getService(EntityClassesResolver.class);
            final ClassesRegistry classesRegistry = locator.getService(ClassesRegistry.class);
            classesRegistry.setClasses(entityClassesResolver.getEntityClasses());
            RestoServiceLocator.runWithLocator(locator, () -> {
                try {
                    process(version, !build.isEmpty(), isOverride);
                } catch (IOException e) {
                    // The lambda cannot throw a checked IOException, so it is rethrown unchecked.
                    throw RestoException.rethrow(e);
                }
            });
        }
    }

    /**
     * Генерирует файл с описанием версии протокола.
     *
     * @param version версия сборки
     * @param isBuildSpecified признак, что версию явно указали с номером сборки
     * @param isOverride признак, что файл с версией протокола существует и его следует перезаписать
     */
    private static void process(@NotNull Version version, boolean isBuildSpecified, boolean isOverride) throws IOException {
        final List<Path> existed = ChangeIdService.listVersionFiles();
        // For example "1.12" with no build given, or "1.12.0042" with one.
        final String protocolVersion = isBuildSpecified ? ProtocolVersion.buildNumber(version) : ProtocolVersion.majorMinor(version);
        // Relative path: the tool is expected to run from the directory that holds the API module.
        final String protocolFileName = String.format(
                "API/src%s%s.xml", "/resto/api/v3/protocol/versions/", protocolVersion);
        // Existing files are matched by file name suffix only, so a file with the same name in
        // another directory also blocks generation unless -f is given.
        if (!isOverride && existed.stream().anyMatch(x -> protocolFileName.endsWith(x.getFileName().toString()))) {
            throw RestoException.format(
                    "APIv3 version description file for protocol version '%s' already exists.%n" +
                            "File: %s%n" +
                            "To rewrite the file run the tool with '-f' option.%n",
                    protocolVersion, protocolFileName);
        }
        LOG.info.format(
                "Generating APIv3 version description file for protocol version '%s'.%n" +
                        "File: %s ...",
                protocolVersion, protocolFileName);
        // The platform default charset is used here, even though the XML header declares UTF-8.
        try (final PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(
                protocolFileName)))) {
            writeFile(protocolVersion, writer);
        }
        LOG.info.format(
                "APIv3 version description file for protocol version '%s' successfully generated.%n" +
                        "File: %s",
                protocolVersion, protocolFileName);
    }

    /**
     * Записывает содержимое файла с описанием версии в соответствии с требуемой разметкой.
     *
     * @param protocolVersion версия протокола в формате "1.12" или "1.12.0042"
     * @param writer помощник записи в файл
     */
    private static void writeFile(@NotNull String protocolVersion, @NotNull PrintWriter writer) {
        writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        writer.println("<!--suppress SpringFacetInspection -->");
        writer.println("<beans xmlns=\"http://www.springframework.org/schema/beans\"");
        writer.println("       xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
        writer.println("       xmlns:util=\"http://www.springframework.org/schema/util\"");
        writer.println("       xsi:schemaLocation=\"http://www.springframework.org/schema/beans");
        writer.println("            http://www.springframework.org/schema/beans/spring-beans-4.0.xsd");
        writer.println("            http://www.springframework.org/schema/util");
        writer.println("            http://www.springframework.org/schema/util/spring-util.xsd\">");
        writer.println();
        writer.println("    <bean id=\"protocol-version\" class=\"java.lang.String\">");
        writer.printf("        <constructor-arg value=\"%s\"/>%n", protocolVersion);
        writer.println("    </bean>");
        writer.println("    <util:set id=\"protocol-changes\" value-type=\"java.lang.String\">");

        // The change id regions come from the DataReplicator in the locator that runWithLocator
        // sets up; outside it this lookup has no locator to use.
        final DataReplicator dataReplicator = RestoServiceLocator.get(DataReplicator.class);
        final String foReplicationRegion = "Model adapters' change Ids";
        writeBatchOfChanges(dataReplicator::getCurrentModelAdaptersChangeIds, foReplicationRegion, writer);
        final String serverReplicationRegion = "Model replication processors' change Ids";
        writeBatchOfChanges(dataReplicator::getCurrentModelProcessorsChangeIds, serverReplicationRegion, writer);

        writer.println("    </util:set>");
        writer.println("    <util:set id=\"protocol-data-classes\" value-type=\"java.lang.String\">");

        // сортируем по имени класса
        final Set<String> classNames = ClassModelClasses.configure()
                .ignoreFranchiseReplicationClasses(true)
                .ignoreNotConvertibleDataClasses(true)
                .get().stream()
                .map(Class::getSimpleName)
                .collect(Collectors.toCollection(TreeSet::new));
        for (final String name : classNames) {
            writer.printf("        <value>%s</value>%n", name);
        }

        writer.println("    </util:set>");
        writer.println("</beans>");
        // The caller's try-with-resources closes the writer again; a second close on a PrintWriter
        // does nothing.
        writer.close();
    }

    /**
     * Пишет регион сохранения списка изменений движка реплицеруемых сущностей.
     *
     * @param serverChangesSupplier поставщик списка Id изменений
     * @param region имя региона
     * @param writer помощник записи в файл
     */
    private static void writeBatchOfChanges(@NotNull Supplier<Set<String>> serverChangesSupplier,
                                            @NotNull String region,
                                            @NotNull PrintWriter writer) {
        // сортируем, для того чтобы обеспечить предсказуемое воспроизводимое расположение в файле
        final Set<String> serverChange = new TreeSet<>(serverChangesSupplier.get());
        // запись списка изменений с разделением на группы (регионы)
        writer.printf("        <!--region %s-->%n", region);
        for (final String change : serverChange) {
            writer.printf("        <value>%s</value>%n", change);
        }
        writer.printf("        <!--endregion %s-->%n", region);
    }

}
