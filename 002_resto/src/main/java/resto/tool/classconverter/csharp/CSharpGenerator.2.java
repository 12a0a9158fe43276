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

    /**
     * Кодировка по умолчанию.
     */
    private static final String ENCODING_UTF_8 = "UTF-8";

    private static final String RESTO_ENTITIES_CS = "RestoEntities.cs";
    private static final String RESTO_SERVICES_CS = "RestoServices.cs";
    private static final String RESTO_SERVICES_V3_CS = "RestoServicesV3.cs";

    private static final String RESTO_DATA_NAMESPACE = "Resto.Data";
    private static final String RESTO_DATA_V3_NAMESPACE = "Resto.Data.V3";


    @NotNull
    private final ConverterConfig config;

    public CSharpGenerator(@NotNull final ConverterConfig config) {
        this.config = config;
    }

    @Override
    protected void convertImpl(@NotNull final Collection<Class<?>> classes,
                               @NotNull final Collection<ServiceCaller<?>> services) {
        // Each step writes its own file into the output directory, so the order only affects which
        // file exists if a later step throws.
        convertClasses(classes);
        convertServices(services);
        // Reads the same service collection as convertServices but names services by their class's
        // simple name and writes to the V3 namespace and file.
        convertServicesApiV3(services);
    }

    public void convertClasses(@NotNull final Collection<Class<?>> classes) {
        PrintWriter pw = null;
        try {
            // Файл с классами-сущностями.
            File file = new File(config.getOutputDirectory(), RESTO_ENTITIES_CS);
            // UTF-8 is set explicitly so the Russian text in the generated header does not depend
            // on the platform default encoding.
            pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), Charset.forName(ENCODING_UTF_8)));
            new CSharpEntitiesConverter(classes, RESTO_DATA_NAMESPACE, config, pw, errorsHolder).convert();
        } catch (IOException e) {
            // IOException is rethrown unchecked, so a failed class file aborts convertImpl before
            // any service file is written.
            throw RestoException.rethrow(e);
        } finally {
            // Closing in finally flushes buffered output and releases the file even when
            // conversion throws; pw stays null if opening the file failed.
            if (pw != null) pw.close();
        }
    }
    /**
     * The service name comes from ServiceCaller.getServiceName, unlike the V3 variant, which uses
     * the service class's simple name.
     */
    private void convertServices(@NotNull final Collection<ServiceCaller<?>> services) {
        convertServicesImpl(services, ServiceCaller::getServiceName, RESTO_DATA_NAMESPACE, RESTO_SERVICES_CS);
    }

    private void convertServicesApiV3(@NotNull final Collection<ServiceCaller<?>> services) {
        convertServicesImpl(services, serviceCaller -> serviceCaller.getServiceClass().getSimpleName(),
                RESTO_DATA_V3_NAMESPACE, RESTO_SERVICES_V3_CS);
    }

    /**
     * Shared by both service outputs; an existing file with the same name is overwritten, and the
     * writer is closed whether or not conversion succeeds.
     */
    private void convertServicesImpl(final @NotNull Collection<ServiceCaller<?>> services,
                                     final @NotNull Function<ServiceCaller<?>, String> serviceNameFunction,
                                     final @NotNull String namespace,
                                     final @NotNull String fileName) {
        PrintWriter pw = null;
        try {
            File file = new File(config.getOutputDirectory(), fileName);
            pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), Charset.forName(ENCODING_UTF_8)));
            new CSharpServicesConverter(services, serviceNameFunction, namespace, config, pw, errorsHolder).convert();
        } catch (IOException e) {
            throw RestoException.rethrow(e);
        } finally {
            if (pw != null) pw.close();
        }
    }
}
