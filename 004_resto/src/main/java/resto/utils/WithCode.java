/*
 * Marks objects identified by a string code and supplies shared functions and orderings to read
 * and sort by that code.
 */
package resto.utils;

import com.google.common.base.Function;
import com.google.common.collect.Ordering;

import java.util.Comparator;

import org.jetbrains.annotations.Nullable;

/**
 * Объект, имеющий код для идентификации
 */
public interface WithCode {
    /**
     * Null-safe: a null entity maps to a null code.
     */
    Function<WithCode, String> FUNCTION_CODE =
            entity -> entity != null ? entity.getCode() : null;

    /**
     * Код объекта.
     * Может не накладывать ограничения на уникальность
     */
    @Nullable
    String getCode();

    Ordering<WithCode> ORDERING_BY_CODE = Ordering
            .from(String.CASE_INSENSITIVE_ORDER)
            .onResultOf(FUNCTION_CODE);

    /**
     * The inner ordering compares codes ignoring case and places null codes first.
     */
    Comparator<WithCode> COMPARATOR_BY_CODE = Functions.transformComparator(
            Ordering
                    .from(String.CASE_INSENSITIVE_ORDER)
                    .nullsFirst(),
            FUNCTION_CODE);

}
