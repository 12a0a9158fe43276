package resto.tool.classconverter.csharp.servicies;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Paths;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.junit.Test;

import resto.TestServer;
import resto.caller.Arg;
import resto.caller.Op;
import resto.rpc.RemoteService;
import resto.rpc.ServiceCaller;
import resto.tool.classconverter.ConverterConfig;
import resto.tool.classconverter.ErrorsHolder;
import resto.tool.classconverter.csharp.CSharpJavadocConverter;
import resto.tool.classconverter.javasource.JavaSourceParser;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The C# services converter run as the class converter runs it: the client factory, interface and
 * class of a remote service of this file, with argument names and nullability read from its source.
 */
public class CSharpServicesConverterTest {

    /**
     * The name "menu" is what the client sends to the server, while the C# types are named after
     * the Java class.
     */
    @RemoteService(name = "menu")
    public static class MenuService {
        /**
         * Price of a {@code dish}.
         *
         * @param size portion, null for the usual one
         */
        @Op
        public static int getPrice(@Arg("dish") @NotNull String dish, @Arg(value = "size") @Nullable String size) {
            // Only the signature and Javadoc are converted; the body is never run.
            return 0;
        }
    }

    /**
     * Output line separators are turned into "\n" so the joined lines match on every platform.
     */
    private static void assertContains(String text, String... lines) {
        String expected = String.join("\n", lines);
        assertTrue(text, text.replace(System.lineSeparator(), "\n").contains(expected));
    }

    /** The C# of MenuService, converted with the module code given. */
    private static String convert(String moduleCode) {
        // Every class resolves to this file, where the service and its Javadoc are.
        JavaSourceParser parser = new JavaSourceParser(
                c -> Paths.get("002_resto/src/test/java", CSharpServicesConverterTest.class.getName().replace('.', '/') + ".java"),
                new CSharpJavadocConverter());
        // The module code is the only setting that differs between the two tests.
        ConverterConfig config = new ConverterConfig(new File("target"), moduleCode, Collections::emptySet, parser);
        StringWriter out = new StringWriter();
        ErrorsHolder errors = new ErrorsHolder();
        // The service caller is made as the tool makes it, with the method caller factory of the server.
        try (PrintWriter pw = new PrintWriter(out)) {
            new TestServer().run(() ->
                    new CSharpServicesConverter(Collections.singletonList(ServiceCaller.of(MenuService.class)),
                            ServiceCaller::getServiceName, "Resto.Data", config, pw, errors).convert());
        }
        assertFalse(errors.hasErrors());
        return out.toString();
    }

    @Test
    public void serviceBecomesAnInterfaceAndAClassCallingTheServer() {
        String cs = convert("");
        // The expected property line keeps the trailing space that the converter writes after it.
        assertContains(cs,
                "    public interface IServiceClientFactory",
                "    {",
                "        IMenuService MenuService { get; } ");
        // @NotNull and @Nullable become [NotNull] and [CanBeNull], {@code} becomes a c tag, and
        // the @param becomes a param tag.
        assertContains(cs,
                "    public interface IMenuService",
                "    {",
                "        #region Synchronous versions",
                "        /// <summary>",
                "        /// Price of a <c>dish</c>.",
                "        /// </summary>",
                "        /// <param name=\"size\">portion, null for the usual one</param>",
                "        IServiceMethodCall<int> GetPrice([NotNull] string dish, [CanBeNull] string size);",
                "        #endregion");
        // Each argument is registered by its @Arg name, in declaration order, on a caller built
        // from the service name and the Java method name.
        assertContains(cs,
                "    internal class MenuService : IMenuService",
                "    {",
                "        private readonly RemoteMethodCaller getPriceCaller;",
                "",
                "        internal MenuService()",
                "        {",
                "",
                "            getPriceCaller = new RemoteMethodCaller(\"menu\", \"getPrice\");",
                "            getPriceCaller.AddArg(\"dish\", typeof(string));",
                "            getPriceCaller.AddArg(\"size\", typeof(string));",
                "        }");
        // The asynchronous version adds the async state and an optional timeout, and passes the
        // arguments in declaration order.
        assertContains(cs,
                "        public Task<int> GetPrice([NotNull] string dish, [CanBeNull] string size, [CanBeNull] object asyncState, TimeSpan? requestTimeout = null)",
                "        {",
                "            return getPriceCaller.Call<int>(new object[] { dish, size }, asyncState, requestTimeout);",
                "        }");
    }

    /** With a module code the factory's instance field has the module's interface type, as its getter returns. */
    @Test
    public void factoryOfAModuleHoldsTheModuleInterface() {
        // With module code "Menu" the factory interface is IMenuServiceClientFactory rather than
        // IServiceClientFactory.
        assertContains(convert("Menu"),
                "#if NETSTANDARD2_0",
                "        public static IMenuServiceClientFactory InstanceInternal;",
                "#endif",
                "        private static IMenuServiceClientFactory Instance");
    }
}
