/*
 * Wraps the swiped track of a card as a non-null string. The no-argument constructor sets it to an
 * empty string.
 */
package resto.front.card;

import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;

/**
 * Карта (магнитная или иная): прокатанный трек.
 */
@DataClassEntityField
public class Card {

    @NotNull
    @org.jetbrains.annotations.NotNull
    private String track;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected Card() {
        track = "";
    }

    public Card(@org.jetbrains.annotations.NotNull String track) {
        this.track = track;
    }

    /** Номер карты: прокатанный трек. */
    @org.jetbrains.annotations.NotNull
    public String getSlip() {
        // Returns the stored track unchanged.
        return track;
    }
}
