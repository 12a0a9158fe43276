package resto.tool.classconverter.csharp.entities;

import com.google.common.collect.Sets;

import java.io.PrintWriter;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.Version;
import resto.api.v3.protocol.ChangeIdService;
import resto.api.v3.protocol.ProtocolVersion;
import resto.core.RestoServiceLocator;
import resto.db.ConverterGenerics;
import resto.db.TypesUtil;
import resto.model.ClassModelClasses;
import resto.replication.DataReplicator;
import resto.tool.classconverter.ConverterConfig;
import resto.tool.classconverter.ErrorsHolder;
import resto.tool.classconverter.csharp.CSharpAccessModifier;
import resto.tool.classconverter.csharp.CSharpBaseConverter;
import resto.tool.classconverter.csharp.CSharpTypeConverter;
import resto.utils.log4j.RestoLogger;

/**
 * Writes one C# file for the given Java classes: usings, header, version constants, one C# type
 * per convertible data class, an entities registry, then the footer.
 */
public class CSharpEntitiesConverter extends CSharpBaseConverter {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    @NotNull
    private final Collection<Class<?>> classes;

    public CSharpEntitiesConverter(
        @NotNull Collection<Class<?>> classes,
        @NotNull final String namespace,
        @NotNull final ConverterConfig config,
        @NotNull final PrintWriter pw,
        @NotNull final ErrorsHolder errorsHolder
    ) {
        super(namespace, config, pw, errorsHolder);
        this.classes = classes;
    }

    /**
     * The order matches the layout of the C# file, because every step prints straight to the same
     * writer. The registry must come after the data classes, and the footer must come last.
     */
    @Override
    public void convert() {

        // Генерируем using-секцию
        writeCSharpUsing();

        // Генерируем заголовок модуля
        writeCSharpHeader();

        // Генерируем версию протокола
        writeCSharpVersion();

        // Генерируем data-классы
        convertDataClasses();

        // Генерируем реестр классов
        writeEntitiesRegistry();

        // Генерируем концовку файла
        writeCSharpFooter();
    }

    @Override
    protected void writeCSharpUsing() {
        pw.println("using System;");
        pw.println("using System.Collections.Generic;");
        pw.println("");
        pw.println("using Resto.Common.Localization;");
        pw.println("using Resto.Framework.Common;");
        pw.println("using Resto.Framework.Data;");
        pw.println("using Resto.Framework.Common.XmlSerialization;");
        pw.println("using Resto.Framework.Attributes.JetBrains;");
        pw.println("");
    }

    /**
     * Emits a partial VersionInfo class. Its constants hold the current server version and the
     * protocol version, plus two string arrays of server-side names that the protocol version does
     * not list.
     */
    private void writeCSharpVersion() {
        Version version = Version.getCurrentVersion();

        String protocolVersion = getProtocolVersion();

        Set<String> protocolChanges = getProtocolChanges(protocolVersion);

        Set<String> protocolDataClasses = getProtocolDataClasses(protocolVersion);

        pw.println("\t" + CSharpAccessModifier.Mod.PUBLIC + " partial class " + withModuleCode("VersionInfo"));
        pw.println("\t{");
        pw.println("\t\t" + CSharpAccessModifier.Mod.PUBLIC + " static readonly long MAJOR = " + version.getMajor() + ';');
        pw.println("\t\t" + CSharpAccessModifier.Mod.PUBLIC + " static readonly long MINOR = " + version.getMinor() + ';');
        pw.println("\t\t" + CSharpAccessModifier.Mod.PUBLIC + " static readonly long BUILD = " + version.getBuild() + ';');
        pw.println("\t\t" + CSharpAccessModifier.Mod.PUBLIC + " static readonly long REVISION = " + version.getRevision() + ';');
        pw.println("\t\t" + CSharpAccessModifier.Mod.PUBLIC + " static readonly long BUILD_DATE_MILLIS = " + version.getBuildTime().getMillis() + ';');
        pw.println("\t\t" + CSharpAccessModifier.Mod.PUBLIC + " static readonly string OFFICIAL_VERSION = \"" + version.getOfficialVersion() + "\";");
        pw.println("\t\t" + CSharpAccessModifier.Mod.PUBLIC + " static readonly string FULL_VERSION = \"" + version.getFullVersion() + "\";");
        pw.println("\t\t" + CSharpAccessModifier.Mod.PUBLIC + " static readonly string INTERNAL_VERSION = \"" + version.getInternalVersion() + "\";");
        pw.println("\t\t" + CSharpAccessModifier.Mod.PUBLIC + " static readonly string PROTOCOL_VERSION = \"" + protocolVersion + "\";");
        writeChanges("PROTOCOL_CHANGES", protocolChanges);
        writeChanges("PROTOCOL_DATA_CLASSES", protocolDataClasses);

        pw.println("\t}");
        pw.println();
    }

    /**
     * An empty set prints "= { };". Otherwise each name is quoted on its own line, with a comma
     * before every entry but the first, so the array never ends with a trailing comma.
     */
    private void writeChanges(@NotNull String constantName, @NotNull Set<String> changes) {
        if (changes.isEmpty()) {
            pw.println("\t\t" + CSharpAccessModifier.Mod.PUBLIC + " static readonly string[] " + constantName + " = { };");
        } else {
            pw.println("\t\t" + CSharpAccessModifier.Mod.PUBLIC + " static readonly string[] " + constantName + " =");
            pw.println("\t\t{");
            boolean first = true;
            for (String change : changes) {
                if (first) {
                    first = false;
                } else {
                    pw.println(",");
                }
                pw.printf("\t\t\t\"%s\"", change);
            }
            pw.println();
            pw.println("\t\t};");
        }
    }

    /**
     * Uses the full build number only when ChangeIdService supports it. Otherwise it falls back to
     * major.minor, so builds with no description file of their own share the one for their minor
     * version.
     */
    @NotNull
    private static String getProtocolVersion() {
        Version serverVersion = Version.getCurrentVersion();
        final String buildNumber = ProtocolVersion.buildNumber(serverVersion);
        final String majorMinor = ProtocolVersion.majorMinor(serverVersion);
        @NotNull String result = ChangeIdService.isVersionSupported(buildNumber) ? buildNumber : majorMinor;
        return result;
    }

    @NotNull
    private static Set<String> getProtocolChanges(@NotNull String protocolVersion) {
        // The supplier builds a fresh TreeSet. That matters because getChangesImpl removes
        // elements from it in place, and the TreeSet also keeps the emitted array sorted.
        @NotNull Set<String> result = getChangesImpl(
            protocolVersion,
            () -> new TreeSet<>(RestoServiceLocator.get(DataReplicator.class).getCurrentModelChangeSet()),
            ChangeIdService::getChangeSetForVersion
        );
        return result;
    }

    @NotNull
    private Set<String> getProtocolDataClasses(@NotNull String protocolVersion) {
        // Only simple names are kept, so two data classes that differ only by package collapse
        // into one entry.
        @NotNull Set<String> result = getChangesImpl(
            protocolVersion,
            () -> ClassModelClasses.configure().ignoreFranchiseReplicationClasses(true).ignoreNotConvertibleDataClasses(true).get().stream()
                .map(Class::getSimpleName).collect(Collectors.toCollection(TreeSet::new)),
            ChangeIdService::getDataClassesForVersion
        );
        return result;
    }

    /**
     * Returns the server-side names that the version description file does not contain. If there
     * is no description file, it either fails or returns a single marker entry, depending on the
     * build number.
     */
    @NotNull
    private static Set<String> getChangesImpl(
        @NotNull String protocolVersion,
        @NotNull Supplier<Set<String>> serverChangesSupplier,
        @NotNull Function<String, Set<String>> versionChangesSupplier
    ) {
        final Set<String> serverChanges = serverChangesSupplier.get();

        // This path is only used for the error message. The lookup itself is done by
        // versionChangesSupplier.
        final String expectedFileName = String.format("%s%s.xml", "/resto/api/v3/protocol/versions/", protocolVersion);
        final Version serverVersion = Version.getCurrentVersion();

        final Set<String> versionChanges = versionChangesSupplier.apply(protocolVersion);
        if (versionChanges == null) {
            final String errorMessage = String.format(
                "APIv3 version description file for protocol version '%s' not found.%n" +
                "Server version: '%s', expected file in API.jar: %s%n" +
                "To generate the file:%n" +
                "1. Ensure field resto.todo.Version#LOCAL_VERSION_LONG set to %d.%d.0.0.%%tQ%n" +
                "2. Run ApiV3VersionFileGenerator tool%n" +
                "3. Commit the generated file",
                protocolVersion,
                serverVersion,
                expectedFileName,
                serverVersion.getMajor(),
                serverVersion.getMinor()
            );

            // Build 0 marks a major or minor release, so a missing file is fatal there. Any other
            // build only logs the error.
            if (serverVersion.getBuild() == 0) {
                // major or minor version build - throw exception
                throw RestoException.format(errorMessage);
            }

            // non zero build: log the error and continue
            LOG.error.format(errorMessage);

            // The marker is written into the generated array in place of real names, so a missing
            // description file is visible in the C# output.
            return Sets.newHashSet("$_API_V3_PROTOCOL_CORRUPTED_$");
        }

        // Mutates the supplier's set. This is safe only because each supplier returns a new set on
        // every call.
        serverChanges.removeAll(versionChanges);

        return serverChanges;
    }

    /**
     * A class that fails to convert is recorded in errorsHolder and then skipped, so one bad class
     * does not stop the rest of the file. Its output may already be partly written.
     */
    private void convertDataClasses() {
        for (Class<?> cls : classes) {
            try {
                if (isConvertibleDataClass(cls)) {
                    CSharpEntityConverterFactory.createEntityConverter(cls, pw, errorsHolder, config).convertDataClass();
                    pw.println();
                }
            } catch (Exception e) {
                errorsHolder.appendError(String.format("Cannot convert data class %s", cls.getName()), e);
            }
        }
    }

    private void writeEntitiesRegistry() {
        pw.println("    " + CSharpAccessModifier.Mod.PUBLIC + " class " + withModuleCode("EntitiesRegistry") + " : EntitiesRegistryBase");
        pw.println("    {");
        pw.println("        " + CSharpAccessModifier.Mod.PUBLIC + " static void RegisterClasses()");
        pw.println("        {");

        // Basic types are registered with their Java name as an explicit second argument. Data
        // classes below are registered by type alone.
        for (Class<?> cls : CSharpTypeConverter.getCanonicalBasicTypes()) {
            StringBuilder typeName = new StringBuilder(CSharpTypeConverter.getCSharpTypeDeclaration(cls));
            String className = cls.getName();
            typeName.append(getBracketsForTypeParameters(cls));
            pw.printf("            AddType(typeof(%s), \"%s\");", typeName, className);
            pw.println();
        }

        for (Class<?> cls : classes) {
            if (!isConvertibleDataClass(cls)) {
                continue;
            }
            // Abstract generic classes get no registration. Non-abstract generic ones get
            // open-generic brackets.
            if (cls.isAnnotationPresent(ConverterGenerics.class) && Modifier.isAbstract(cls.getModifiers())) {
                // данный класс регистрации не требует
                continue;
            }
            StringBuilder typeName = new StringBuilder(
                CSharpTypeConverter.convertToCSharp(cls, false).getSecondStrict()
            );
            if (cls.isAnnotationPresent(ConverterGenerics.class)) {
                typeName.append(getBracketsForTypeParameters(cls));
            }
            pw.printf("            AddType(typeof(%s));", typeName);
            pw.println();
        }
        pw.println("        }");
        pw.println("    }");
    }

    /**
     * Builds C# open-generic syntax from the Java type-parameter count. For example, 0 parameters
     * give "", 1 gives "<>", and 3 give "<,,>".
     */
    @NotNull
    private static String getBracketsForTypeParameters(@NotNull Class<?> cls) {
        StringBuilder builder = new StringBuilder();
        // Class is special-cased to 0 even though Class<T> has one type parameter, so it is
        // written without brackets.
        int parametersNum = cls == Class.class ? 0 : cls.getTypeParameters().length;
        if (parametersNum > 0) {
            builder.append('<');
            for (int i = 1; i < parametersNum; i++) {
                builder.append(',');
            }
            builder.append('>');
        }
        return builder.toString();
    }

    /**
     * Basic types are excluded here because the registry already writes them from
     * getCanonicalBasicTypes. Including them would register them twice.
     */
    public static boolean isConvertibleDataClass(@NotNull Class<?> candidateClass) {
        return TypesUtil.isConvertibleDataClass(candidateClass) && !CSharpTypeConverter.isBasicType(candidateClass);
    }
}
