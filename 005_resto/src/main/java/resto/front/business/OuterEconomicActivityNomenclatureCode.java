package resto.front.business;

import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Код товарной номенклатуры внешнеэкономической деятельности (ТН ВЭД), например "2402 10 000 0".
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class OuterEconomicActivityNomenclatureCode extends PersistedEntity {

    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private String code;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected OuterEconomicActivityNomenclatureCode() {
        code = "";
    }

    public OuterEconomicActivityNomenclatureCode(Guid id, @org.jetbrains.annotations.NotNull String code) {
        super(id);
        this.code = code;
        save();
    }

    @Override
    protected String toStringOverride() {
        return String.format("%s {code='%s'}", defaultToString(this), code);
    }
}
