/*
 * Pairs a long utc value with a local string for a time-zone check; both can be changed through
 * setters.
 */
package resto.frontDelivery.dto.terminal;

import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;

@DataClass
public class DeliveryTerminalTimeZoneCheckInfoDto {

	private long utc;
	@NotNull
	@org.jetbrains.annotations.NotNull
	private String local;
	
	/**
	 * Sets local to null and leaves utc at its default of 0 until the setters run.
	 */
	@ConstructorWithoutArgs
	protected DeliveryTerminalTimeZoneCheckInfoDto(){
		this.local = null;
	}

	public DeliveryTerminalTimeZoneCheckInfoDto(long utc, @org.jetbrains.annotations.NotNull String local) {
		this.utc = utc;
		this.local = local;
	}
	
	public long getUtc() {
		return utc;
	}

	public void setUtc(long utc) {
		this.utc = utc;
	}

	@org.jetbrains.annotations.NotNull
	public String getLocal() {
		return local;
	}

	public void setLocal(@org.jetbrains.annotations.NotNull String local) {
		this.local = local;
	}
	
	@Override
	public String toString()
    {
		// The long utc is formatted through %s, so it appears as plain decimal digits inside
		// quotes.
		return String.format("DeliveryTerminalTimeZoneCheckInfoDto{utc = '%s', local = '%s'}", utc, local);
	}
}
