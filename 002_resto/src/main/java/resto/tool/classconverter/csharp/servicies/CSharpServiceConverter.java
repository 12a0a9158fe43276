/*
 * Writes the C# client code for one RPC service to a shared PrintWriter: an interface
 * I<SimpleName> and an internal class that implements it by forwarding calls to per-method
 * RemoteMethodCaller fields. Each method appears in three forms: a synchronous call object, a
 * callback version and a Task version. Signatures combine the reflected Java Method (types) with
 * its parsed source parameters, whose @Arg annotations give argument names and whose
 * @NotNull/@Nullable become [NotNull]/[CanBeNull]. Failures in the constructor section are
 * recorded in the ErrorsHolder, while failures in any method region are wrapped and thrown.
 */
package resto.tool.classconverter.csharp.servicies;

import com.github.javaparser.ast.NodeList;
import com.github.javaparser.ast.body.Parameter;
import com.github.javaparser.ast.expr.AnnotationExpr;
import com.github.javaparser.ast.expr.MemberValuePair;

import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.Optional;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.caller.Arg;
import resto.rpc.ServiceCaller;
import resto.rpc.ServiceMethodCaller;
import resto.tool.classconverter.ConverterConfig;
import resto.tool.classconverter.ErrorsHolder;
import resto.tool.classconverter.csharp.CSharpAccessModifier.Mod;
import resto.tool.classconverter.csharp.CSharpTypeConverter;
import resto.tool.classconverter.javasource.JavaSourceParser;
import resto.utils.log4j.RestoLogger;

public class CSharpServiceConverter {
    private static final RestoLogger LOG = RestoLogger.getLogger();
    /**
     * Literal pattern used to strip every double quote from annotation source text, so
     * "\"orderId\"" becomes orderId.
     */
    private static final java.util.regex.Pattern DOUBLE_QUOTATIONS_PATTERN = java.util.regex.Pattern.compile("\"", java.util.regex.Pattern.LITERAL);

    @NotNull private final ServiceCaller<?> service;
    @NotNull private final ConverterConfig config;
    @NotNull private final PrintWriter pw;
    @NotNull private final ErrorsHolder errorsHolder;
    /**
     * Gives the remote service name that is written as the first RemoteMethodCaller constructor
     * argument in the generated constructor.
     */
    @NotNull private final Function<ServiceCaller<?>, String> serviceNameFunction;

    public CSharpServiceConverter(
            @NotNull ServiceCaller<?> service,
            @NotNull Function<ServiceCaller<?>, String> serviceNameFunction,
            @NotNull ConverterConfig config,
            @NotNull PrintWriter pw,
            @NotNull ErrorsHolder errorsHolder) {

        this.service = service;
        this.serviceNameFunction = serviceNameFunction;
        this.config = config;
        this.pw = pw;
        this.errorsHolder = errorsHolder;
    }

    /**
     * The interface gets three regions. The first holds IServiceMethodCall methods preceded by
     * source javadoc, the second callback methods and the third Task methods. All declarations end
     * with ';' because isInterface is true. The first failing method aborts the whole interface
     * with a RestoException.
     */
    public void writeServiceInterface() {
        LOG.info.format("Writing service interface for %s (%s)", service.getServiceClass().getName(), service.getServiceName());
        pw.printf("    " + Mod.PUBLIC + " interface I%s", service.getServiceClass().getSimpleName());
        pw.println();
        pw.println("    {");


        pw.println("        #region Synchronous versions");
        writeServiceMethodsCall(true, false, true);
        pw.println("        #endregion");
        pw.println();

        pw.println("        #region asynchronous version");
        for (ServiceMethodCaller method : service.getMethods()) {
            try {
                // With isInterface true, writeMethod prints the closing semicolon itself, so the
                // returned argument names are not needed here.
                writeMethod(method.getMethod(), true);
            } catch (Exception e) {
                throw RestoException.wrap(e).format("Cannot convert service method %s", method.getName());
            }
        }
        pw.println("        #endregion");

        pw.println("        #region task version");
        // Task declarations are written without javadoc because the third flag is false.
        writeServiceMethodsCall(true, true, false);
        pw.println("        #endregion");
        pw.println("    }");
    }

    /**
     * The class declares one readonly <name>Caller field per method and initialises those fields
     * in the constructor. The method bodies written below call the fields by the same <name>Caller
     * pattern, so field names and body references must stay in step.
     */
    public void writeServiceClass() {
        Class<?> cls = service.getServiceClass();
        LOG.info.format("Writing service class %s (%s)", cls.getName(), service.getServiceName());
        pw.printf("    " + Mod.INTERNAL + " class %s : I%s", cls.getSimpleName(), cls.getSimpleName());
        pw.println();
        pw.println("    {");

        for (String methodName : service.getMethodNames()) {
            pw.printf("        %s readonly RemoteMethodCaller %sCaller;", Mod.PRIVATE, methodName);
            pw.println();
        }
        pw.println();

        pw.printf("        " + Mod.INTERNAL + " %s()", cls.getSimpleName());
        pw.println();
        pw.println("        {");

        for (ServiceMethodCaller method : service.getMethods()) {
            try {
                String[] argNames = method.getArgumentNames();

                pw.println();
                // For a method getOrder whose serviceNameFunction result is "orders", this emits
                // getOrderCaller = new RemoteMethodCaller("orders", "getOrder");
                pw.printf("            %sCaller = new RemoteMethodCaller(\"%s\", \"%s\");",
                        method.getName(), serviceNameFunction.apply(service), method.getName());
                pw.println();
                // Names come from the caller's getArgumentNames while types are looked up by the
                // same index i on the reflected method, so both must list parameters in the same
                // order.
                for (int i = 0; i < argNames.length; i++) {
                    pw.printf("            %sCaller.AddArg(\"%s\", typeof(%s));",
                            method.getName(), argNames[i], CSharpTypeConverter.convertArgumentType(method.getMethod(), i));
                    pw.println();
                }
            } catch (Exception e) {
                // Constructor failures are only recorded, and generation continues with the next
                // method, unlike the regions below which throw.
                errorsHolder.appendError(String.format("Cannot convert method %s.%s", cls.getSimpleName(), method.getName()), e);
            }
        }

        pw.println("        }");
        pw.println();

        pw.println("        #region Synchronous versions");
        writeServiceMethodsCall(false, false, false);
        pw.println("        #endregion");
        pw.println();

        pw.println("        #region asynchronous version");
        for (ServiceMethodCaller method : service.getMethods()) {
            try {
                // isInterface false leaves the signature without a semicolon, so the body can
                // follow directly.
                String[] argNames = writeMethod(method.getMethod(), false);

                pw.println();
                pw.println("        {");
                // Emits, for example, getOrderCaller.CallAsync(new object[] {id}, resultHandler,
                // errorHandler); reusing the names the signature just declared.
                pw.printf("            %sCaller.CallAsync(new object[] {", method.getName());
                writeArguments(argNames);
                pw.println("}, resultHandler, errorHandler);");
                pw.println("        }");
                pw.println();
            } catch (Exception e) {
                throw RestoException.wrap(e).format("Cannot convert service method %s", method.getName());
            }
        }
        pw.println("        #endregion");

        pw.println();
        pw.println("        #region task versions");
        writeServiceMethodsCall(false, true, false);
        pw.println("        #endregion");
        pw.println("    }");
        pw.println();
    }

    /**
     * Throwable is caught, so even errors stop the loop at the first failing method and propagate
     * wrapped with that method's name.
     */
    private void writeServiceMethodsCall(boolean isInterface, boolean isTask, boolean withJavadoc) {
        for (ServiceMethodCaller method : service.getMethods()) {
            try {
                if(withJavadoc) {
                    generateMethodJavadoc(method.getMethod());
                }
                writeServiceMethodCall(method.getMethod(), isInterface, isTask);
            } catch (Throwable e) {
                throw RestoException.wrap(e).format("Cannot convert service method %s", method.getName());
            }
        }
    }

    /**
     * The 8-space indent matches member indentation inside the generated type; an empty result
     * means there is no javadoc and nothing is printed.
     */
    private void generateMethodJavadoc(@NotNull Method method) {
        JavaSourceParser javaSourceParser = config.getJavaSourceParser();
        javaSourceParser.setIndent("        ");
        String javadoc = javaSourceParser.getMethodJavadoc(method);
        if (!javadoc.isEmpty()) {
            pw.println(javadoc);
        }
    }

    private void writeServiceMethodCall(@NotNull Method method, boolean isInterface, boolean isTask) {
        String name = method.getName();
        String csMethodName = CSharpTypeConverter.convertToSharpMethodOrPropertyName(name);

        String returnTypeName = CSharpTypeConverter.convertReturnType(method);
        // A C# generic argument cannot be void, so a void Java method yields
        // IServiceMethodCall<object> or Task<object>.
        String returnTypeArgumentName = (method.getReturnType() == Void.TYPE) ? "object" : returnTypeName;
        String accessModifier = isInterface ? "" : Mod.PUBLIC + " ";

        pw.printf("        %s%s<%s> %s(", accessModifier, isTask ? "Task" : "IServiceMethodCall", returnTypeArgumentName, csMethodName);

        String[] argNames = writeServiceMethodArguments(method);

        if (isTask) {
            // The leading comma is printed only when there are earlier parameters. Task methods
            // take an extra asyncState and an optional timeout that defaults to null.
            pw.printf("%s[CanBeNull] object asyncState, TimeSpan? requestTimeout = null", argNames.length == 0 ? "" : ", ");
        }
        pw.print(")");

        if (isInterface) {
            pw.println(';');
        } else {
            pw.println();
            pw.println("        {");
            pw.print("            ");
            pw.printf("return ");
            // Task bodies call Call<T>(args, asyncState, requestTimeout), while synchronous bodies
            // call CreateCall<T>(args) and return the call object.
            pw.printf("%sCaller.%s<%s>(", method.getName(), isTask ? "Call" : "CreateCall", returnTypeArgumentName);
            pw.printf("new object[] { ");
            writeArguments(argNames);
            pw.print(" }");
            if (isTask) {
                pw.print(", asyncState, requestTimeout");
            }

            pw.println(");");
            pw.println("        }");
            pw.println();
        }
    }


    /**
     * Writes a void callback-style signature whose last two parameters are an AsyncErrorHandler
     * and a result handler. The handler is Action for void methods and Action<T> otherwise. The
     * argument names are returned so the class version can write its CallAsync body.
     */
    @NotNull
    private String[] writeMethod(@NotNull Method method, boolean isInterface) {
        String name = method.getName();
        String csMethodName = CSharpTypeConverter.convertToSharpMethodOrPropertyName(name);
        String csHandlerTypeName = method.getReturnType() == Void.TYPE
                ? "Action"
                : String.format("Action<%s>", CSharpTypeConverter.convertReturnType(method));
        String accessModifier = isInterface ? "" : Mod.PUBLIC + " ";

        pw.printf("        %svoid %s(", accessModifier, csMethodName);

        String[] argNames = writeServiceMethodArguments(method);

        if (argNames.length > 0) {
            pw.printf(", ");
        }

        pw.printf("AsyncErrorHandler errorHandler, %s resultHandler", csHandlerTypeName);
        pw.print(")");

        if (isInterface) {
            pw.println(";");
        }

        return argNames;
    }

    /**
     * The parameter count comes from the parsed source, but each type is taken by index from the
     * reflected method, so source and reflection must agree on order. A parameter carrying both
     * annotations gets both attributes.
     */
    private String[] writeServiceMethodArguments(@NotNull Method method) {
        JavaSourceParser javaSourceParser = config.getJavaSourceParser();
        NodeList<Parameter> methodParameters = javaSourceParser.getMethodParameters(method);
        String[] argNames = new String[methodParameters.size()];
        for (int i = 0; i < methodParameters.size(); i++) {
            if (i > 0) {
                pw.print(", ");
            }

            Parameter methodParameter = methodParameters.get(i);
            String argName = getArgumentName(method, methodParameter);
            argNames[i] = argName;

            boolean isNotNull = methodParameter.isAnnotationPresent(NotNull.class);
            boolean isNullable = methodParameter.isAnnotationPresent(Nullable.class);
            pw.printf("%s%s%s %s", isNotNull ? "[NotNull] " : "", isNullable ? "[CanBeNull] " : "",
                    CSharpTypeConverter.convertArgumentType(method, i), argName);
        }
        return argNames;
    }

    // Takes the value of the parameter's @Arg annotation from the parsed source, with the quotes stripped
    @NotNull
    private static String getArgumentName(Method method, Parameter methodParameter) {
        Optional<AnnotationExpr> argAnnotation = methodParameter.getAnnotationByClass(Arg.class);

        // A parameter without @Arg fails the whole method, because its generated name would be
        // unknown.
        if (!argAnnotation.isPresent()) {
            throw RestoException.format("Annotation @Arg not present for parameter '%s' of method %s", methodParameter, method);
        }

        String argName = null;

        // Handles both @Arg(value = "x"), by scanning the pairs for the value member, and
        // @Arg("x"); a marker @Arg or pairs without value leave argName null.
        if (argAnnotation.get().isNormalAnnotationExpr()) {
            NodeList<MemberValuePair> pairs = argAnnotation.get().asNormalAnnotationExpr().getPairs();
            for (MemberValuePair pair : pairs) {
                if ("value".equals(pair.getName().asString())) {
                    // toString gives the literal as written in source, quotes included, which the
                    // pattern removes.
                    argName = DOUBLE_QUOTATIONS_PATTERN.matcher(pair.getValue().toString()).replaceAll("");
                    break;
                }
            }
        } else if (argAnnotation.get().isSingleMemberAnnotationExpr()) {
            argName = DOUBLE_QUOTATIONS_PATTERN.matcher(argAnnotation.get().asSingleMemberAnnotationExpr().getMemberValue().toString()).replaceAll("");
        }

        if (argName == null) {
            throw RestoException.format("No 'value' specified for @Arg annotation of parameter '%s' of method %s", methodParameter, method);
        }
        return argName;
    }


    /**
     * Prints the names comma-separated with no trailing separator; an empty array prints nothing,
     * giving new object[] {  } in the synchronous body.
     */
    private void writeArguments(@NotNull String[] argNames) {
        for (int i = 0; i < argNames.length; i++) {
            String argName = argNames[i];
            if (i > 0) {
                pw.print(", ");
            }
            pw.printf("%s", argName);
        }
    }

    /**
     * Lets CSharpServicesConverter name the service class in its error messages.
     */
    @NotNull
    public Class<?> getServiceClass() {
        return service.getServiceClass();
    }
}
