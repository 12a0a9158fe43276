/*
 * Exception for a failed remote call. It keeps the remote status name, error text, stack trace and
 * URL as fields for the getters, and also folds them into one message built before the superclass
 * constructor runs.
 */
package resto;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

public class RestoRemoteException extends RestoException {
	@Nullable private final String serviceResultStatusName;
	@Nullable private final String remoteErrorString;
	@Nullable private final String remoteStackTrace;
	@Nullable private final String remoteUrl;

	public RestoRemoteException(@Nullable String serviceResultStatusName, @Nullable String remoteErrorString, @Nullable String remoteStackTrace, @Nullable String remoteUrl) {
		super(formatStackTrace(serviceResultStatusName, remoteErrorString, remoteStackTrace, remoteUrl));
		this.serviceResultStatusName = serviceResultStatusName;
		this.remoteErrorString = remoteErrorString;
		this.remoteStackTrace = remoteStackTrace;
		this.remoteUrl = remoteUrl;
	}

	/**
	 * Example: URL u, status FAILED, error "Boom\nat x" and no trace give "Remote call u returned
	 * 'FAILED' with message 'Boom...')", then a tab-indented line repeating the URL. The "..."
	 * marks a cut at the first CR or LF, and a null error or trace drops its part.
	 */
	private static String formatStackTrace(@Nullable String serviceResultStatusName, @Nullable String errorString, @Nullable String stackTrace, @Nullable String url) {
		String firstLine = errorString;
		firstLine = StringUtils.substringBefore(firstLine, "\r"); //$NON-NLS-1$
		firstLine = StringUtils.substringBefore(firstLine, "\n"); //$NON-NLS-1$
		return String.format("Remote call %s returned '%s'%s%s%n\tREMOTE CALL: %s", //$NON-NLS-1$
				url,
				serviceResultStatusName,
				errorString == null ? "" :
						String.format(" with message '%s%s')", firstLine, firstLine.equals(errorString) ? "" : "..."), //$NON-NLS-1$
				stackTrace == null ? "" : String.format(" and stacktrace:%n%s", stackTrace), url); //$NON-NLS-1$
	}

	@Nullable
	public String getServiceResultStatusName() {
		return serviceResultStatusName;
	}

	@Nullable
	public String getRemoteErrorString() {
		return remoteErrorString;
	}

	@Nullable
	public String getRemoteStackTrace() {
		return remoteStackTrace;
	}

	@Nullable
	public String getRemoteUrl() {
		return remoteUrl;
	}

}
