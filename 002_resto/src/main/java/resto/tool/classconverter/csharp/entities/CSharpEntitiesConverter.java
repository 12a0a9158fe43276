/*
 * Generates one C# source file for the data entities. convert() writes the using directives, a
 * VersionInfo class with version constants and protocol change lists, a converted class for each
 * convertible data class, and an EntitiesRegistry class, all between the base class's header and
 * footer. Everything goes through the shared PrintWriter, so the order of calls is the order of
 * sections in the output. A failure on one data class is recorded in the errors holder and does
 * not stop the others. Each protocol list is the server's current set minus the set recorded for
 * the chosen protocol version.
 */
package resto.tool.classconverter.csharp.entities;

import com.google.common.collect.Sets;

import java.io.PrintWriter;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashSet;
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

public class CSharpEntitiesConverter extends CSharpBaseConverter {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Iterated twice, once by convertDataClasses and once by writeEntitiesRegistry; entries that
     * fail isConvertibleDataClass are skipped both times.
     */
    @NotNull
    private final Collection<Class<?>> classes;

    public CSharpEntitiesConverter(@NotNull final Collection<Class<?>> classes,
                                   @NotNull final String namespace,
                                   @NotNull final ConverterConfig config,
                                   @NotNull final PrintWriter pw,
                                   @NotNull final ErrorsHolder errorsHolder) {
        super(namespace, config, pw, errorsHolder);
        this.classes = classes;
    }


    @Override
    public void convert() {
        // The order here fixes the section order; the registry follows the converted classes, and
        // the header and footer bracket everything else.
        writeCSharpUsing();
        writeCSharpHeader();
        writeCSharpVersion();
        convertDataClasses();
        writeEntitiesRegistry();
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
     * Writes the VersionInfo partial class, whose name goes through withModuleCode. The two string
     * arrays hold server-side changes and data class names that the chosen protocol version does
     * not list.
     */
    private void writeCSharpVersion() {
        final Version version = Version.getCurrentVersion();
        final String versionProtocol = getProtocolVersion();
        final Set<String> versionChanges = getProtocolChanges(versionProtocol);
        final Set<String> versionDataClasses = getProtocolDataClasses(versionProtocol);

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
        pw.println("\t\t" + CSharpAccessModifier.Mod.PUBLIC + " static readonly string PROTOCOL_VERSION = \"" + versionProtocol + "\";");

        writeChanges("PROTOCOL_CHANGES", versionChanges);
        writeChanges("PROTOCOL_DATA_CLASSES", versionDataClasses);

        pw.println("\t}");
        pw.println();
    }

    /**
     * Writes a C# string array constant, with a comma after every element but the last. For
     * example, {"A","B"} gives "A", then "B" on the next line and a closing "};", while an empty
     * set gives "{ };". Element order follows the set's own iteration order.
     */
    private void writeChanges(@NotNull final String constantName, @NotNull final Set<String> changes) {
        if (changes.isEmpty()) {
            pw.println("\t\t" + CSharpAccessModifier.Mod.PUBLIC + " static readonly string[] " + constantName + " = { };");
        } else {
            pw.println("\t\t" + CSharpAccessModifier.Mod.PUBLIC + " static readonly string[] " + constantName + " =");
            pw.println("\t\t{");
            boolean first = true;
            for (final String change : changes) {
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
     * Uses the full build-number form of the protocol version when ChangeIdService supports it,
     * and otherwise falls back to major.minor. The result also selects the version description
     * consulted in getChangesImpl.
     */
    @NotNull
    private static String getProtocolVersion() {
        final Version serverVersion = Version.getCurrentVersion();
        final String revisionVersion = ProtocolVersion.buildNumber(serverVersion);
        final String majorMinor = ProtocolVersion.majorMinor(serverVersion);
        final String versionProtocol = 
                ChangeIdService.isVersionSupported(revisionVersion) ? revisionVersion : majorMinor;
        return versionProtocol;
    }
    
    @NotNull
    private static Set<String> getProtocolChanges(@NotNull final String versionProtocol) {
        // The replicator's change set is copied into a new TreeSet, so removeAll in getChangesImpl
        // changes only the copy and the output comes out sorted.
        return getChangesImpl(versionProtocol, 
                () -> new TreeSet<>(RestoServiceLocator.get(DataReplicator.class).getCurrentModelChangeSet()), 
                ChangeIdService::getChangeSetForVersion);
    }
    
    @NotNull
    private Set<String> getProtocolDataClasses(@NotNull final String versionProtocol) {
        // Collects the sorted simple names of model classes, excluding franchise replication
        // classes and non-convertible data classes.
        return getChangesImpl(versionProtocol, 
                () -> ClassModelClasses.configure()
                            .ignoreFranchiseReplicationClasses(true)
                            .ignoreNotConvertibleDataClasses(true)
                            .get()
                            .stream()
                            .map(Class::getSimpleName)
                            .collect(Collectors.toCollection(TreeSet::new)),
                ChangeIdService::getDataClassesForVersion);
    }
    
    /**
     * Returns the supplier's set minus the set recorded for versionProtocol. For example, a server
     * set {A,B,C} and a version set {A,C} yield {B}. removeAll mutates the supplied set, so each
     * supplier must return a fresh mutable set. versionFile is used only in the error message.
     */
    @NotNull
    private static Set<String> getChangesImpl(@NotNull final String versionProtocol, 
                                              @NotNull final Supplier<Set<String>> serverChangesSupplier,
                                              @NotNull final Function<String, Set<String>> versionChangesSupplier) {
        final Set<String> serverChanges = serverChangesSupplier.get();
        final String versionFile = String.format("%s%s.xml", "/resto/api/v3/protocol/versions/", versionProtocol);
        final Version serverVersion = Version.getCurrentVersion();
        final Set<String> versionChanges = versionChangesSupplier.apply(versionProtocol);
        // A null version set means no description exists for this protocol version.
        if (versionChanges == null) {
            final String errorMessage = String.format(
                "APIv3 version description file for protocol version '%s' not found.%n" +
                "Server version: '%s', expected file in API.jar: %s%n" +
                "To generate the file:%n" +
                    "1. Ensure field resto.todo.Version#LOCAL_VERSION_LONG set to %d.%d.0.0.%%tQ%n" +
                    "2. Run ApiV3VersionFileGenerator tool%n" +
                    "3. Commit the generated file",
                    versionProtocol, serverVersion, versionFile, 
                    serverVersion.getMajor(), serverVersion.getMinor());
            // A build number of 0 makes this a hard failure. Any other build logs the error and
            // emits a single marker entry in place of the real list.
            if (serverVersion.getBuild() == 0) {
                throw RestoException.format(errorMessage);
            }
            LOG.error.format(errorMessage);
            return Sets.newHashSet("$_API_V3_PROTOCOL_CORRUPTED_$");
        }
        serverChanges.removeAll(versionChanges);
        return serverChanges;
    }

    /**
     * Each class is converted inside its own try block, so an exception skips only that class and
     * is recorded with its name.
     */
    private void convertDataClasses() {
        for (final Class<?> cls : classes) {
            try {
                if (isConvertibleDataClass(cls)) {
                    CSharpEntityConverterFactory.createEntityConverter(cls, pw, errorsHolder, config).convertDataClass();
                    // Blank line between generated classes.
                    pw.println();
                }
            } catch (Exception e) {
                errorsHolder.appendError(String.format("Cannot convert data class %s", cls.getName()), e);
            }
        }
    }

    /**
     * Registers the canonical basic types first, passing both their C# declaration and their Java
     * class name, then every convertible data class by C# type only.
     */
    private void writeEntitiesRegistry() {
        pw.println("    " + CSharpAccessModifier.Mod.PUBLIC + " class " + withModuleCode("EntitiesRegistry") + " : EntitiesRegistryBase");
        pw.println("    {");
        pw.println("        " + CSharpAccessModifier.Mod.PUBLIC + " static void RegisterClasses()");
        pw.println("        {");
        for (final Class<?> cls : CSharpTypeConverter.getCanonicalBasicTypes()) {
            final StringBuilder typeName = new StringBuilder(CSharpTypeConverter.getCSharpTypeDeclaration(cls));
            final String className = cls.getName();
            // A generic basic type needs open brackets such as "<>" for typeof to accept it
            // without type arguments.
            typeName.append(getBracketsForTypeParameters(cls));
            pw.printf("            AddType(typeof(%s), \"%s\");", typeName, className);
            pw.println();
        }
        for (final Class<?> cls : classes) {
            if (isConvertibleDataClass(cls)) {
                if (cls.isAnnotationPresent(ConverterGenerics.class)) {
                    // abstract generic classes are not registered
                    if (Modifier.isAbstract(cls.getModifiers())) {
                        continue;
                    }
                }
                // Only classes annotated with ConverterGenerics get open-generic brackets; any
                // other class is written with just the name from convertToCSharp.
                final StringBuilder typeName = new StringBuilder(CSharpTypeConverter.convertToCSharp(cls, false).getSecondStrict());
                if (cls.isAnnotationPresent(ConverterGenerics.class)) {
                    typeName.append(getBracketsForTypeParameters(cls));
                }
                pw.printf("            AddType(typeof(%s));", typeName);
                pw.println();
            }
        }
        pw.println("        }");
        pw.println("    }");
    }

    /**
     * Builds an open-generic suffix from the number of type parameters. For example, two
     * parameters give "<,>", one gives "<>" and none gives "".
     */
    @NotNull
    private static String getBracketsForTypeParameters(@NotNull final Class<?> cls) {
        StringBuilder sb = new StringBuilder();
        final int argsNum;
        // Class is registered without generic arguments
        if (cls == Class.class) {
            argsNum = 0;
        } else {
            // Class itself declares one type parameter, which is why it needs the special case
            // above.
            argsNum = cls.getTypeParameters().length;
        }
        if (argsNum > 0) {
            sb.append('<');
            // Starting at 1 emits argsNum minus one commas, one between each pair of parameter
            // slots.
            for (int i = 1; i < argsNum; i++) {
                sb.append(',');
            }
            sb.append('>');
        }
        return sb.toString();
    }

    /**
     * Basic types are excluded because writeEntitiesRegistry registers them separately from
     * getCanonicalBasicTypes. This also keeps them out of the per-class conversion.
     */
    public static boolean isConvertibleDataClass(@NotNull final Class<?> candidateClass) {
        return TypesUtil.isConvertibleDataClass(candidateClass) && !CSharpTypeConverter.isBasicType(candidateClass);
    }
}
