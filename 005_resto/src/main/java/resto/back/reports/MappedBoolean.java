package resto.back.reports;

import com.google.common.base.Function;

/**
 * Enum shown in reports in place of a boolean property: each constant stands for one boolean value.
 */
public interface MappedBoolean {

    /**
     * Reads getBooleanValue, for use where a Guava Function is expected.
     */
    Function<MappedBoolean, Boolean> FUNCTION_BOOLEAN_VALUE = MappedBoolean::getBooleanValue;

    /** The value of the property this constant stands for. */
    boolean getBooleanValue();
}
