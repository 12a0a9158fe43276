/*
 * Builds standard unchecked exceptions and returns them instead of throwing, so a caller writes
 * "throw Exceptions.illegalState(...)" and the compiler still sees the throw. The format overloads
 * run String.format before building the exception.
 */
package resto.utils;

import org.jetbrains.annotations.NonNls;

@NonNls
public class Exceptions {

	/**
	 * Only static factories are offered, so the class cannot be instantiated.
	 */
	private Exceptions() {
	}

	public static IllegalArgumentException illegalArgument() {
		return new IllegalArgumentException();
	}

	public static IllegalArgumentException illegalArgument(String message) {
		return new IllegalArgumentException(message);
	}

	public static IllegalArgumentException illegalArgument(Throwable cause, String message) {
		return new IllegalArgumentException(message, cause);
	}

	/**
	 * A call with just one String binds to the plain-message overload above, so a lone message
	 * containing % is not formatted.
	 */
	public static IllegalArgumentException illegalArgument(String format, Object... args) {
		return illegalArgument(String.format(format, args));
	}

	public static IllegalStateException illegalState() {
		return new IllegalStateException();
	}

	public static IllegalStateException illegalState(String message) {
		return new IllegalStateException(message);
	}

	public static IllegalStateException illegalState(Throwable cause, String message) {
		return new IllegalStateException(message, cause);
	}

	public static IllegalStateException illegalState(String format, Object... args) {
		return illegalState(String.format(format, args));
	}

	/**
	 * The cause goes first so it can't be confused with the varargs format arguments.
	 */
	public static IllegalStateException illegalState(Throwable cause, String format, Object... args) {
		return illegalState(cause, String.format(format, args));
	}
}
