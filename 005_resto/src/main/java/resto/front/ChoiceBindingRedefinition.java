package resto.front;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;

/**
 * Переопределение привязки модификатора из схемы модификаторов для конкретного элемента номенклатуры.
 */
@DataClassEntityField
public class ChoiceBindingRedefinition {

    @ConstructorWithoutArgs(publicInSharp = true)
    protected ChoiceBindingRedefinition() {
    }
}
