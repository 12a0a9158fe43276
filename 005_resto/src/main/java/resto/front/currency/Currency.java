package resto.front.currency;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;

/**
 * Валюта корпорации.
 */
@DataClassEntityField
public class Currency implements CurrencyInfo {

    /** Код валюты по ISO 4217, например RUB. */
    @org.hibernate.validator.NotNull
    @org.jetbrains.annotations.NotNull
    private String isoName = "";

    @ConstructorWithoutArgs(publicInSharp = true)
    protected Currency() {
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public String getIsoName() {
        return isoName;
    }
}
