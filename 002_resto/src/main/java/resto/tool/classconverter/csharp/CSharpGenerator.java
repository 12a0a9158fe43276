/*
 * Writes the C# output for a set of entity classes and service callers as three UTF-8 files in the
 * configured output directory. Entities go to one file in the Resto.Data namespace, services to a
 * second file in the same namespace, and the same services again to a third file in Resto.Data.V3.
 * For each file a writer is opened, handed to a converter that fills it, and closed in a finally
 * block, with I/O failures rethrown as RestoException. The errorsHolder inherited from
 * BaseCodeGenerator is passed to every converter.
 */
package resto.tool.classconverter.csharp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.rpc.ServiceCaller;
import resto.tool.classconverter.BaseCodeGenerator;
import resto.tool.classconverter.ConverterConfig;
import resto.tool.classconverter.csharp.entities.CSharpEntitiesConverter;
import resto.tool.classconverter.csharp.servicies.CSharpServicesConverter;

public class CSharpGenerator extends BaseCodeGenerator {

    private static final String ENCODING_UTF_8 = "UTF-8";

    private static final String RESTO_ENTITIES_CS = "RestoEntities.cs";

    private static final String RESTO_SERVICES_CS = "RestoServices.cs";

    private static final String RESTO_SERVICES_V3_CS = "RestoServicesV3.cs";

    private static final String RESTO_DATA_NAMESPACE = "Resto.Data";

    private static final String RESTO_DATA_V3_NAMESPACE = "Resto.Data.V3";

    @NotNull
    private final ConverterConfig config;

    public CSharpGenerator(@NotNull ConverterConfig config) {
        this.config = config;
    }

    @Override
    protected void convertImpl(@NotNull Collection<Class<?>> classes, @NotNull Collection<ServiceCaller<?>> services) {
        // The order is fixed: entities first, then both service files; an exception in one step
        // stops the later ones and leaves the earlier files already written.
        convertClasses(classes);
        convertServices(services);
        convertServicesApiV3(services);
    }

    public void convertClasses(@NotNull Collection<Class<?>> classes) {
        // Open C# entities file for write
        PrintWriter csPrintWriter = null;
        try {
            final File file = new File(config.getOutputDirectory(), RESTO_ENTITIES_CS);
            // The charset is given explicitly, so the output does not depend on the platform
            // default encoding, which matters for the non-ASCII header comments.
            csPrintWriter = new PrintWriter(
                    new OutputStreamWriter(
                            new FileOutputStream(file),
                            Charset.forName(ENCODING_UTF_8)));
            final CSharpEntitiesConverter csharpConverter = new CSharpEntitiesConverter(classes, RESTO_DATA_NAMESPACE,
                    config, csPrintWriter, errorsHolder);
            csharpConverter.convert();
        } catch (IOException e) {
            // Only opening the file lands here in practice, since PrintWriter records write errors
            // instead of throwing them.
            throw RestoException.rethrow(e);
        } finally {
            // Closing also flushes buffered output; the null check covers the case where opening
            // the file failed.
            if (csPrintWriter != null) {
                csPrintWriter.close();
            }
        }
    }

    private void convertServices(@NotNull Collection<ServiceCaller<?>> services) {
        // Classic services are named by the caller's declared service name.
        convertServicesImpl(services, ServiceCaller::getServiceName, RESTO_DATA_NAMESPACE, RESTO_SERVICES_CS);
    }

    private void convertServicesApiV3(@NotNull Collection<ServiceCaller<?>> services) {
        // V3 services are named after the simple name of the service's Java class instead, and go
        // into a separate namespace and file.
        convertServicesImpl(services, serviceCaller -> serviceCaller.getServiceClass().getSimpleName(),
                RESTO_DATA_V3_NAMESPACE, RESTO_SERVICES_V3_CS);
    }

    /**
     * Serves both service outputs, which differ only in naming function, namespace and file name;
     * each call builds a fresh converter over the same service collection.
     */
    private void convertServicesImpl(@NotNull Collection<ServiceCaller<?>> services,
                                     @NotNull Function<ServiceCaller<?>, String> serviceNameFunction,
                                     @NotNull String namespace, @NotNull String fileName) {
        // Open C# services file for write
        PrintWriter csServicePrintWriter = null;
        try {
            final File file = new File(config.getOutputDirectory(), fileName);
            csServicePrintWriter = new PrintWriter(
                    new OutputStreamWriter(
                            new FileOutputStream(file),
                            Charset.forName(ENCODING_UTF_8)));
            new CSharpServicesConverter(services, serviceNameFunction, namespace, config, csServicePrintWriter,
                    errorsHolder).convert();
        } catch (IOException e) {
            throw RestoException.rethrow(e);
        } finally {
            if (csServicePrintWriter != null) {
                csServicePrintWriter.close();
            }
        }
    }

}
