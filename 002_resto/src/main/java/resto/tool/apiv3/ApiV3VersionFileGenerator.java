/*
 * Writes a Spring beans XML file that records an APIv3 protocol version string, the sorted change
 * ids of model adapters and of model replication processors, and the sorted simple names of entity
 * classes. main parses the optional build and force options, installs the class-converter runtime
 * context, starts a Spring locator from two context files and fills the class registry with the
 * resolved entity classes before any generation runs. process then runs under that locator, so
 * writeFile can obtain DataReplicator through RestoServiceLocator. process derives the target file
 * name from the protocol version and refuses to overwrite an existing version file unless forced.
 */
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
 * <p>
 * Generates XML file with APIv3 protocol version description.
 * </p>
 * <p>
 * The XML file contains:<br />
 * - the protocol version<br />
 * - change ids of model adapters and model replication processors<br />
 * - entity class names
 * </p>
 */
public class ApiV3VersionFileGenerator {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    public static void main(String... args) {
        // -b takes a build number; without it the current version is used, and process builds the
        // protocol version with ProtocolVersion.majorMinor instead of buildNumber.
        Option opBuild = Option.builder("b").longOpt("build").required(false).hasArg(true)
                .desc("build number in format X.X.XXXX.X, if not specified the current version is used")
                .build();
        Option opForce = Option.builder("f").longOpt("force").required(false).hasArg(false)
                .desc("override the file with protocol description if it is already exist")
                .build();
        CommandLine cmd = CmdArguments.parse(ApiV3VersionFileGenerator.class, args, opBuild, opForce);
        final boolean forceOverride = CmdArguments.isOptionPresent(cmd, opForce);
        final String build = CmdArguments.toStringOrEmpty(cmd, opBuild);
        // An empty string from toStringOrEmpty means the option was not given; the same emptiness
        // test is passed to process as isBuildSpecified.
        final Version buildVersion = build.isEmpty() ? Version.getCurrentVersion() : Version.fromLongDescription(build);

        // The runtime context must be set before the Spring locator is created; it turns off
        // database use and class loading and overrides several properties (see
        // ClassConverterRuntimeContext).
        RuntimeContext.setRuntimeContext(new ClassConverter.ClassConverterRuntimeContext());
        try (SpringServiceLocator serviceLocator = new SpringServiceLocator(new String[]{"/spring/classconverter.xml", "/spring/replication.xml"})) {
            EntityClassesResolver classesResolver = serviceLocator.getService(EntityClassesResolver.class);
            ClassesRegistry classRegistry = serviceLocator.getService(ClassesRegistry.class);
            // Entity classes are registered before process runs, so the generation steps below
            // work against a filled registry.
            classRegistry.setClasses(classesResolver.getEntityClasses());
            // process runs under this locator, and writeFile relies on that when it calls
            // RestoServiceLocator.get for DataReplicator.
            RestoServiceLocator.runWithLocator(serviceLocator,
                    () -> {
                        try {
                            process(buildVersion, !build.isEmpty(), forceOverride);
                        } catch (IOException e) {
                            // The Runnable cannot throw a checked IOException, so it is rethrown
                            // as a RestoException and ends the run.
                            throw RestoException.rethrow(e);
                        }
                    }
            );
        }
    }

    private static void process(@NotNull Version buildVersion, boolean isBuildSpecified, boolean isForceOverride) throws IOException {
        final List<Path> files = ChangeIdService.listVersionFiles();
        final String protocolVersion = isBuildSpecified ? ProtocolVersion.buildNumber(buildVersion) : ProtocolVersion.majorMinor(buildVersion);
        // The path is relative to the working directory, so the tool must be started from the
        // directory that holds API/src; e.g. protocol version 7.4 gives
        // API/src/resto/api/v3/protocol/versions/7.4.xml.
        final String targetFileName = String.format("API/src%s%s.xml", "/resto/api/v3/protocol/versions/", protocolVersion);
        if (!isForceOverride) {
            // Only file names are compared: the run stops if the target path ends with the file
            // name of any listed version file, such as an existing 7.4.xml for the example above.
            if (files.stream().anyMatch(path -> targetFileName.endsWith(path.getFileName().toString()))) {
                throw RestoException.format("APIv3 version description file for protocol version '%s' already exists.%nFile: %s%nTo rewrite the file run the tool with '-f' option.%n",
                        protocolVersion, targetFileName);
            }
        }
        LOG.info.format("Generating APIv3 version description file for protocol version '%s'.%nFile: %s ...", protocolVersion, targetFileName);
        // FileWriter creates the file or truncates an existing one, so with -f the old description
        // is replaced entirely.
        try (PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(targetFileName)))) {
            writeFile(protocolVersion, writer);
        }
        LOG.info.format("APIv3 version description file for protocol version '%s' successfully generated.%nFile: %s", protocolVersion, targetFileName);
    }

    /**
     * Output order is fixed: the protocol-version String bean, then the protocol-changes set with
     * adapter ids before processor ids, each batch in its own region comments, then the
     * protocol-data-classes set.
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
        // Looked up through the locator that main made active, after the class registry was
        // filled.
        DataReplicator dataReplicator = RestoServiceLocator.get(DataReplicator.class);
        writeBatchOfChanges(dataReplicator::getCurrentModelAdaptersChangeIds, "Model adapters' change Ids", writer);
        writeBatchOfChanges(dataReplicator::getCurrentModelProcessorsChangeIds, "Model replication processors' change Ids", writer);
        writer.println("    </util:set>");
        writer.println("    <util:set id=\"protocol-data-classes\" value-type=\"java.lang.String\">");
        // Franchise replication classes and non-convertible data classes are left out; the TreeSet
        // sorts the simple names and merges classes that share a simple name into one entry.
        Set<String> entityClassNames = ClassModelClasses.configure().ignoreFranchiseReplicationClasses(true).ignoreNotConvertibleDataClasses(true)
                .get().stream().map(Class::getSimpleName).collect(Collectors.toCollection(TreeSet::new));
        entityClassNames.forEach(it -> writer.printf("        <value>%s</value>%n", it));
        writer.println("    </util:set>");
        writer.println("</beans>");
        // The try-with-resources in process closes the writer again; a second close of a
        // PrintWriter has no effect.
        writer.close();
    }

    /**
     * Copies the supplier's ids into a TreeSet so they are written in natural string order and the
     * file is the same on every run; an empty set still writes the opening and closing region
     * comments.
     */
    private static void writeBatchOfChanges(@NotNull Supplier<Set<String>> serverChangesSupplier, @NotNull String region, @NotNull PrintWriter writer) {
        Set<String> serverChangeSet = new TreeSet<>(serverChangesSupplier.get());
        writer.printf("        <!--region %s-->%n", region);
        for (String changeId : serverChangeSet) {
            writer.printf("        <value>%s</value>%n", changeId);
        }
        writer.printf("        <!--endregion %s-->%n", region);
    }
}
