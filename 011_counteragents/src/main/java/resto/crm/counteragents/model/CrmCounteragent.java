/*
 * Abstract persisted owner of CRM cards, kept in one table for all its subclasses and held by the
 * entity cache. The link between owner and card is stored on the card side (the set is mapped by
 * the card's owner), so setCards and addCard always set each card's owner as well as changing the
 * set, and setCards clears the owner of cards it drops. assertContainsCard checks membership by
 * card id.
 */
package resto.crm.counteragents.model;

import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.OneToMany;

import com.google.common.collect.Sets;
import org.hibernate.annotations.AccessType;
import org.hibernate.validator.NotNull;

import resto.RestoException;
import resto.db.CachedEntity;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.loaders.CachingHibernateEntityLoader;

/**
 * Контрагент CRM: владелец карт CrmCard. Карта без владельца анонимна.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
@AccessType("field")
public abstract class CrmCounteragent extends CachedEntity {

    /**
     * Starts as the empty string, so the no-argument constructor also leaves a non-null name.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private String name = "";

    /**
     * Карты, выпущенные на контрагента; ссылку на владельца хранит сама карта.
     */
    @OneToMany(mappedBy = "owner", fetch = FetchType.EAGER)
    @org.jetbrains.annotations.NotNull
    private Set<CrmCard> cards = Sets.newHashSet();

    /**
     * Needed by Hibernate, which fills the fields directly because access is by field.
     */
    @SuppressWarnings("unused")
    protected CrmCounteragent() {
    }

    protected CrmCounteragent(@org.jetbrains.annotations.NotNull Guid id, @org.jetbrains.annotations.NotNull String name) {
        super(id);
        this.name = name;
    }

    /**
     * Returns 0 for every counteragent; CrmPerson does not override it.
     */
    public int getItemsCount() {
        return 0;
    }

    @org.jetbrains.annotations.NotNull
    public String getName() {
        return name;
    }

    @org.jetbrains.annotations.NotNull
    public Set<CrmCard> getCards() {
        return cards;
    }

    /**
     * Заменяет карты контрагента; каждая карта получает его владельцем.
     */
    public void setCards(@org.jetbrains.annotations.NotNull Set<CrmCard> cards) {
        // Cards missing from the new set lose their owner first; otherwise they would still point
        // here and stay issued. Example: old {A, B}, new {B, C}: A gets a null owner, then B and C
        // get this counteragent.
        for (CrmCard old : this.cards) {
            if (!cards.contains(old)) {
                old.setOwner(null);
            }
        }
        for (CrmCard card : cards) {
            card.setOwner(this);
        }
        // The passed set itself is kept, so later changes the caller makes to it change this
        // counteragent's cards.
        this.cards = cards;
    }

    /**
     * Выпускает карту на контрагента.
     */
    public void addCard(@org.jetbrains.annotations.NotNull CrmCard card) {
        // The owner is set on the card because the card's side of the link is the one Hibernate
        // stores.
        card.setOwner(this);
        cards.add(card);
    }

    /**
     * Проверяет, что карта выпущена на этого контрагента.
     */
    public void assertContainsCard(@org.jetbrains.annotations.NotNull CrmCard card) {
        // Matches by id rather than by equals, so a separately loaded instance of the same card is
        // found; with no cards this always throws.
        for (CrmCard own : cards) {
            if (own.getId().equals(card.getId())) {
                return;
            }
        }
        throw RestoException.format("CrmCard %s is not issued to counteragent %s", card.getId(), getId());
    }
}
