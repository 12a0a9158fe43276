/*
 * Immutable pair of identityId and bRegId held in an EgaisBTicket's items list; both values are
 * set only by the constructors and exposed through getters.
 */
package resto.external.egais.model;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;

@DataClassEntityField
public class EgaisBTicketItem {

    @NotNull
    private String identityId;
    @NotNull
    private String bRegId;

    @ConstructorWithoutArgs
    protected EgaisBTicketItem() {
        identityId = null;
        bRegId = null;
    }

    public EgaisBTicketItem(@NotNull String identityId, @NotNull String bRegId) {
        this.identityId = identityId;
        this.bRegId = bRegId;
    }

    @NotNull
    public String getIdentityId() {
        return identityId;
    }

    @NotNull
    public String getBRegId() {
        return bRegId;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("EgaisBTicketItem{");
        sb.append("identityId='").append(identityId).append('\'');
        sb.append(", bRegId='").append(bRegId).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
