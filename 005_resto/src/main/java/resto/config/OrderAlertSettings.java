/*
 * Carries no fields, only a public no-argument constructor, so every instance is alike.
 */
package resto.config;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;

/**
 * Настройки оповещений о заказах секции.
 */
@DataClassEntityField
public class OrderAlertSettings {

    @ConstructorWithoutArgs(publicInSharp = true)
    public OrderAlertSettings() {
    }
}
