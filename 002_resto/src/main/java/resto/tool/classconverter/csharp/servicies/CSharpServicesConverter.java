/*
 * Writes one C# source file for a collection of services. It starts with using directives and a
 * header, then a client factory made of an interface, an internal implementation with one lazily
 * created instance per service, and a public static accessor. After that come each service's
 * interface and class, delegated to CSharpServiceConverter, and finally the footer. Every
 * per-service step catches its exception and records it in the ErrorsHolder, so one broken service
 * does not stop the others.
 */
package resto.tool.classconverter.csharp.servicies;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.springframework.util.StringUtils;

import resto.rpc.ServiceCaller;
import resto.tool.classconverter.ConverterConfig;
import resto.tool.classconverter.ErrorsHolder;
import resto.tool.classconverter.csharp.CSharpAccessModifier.Mod;
import resto.tool.classconverter.csharp.CSharpBaseConverter;
import resto.utils.log4j.RestoLogger;

public class CSharpServicesConverter extends CSharpBaseConverter {
    private final static RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Iterated separately by each factory section and again to build the per-service converters.
     */
    @NotNull private final Collection<ServiceCaller<?>> services;
    @NotNull private final Function<ServiceCaller<?>, String> serviceNameFunction;

    public CSharpServicesConverter(
            @NotNull Collection<ServiceCaller<?>> services,
            @NotNull Function<ServiceCaller<?>, String> serviceNameFunction,
            @NotNull String namespace,
            @NotNull ConverterConfig config,
            @NotNull PrintWriter pw,
            @NotNull ErrorsHolder errorsHolder) {

        super(namespace, config, pw, errorsHolder);

        this.services = services;
        this.serviceNameFunction = serviceNameFunction;
    }

    /**
     * The order decides the file layout: using directives first, then the header, the factory
     * types, the service types and the footer that ends the file.
     */
    @Override
    public void convert() {
        writeCSharpUsing();
        writeCSharpHeader();
        writeServiceFactory();

        convertServices();
        
        writeCSharpFooter();
    }

    @Override
    protected void writeCSharpUsing() {
        pw.println("using System;");
        pw.println("using System.Collections.Generic;");
        pw.println("");
        pw.println("using System.Threading.Tasks;");
        pw.println("using Resto.Framework.Common;");
        pw.println("using Resto.Framework.Common.DependencyInjection;");
        pw.println("using Resto.Framework.Data;");
        pw.println("using Resto.Framework.Attributes.JetBrains;");
        pw.println("");
    }

    /**
     * The static accessor's Instance property reads the InstanceInternal field when NETSTANDARD2_0
     * is defined, and otherwise resolves the factory interface from DiHelper.Container. The
     * per-service static getters forward to that Instance.
     */
    private void writeServiceFactory() {
        LOG.info("Creating service client factory");
        pw.println("    " + Mod.PUBLIC + " interface " + getInterfaceName("ServiceClientFactory"));
        pw.println("    {");
        writeServiceFactoryGetters();
        pw.println("    }");
        pw.println();

        pw.println("    " + Mod.INTERNAL + " class " + withModuleCode("ServiceClientFactoryInternal") + " : " + getInterfaceName("ServiceClientFactory"));
        pw.println("    {");
        writeServiceFactoriesImplFields();
        writeServiceFactoriesImplGetters();
        pw.println("    }");
        pw.println();

        pw.println("    " + Mod.PUBLIC + " static class " + withModuleCode("ServiceClientFactory"));
        pw.println("    {");
        pw.println("#if NETSTANDARD2_0");
        pw.println("        public static " + getInterfaceName("ServiceClientFactory") + " InstanceInternal;");
        pw.println("#endif");
        pw.println("        " + Mod.PRIVATE + " static " + getInterfaceName("ServiceClientFactory") + " Instance");
        pw.println("        {");
        pw.println("            get {");
        pw.println("#if NETSTANDARD2_0");
        pw.println("                 return InstanceInternal;");
        pw.println("#else");
        pw.println("                 return DiHelper.Container.Resolve<" + getInterfaceName("ServiceClientFactory") + ">();");
        pw.println("#endif");
        pw.println("            }");
        pw.println("        }");
        writeServiceFactoriesGettersImpl();
        pw.println("    }");
    }

    @NotNull
    private String getInterfaceName(@NotNull String defaultName) {
        // Prefixes 'I' to the module-qualified name; the char joins the String by concatenation,
        // not numeric addition.
        String interfaceName = 'I' + withModuleCode(defaultName);
        return interfaceName;
    }


    /**
     * Emits one read-only property per service, for example IOrderService OrderService { get; }.
     */
    private void writeServiceFactoryGetters() {
        for (ServiceCaller<?> service : services) {
            try {
                String name = service.getServiceClass().getSimpleName();
                pw.printf("        I%s %s { get; } ", name, name);
                pw.println();
            } catch (Exception e) {
                errorsHolder.appendError(String.format("Cannot add getter to service %s", service.getServiceClass().getName()), e);
            }
        }
    }

    /**
     * For OrderService this emits a Lazy<IOrderService> field named orderService that creates new
     * OrderService() on first access.
     */
    private void writeServiceFactoriesImplFields() {
        for (ServiceCaller<?> service : services) {
            try {
                String name = service.getServiceClass().getSimpleName();
                pw.printf("        %s readonly Lazy<I%s> %s = new Lazy<I%s>(() => new %s());", Mod.PRIVATE, name, StringUtils.uncapitalize(name), name, name);
                pw.println();
            } catch (Exception e) {
                errorsHolder.appendError(String.format("Cannot add field for service %s", service.getServiceClass().getName()), e);
            }
        }
    }

    /**
     * The getter reads the field through the same uncapitalize rule used in
     * writeServiceFactoriesImplFields, so both must derive names identically.
     */
    private void writeServiceFactoriesImplGetters() {
        for (ServiceCaller<?> service : services) {
            try {
                String name = service.getServiceClass().getSimpleName();
                pw.printf("        %s I%s %s => %s.Value;", Mod.PUBLIC, name, name, StringUtils.uncapitalize(name));
                pw.println();
            } catch (Exception e) {
                errorsHolder.appendError(String.format("Cannot add getter to service %s", service.getServiceClass().getName()), e);
            }
        }
    }

    /**
     * Static properties such as OrderService { get { return Instance.OrderService; } } let callers
     * reach a service without holding the factory.
     */
    private void writeServiceFactoriesGettersImpl() {
        for (ServiceCaller<?> service : services) {
            try {
                String name = service.getServiceClass().getSimpleName();
                pw.printf("        %s static I%s %s ", Mod.PUBLIC, name, name);
                pw.println();
                pw.println("        {");
                pw.printf("            get { return Instance.%s; } ", name);
                pw.println();
                pw.println("        }");
            } catch (Exception e) {
                errorsHolder.appendError(String.format("Cannot add getter to service %s", service.getServiceClass().getName()), e);
            }
        }
    }

    /**
     * All converters are built first and the list is passed twice, so every service interface is
     * written before any service class.
     */
    private void convertServices() {
        Iterable<CSharpServiceConverter> serviceGenerators = services.stream()
                .map(service -> new CSharpServiceConverter(service, serviceNameFunction, config, pw, errorsHolder))
                .collect(Collectors.toList());

        convertServices(serviceGenerators, CSharpServiceConverter::writeServiceInterface);
        convertServices(serviceGenerators, CSharpServiceConverter::writeServiceClass);
    }

    /**
     * Exceptions thrown by a converter, such as the wrapped RestoException from a failing method,
     * are recorded here with the service class name, and the loop moves on.
     */
    private void convertServices(@NotNull Iterable<CSharpServiceConverter> serviceGenerators, @NotNull Consumer<CSharpServiceConverter> operation) {
        for (CSharpServiceConverter serviceGenerator : serviceGenerators) {
            try {
                operation.accept(serviceGenerator);
            } catch (Exception e) {
                errorsHolder.appendError(String.format("Cannot convert service class %s", serviceGenerator.getServiceClass().getName()), e);
            }
        }
    }
}
