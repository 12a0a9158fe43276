package resto.utils.exceptions;

import org.jetbrains.annotations.NotNull;

import resto.Err;
import resto.ErrorGroup;
import resto.RestoException;

/**
 * Thrown when an enum value (type or mode) is not implemented or not supported
 */
public class EnumNotImplementedException extends RestoException {
  private static final String FORMAT_STRING = "Type or mode is not implemented or not supported: %s.%s";

  public <T extends Enum<?>> EnumNotImplementedException(@NotNull T enumValue) {
    // Both message formats get the enum's simple class name and constant name, e.g. "Type or mode
    // is not implemented or not supported: Mode.FAST".
    super(Err.class, null, ErrorGroup.ERROR, null, FORMAT_STRING, FORMAT_STRING, enumValue.getClass().getSimpleName(), enumValue.name());
  }
}
