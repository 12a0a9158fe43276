package resto.utils.patch;

import com.google.common.annotations.VisibleForTesting;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Патчи могут быть плохо или никак задокументированы, будем фиксировать хоть комменты.
 */
@Deprecated
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.CONSTRUCTOR})
@Retention(RetentionPolicy.RUNTIME)
@VisibleForTesting
public @interface PatchComment {
    // Free-text comment; PatchUtils groups annotated classes by this exact string, so identical
    // texts on different members share one entry.
    String value();
}
