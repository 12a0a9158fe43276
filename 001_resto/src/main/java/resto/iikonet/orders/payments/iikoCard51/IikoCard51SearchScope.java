/*
 * Lists the same three search scopes as the card identifier types but carries no XML annotations,
 * so JAXB would use the constant names.
 */
package resto.iikonet.orders.payments.iikoCard51;

import java.io.Serializable;

public enum IikoCard51SearchScope implements Serializable{
	CARD_NUMBER("CARD_NUMBER"),
	CARD_TRACK("CARD_TRACK"),
	PHONE("PHONE");

	private final String name;

	IikoCard51SearchScope(String value) {
		this.name = value;
	}
}
