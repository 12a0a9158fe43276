package resto.edi.documents;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;

/**
 * Дополнительная позиция, присланная поставщиком в ответ на ЭДО-заказ.
 */
@DataClassEntityField
public class EdiAdditionalItem {

    @ConstructorWithoutArgs(publicInSharp = true)
    public EdiAdditionalItem() {
    }
}
