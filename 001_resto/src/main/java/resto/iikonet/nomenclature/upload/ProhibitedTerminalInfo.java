/*
 * Immutable record of a terminal id, converted from Guid to UUID once when the object is built.
 */
package resto.iikonet.nomenclature.upload;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

import resto.db.Guid;

public class ProhibitedTerminalInfo {

	@NotNull
	private final UUID terminalId;

	public ProhibitedTerminalInfo(@NotNull Guid terminalId) {
		// The conversion happens eagerly, so a null argument fails here with a
		// NullPointerException.
		this.terminalId = terminalId.toUUID();
	}

	@NotNull
	public UUID getTerminalId() {
		return terminalId;
	}
}
