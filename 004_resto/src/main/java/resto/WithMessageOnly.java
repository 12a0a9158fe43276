/*
 * Lets throwables expose a message kept apart from their other text; the static helpers prefer
 * that message and fall back to getMessage.
 */
package resto;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

/**
 * Exceptions and Errors implementing this interface have message factored apart from everything.
 */
public interface WithMessageOnly {
	@Nullable String getMessageOnly();

	@Nullable
	static String getFrom(@Nullable Throwable throwable) {
		if (throwable == null) {
			return null;
		}
		if (throwable instanceof WithMessageOnly) {
			return ((WithMessageOnly)throwable).getMessageOnly();
		}
		return throwable.getMessage();
	}

	/**
	 * Cuts at the first CR, then at the first LF; null stays null.
	 */
	@Nullable
	static String getFirstLineFrom(@Nullable Throwable throwable) {
		String firstLine = getFrom(throwable);
		firstLine = StringUtils.substringBefore(firstLine, "\r"); //$NON-NLS-1$
		firstLine = StringUtils.substringBefore(firstLine, "\n"); //$NON-NLS-1$
		return firstLine;
	}
}
