package resto.devices;

import javax.xml.bind.annotation.XmlRootElement;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Фискальный регистратор (касса), на которой закрываются заказы.
 */
@XmlRootElement
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class CashRegister extends PersistedEntity {

    @ConstructorWithoutArgs(publicInSharp = true)
    protected CashRegister() {
    }

    protected CashRegister(Guid id) {
        super(id);
    }
}
