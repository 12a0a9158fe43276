/*
 * Lists the C# access modifiers the converter can write, each holding the keyword text that
 * toString returns for output code.
 */
package resto.tool.classconverter.csharp;

import org.jetbrains.annotations.NotNull;

/**
 * Перечисление для типов доступа (public, private и т.д.).
 */
public enum CSharpAccessModifier {
    PUBLIC("public"),
    PROTECTED("protected"),
    PRIVATE("private"),
    INTERNAL("internal"),
    /**
     * The empty value means printing DEFAULT writes no keyword at all.
     */
    DEFAULT("");

    // Значение, которое будет записываться в выходной код.
    @NotNull
    private final String value;

    CSharpAccessModifier(@NotNull String value) {
        this.value = value;
    }

    @NotNull
    @Override
    public String toString() {
        return value;
    }

    /**
     * Interface fields are implicitly public static final, so code implementing Mod can write
     * PUBLIC without the enum prefix and still get the same enum instance.
     */
    public interface Mod {
        CSharpAccessModifier PUBLIC = CSharpAccessModifier.PUBLIC;
        CSharpAccessModifier PROTECTED = CSharpAccessModifier.PROTECTED;
        CSharpAccessModifier PRIVATE = CSharpAccessModifier.PRIVATE;
        CSharpAccessModifier INTERNAL = CSharpAccessModifier.INTERNAL;
        CSharpAccessModifier DEFAULT = CSharpAccessModifier.DEFAULT;
    }
}
