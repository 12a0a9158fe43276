/*
 * Finds the source declaration matching a reflected class, enum, field, enum constant or method,
 * and returns its Javadoc as converted by the JavadocConverter. Each lookup first gets the
 * declaring class's compilation unit from getCompilationUnit, which asks the SourceProvider for a
 * path, parses it with JavaParser on first request and caches the tree. Declarations are matched
 * by simple name anywhere in that unit. Every lookup throws RestoException when it finds no match
 * or more than one. Method lookups share getMethodDeclaration, which also compares parameter
 * types, and setIndent is passed straight on to the converter.
 */
package resto.tool.classconverter.javasource;

import com.github.javaparser.StaticJavaParser;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.NodeList;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.EnumConstantDeclaration;
import com.github.javaparser.ast.body.EnumDeclaration;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.body.Parameter;
import com.github.javaparser.ast.nodeTypes.NodeWithSimpleName;
import com.github.javaparser.ast.type.ClassOrInterfaceType;
import com.github.javaparser.ast.type.PrimitiveType;
import com.github.javaparser.ast.type.Type;
import com.github.javaparser.javadoc.Javadoc;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;

public class JavaSourceParser {

    /**
     * Parsed sources keyed by the requested class, not by its file, so two nested classes of one
     * file each trigger their own parse.
     */
    @NotNull
    private final Map<Class<?>, CompilationUnit> compilationUnits;
    @NotNull
    private final SourceProvider sourceProvider;
    @NotNull
    private final JavadocConverter javadocConverter;

    public JavaSourceParser(@NotNull SourceProvider sourceProvider, @NotNull JavadocConverter javadocConverter) {
        compilationUnits = new HashMap<>();
        this.sourceProvider = sourceProvider;
        this.javadocConverter = javadocConverter;
    }

    @NotNull
    public String getClassJavadoc(@NotNull Class<?> cls) {
        // findAll walks the whole unit, nested types included, and compares only simple names, so
        // two types both named Item at different nesting levels in one file end in the duplicate
        // error.
        List<ClassOrInterfaceDeclaration> declarations = getCompilationUnit(cls).findAll(
                ClassOrInterfaceDeclaration.class,
                classOrInterfaceDeclaration -> cls.getSimpleName().equals(classOrInterfaceDeclaration.getNameAsString()));
        if (declarations.isEmpty()) {
            throw RestoException.format("No declaration found for class: %s", cls);
        }
        if (declarations.size() > 1) {
            throw RestoException.format("More than one declaration found for class: %s. Declarations: %s", cls, declarations);
        }
        // A missing Javadoc comment becomes null, and the converter decides what text that yields.
        Javadoc javadoc = declarations.get(0).getJavadoc().orElse(null);
        // No prefix and no member are passed, since this is type-level documentation.
        return javadocConverter.convertJavadoc(javadoc, null, cls, null);
    }

    @NotNull
    public String getEnumJavadoc(@NotNull Class<?> cls) {
        List<EnumDeclaration> declarations = getCompilationUnit(cls).findAll(
                EnumDeclaration.class,
                enumDeclaration -> cls.getSimpleName().equals(enumDeclaration.getNameAsString()));
        if (declarations.isEmpty()) {
            throw RestoException.format("No declaration found for enum: %s", cls);
        }
        if (declarations.size() > 1) {
            throw RestoException.format("More than one declaration found for enum: %s. Declarations: %s", cls, declarations);
        }
        Javadoc javadoc = declarations.get(0).getJavadoc().orElse(null);
        return javadocConverter.convertJavadoc(javadoc, null, cls, null);
    }

    @NotNull
    public String getFieldJavadoc(@NotNull Field field) {
        Class<?> cls = field.getDeclaringClass();
        // Fields are kept only when their enclosing named type has the class's simple name, which
        // keeps out same-named fields of other types in the file.
        List<FieldDeclaration> declarations = getCompilationUnit(cls).findAll(FieldDeclaration.class, fieldDeclaration -> {
            // A field found inside a parsed unit sits in a type body, so its parent is read
            // without a presence check.
            Node parentNode = fieldDeclaration.getParentNode().get();
            if (!(parentNode instanceof NodeWithSimpleName)) {
                return false;
            }
            if (!cls.getSimpleName().equals(((NodeWithSimpleName<?>) parentNode).getNameAsString())) {
                return false;
            }
            // Any variable of a declaration counts, so "int a, b;" declares both a and b.
            if (fieldDeclaration.getVariables().stream().noneMatch(variable -> field.getName().equals(variable.getNameAsString()))) {
                return false;
            }
            return true;
        });
        if (declarations.isEmpty()) {
            throw RestoException.format("No declaration found for field: %s#%s", cls, field.getName());
        }
        if (declarations.size() > 1) {
            throw RestoException.format("More than one declaration found for field: %s#%s. Declarations: %s", cls, field.getName(), declarations);
        }
        // The Javadoc belongs to the whole declaration, so for "int a, b;" fields a and b get the
        // same text.
        Javadoc javadoc = declarations.get(0).getJavadoc().orElse(null);
        return javadocConverter.convertJavadoc(javadoc, null, cls, field);
    }

    @NotNull
    public String getEnumConstantJavadoc(@NotNull Field field) {
        // Same lookup with no prefix handed to the converter.
        return getEnumConstantJavadoc(field, null);
    }

    @NotNull
    public String getEnumConstantJavadoc(@NotNull Field field, @Nullable String prefix) {
        Class<?> cls = field.getDeclaringClass();
        // Unlike fields, the parent must be an EnumDeclaration itself, so only constants written
        // directly in the enum body match.
        List<EnumConstantDeclaration> declarations = getCompilationUnit(cls).findAll(EnumConstantDeclaration.class, constantDeclaration -> {
            Node parentNode = constantDeclaration.getParentNode().get();
            if (!(parentNode instanceof EnumDeclaration)) {
                return false;
            }
            if (!cls.getSimpleName().equals(((EnumDeclaration) parentNode).getNameAsString())) {
                return false;
            }
            if (!field.getName().equals(constantDeclaration.getName().asString())) {
                return false;
            }
            return true;
        });
        if (declarations.isEmpty()) {
            throw RestoException.format("No declaration found for enum constant: %s#%s", cls, field.getName());
        }
        if (declarations.size() > 1) {
            throw RestoException.format("More than one declaration found for enum constant: %s#%s. Declarations: %s", cls, field.getName(), declarations);
        }
        Javadoc javadoc = declarations.get(0).getJavadoc().orElse(null);
        // This is the only path that passes a caller-supplied prefix to the converter.
        return javadocConverter.convertJavadoc(javadoc, prefix, cls, field);
    }

    @NotNull
    public NodeList<Parameter> getMethodParameters(@NotNull Method method) {
        MethodDeclaration methodDeclaration = getMethodDeclaration(method);
        return methodDeclaration.getParameters();
    }

    @NotNull
    public String getMethodJavadoc(@NotNull Method method) {
        Class<?> cls = method.getDeclaringClass();
        MethodDeclaration declaration = getMethodDeclaration(method);
        Javadoc javadoc = declaration.getJavadoc().orElse(null);
        return javadocConverter.convertJavadoc(javadoc, null, cls, method);
    }

    /**
     * Matches on enclosing type name, then method name, then parameter count, then each
     * parameter's written type against the reflected type's simple name.
     */
    private MethodDeclaration getMethodDeclaration(@NotNull Method method) {
        Class<?> cls = method.getDeclaringClass();
        List<MethodDeclaration> declarations = getCompilationUnit(cls).findAll(MethodDeclaration.class, methodDeclaration -> {
            Node parentNode = methodDeclaration.getParentNode().get();
            if ((parentNode instanceof NodeWithSimpleName) && cls.getSimpleName().equals(((NodeWithSimpleName<?>) parentNode).getNameAsString())) {
                if (!method.getName().equals(methodDeclaration.getNameAsString())) {
                    return false;
                }
                NodeList<Parameter> parameters = methodDeclaration.getParameters();
                Class<?>[] paramTypes = method.getParameterTypes();
                if (parameters.size() != paramTypes.length) {
                    return false;
                }
                // Only class or interface types and primitives are compared; any other kind of
                // type, such as an array, is accepted at that position without comparison.
                for (int i = 0; i < paramTypes.length; i += 1) {
                    Type paramType = parameters.get(i).getType();
                    // The source name excludes package scope and type arguments, so
                    // "java.util.Map<K, V>" gives "Map", equal to Map.class.getSimpleName().
                    if ((paramType instanceof ClassOrInterfaceType) && !paramType.asClassOrInterfaceType().getNameAsString().equals(paramTypes[i].getSimpleName())) {
                        return false;
                    }
                    // Primitive names agree directly, e.g. source "int" and
                    // int.class.getSimpleName() are both "int".
                    if ((paramType instanceof PrimitiveType) && !paramType.asPrimitiveType().asString().equals(paramTypes[i].getSimpleName())) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        });
        if (declarations.isEmpty()) {
            throw RestoException.format("No declaration found for method: %s#%s", cls, method.getName());
        }
        if (declarations.size() > 1) {
            throw RestoException.format("More than one declaration found for method: %s#%s. Declarations: %s", cls, method.getName(), declarations);
        }
        return declarations.get(0);
    }

    @NotNull
    private CompilationUnit getCompilationUnit(@NotNull Class<?> cls) {
        CompilationUnit compilationUnit = compilationUnits.get(cls);
        if (compilationUnit == null) {
            Path source = sourceProvider.getSource(cls);
            try {
                // Only I/O failures are caught here; a syntax error comes from the parser as its
                // own unchecked exception.
                compilationUnit = StaticJavaParser.parse(source);
                // Cached only after a successful parse, so a file that failed is read again on the
                // next request.
                compilationUnits.put(cls, compilationUnit);
            } catch (IOException e) {
                throw RestoException.wrap(e).format("Cannot parse source file: %s", source);
            }
        }
        return compilationUnit;
    }

    public void setIndent(@NotNull String indent) {
        javadocConverter.setIndent(indent);
    }
}
