/*
 * Stores a discount card identified by a required track string, with an optional number, comment,
 * deleted flag and owning counteragent. A card with no owner counts as anonymous. getOwner throws
 * instead of returning null, so callers check isAnonymous first. Only code in the model package
 * can link an owner, through the package-private setter.
 */
package resto.crm.counteragents.model;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.AccessType;
import org.hibernate.validator.NotNull;

import resto.RestoException;
import resto.db.CachedEntity;
import resto.db.DefaultBool;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.loaders.CachingHibernateEntityLoader;

/**
 * Дисконтная карта контрагента
 */
@Entity
@RootCachedEntity(loader =  CachingHibernateEntityLoader.class)
@AccessType("field")
public class CrmCard extends CachedEntity {
    @NotNull
    private String track;

    private String number;

    private String comment;

    @DefaultBool(false)
    private Boolean deleted = Boolean.FALSE;

    /**
     * With cascade ALL, persisting, merging or removing the card carries the same operation to the
     * owning counteragent. EAGER loads the owner together with the card.
     */
    @ManyToOne(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JoinColumn(name = "counteragent_Id")
    private CrmCounteragent owner;

    @SuppressWarnings("unused")
    protected CrmCard() {
        // The no-argument constructor still takes a fresh Guid, so every instance has an id.
        super(Guid.next());
    }

    public CrmCard(@org.jetbrains.annotations.NotNull String track) {
        super(Guid.next());
        this.track = track;
    }

    /**
     * Lets the caller give an existing identifier instead of drawing a new one.
     */
    public CrmCard(@org.jetbrains.annotations.NotNull Guid id, @org.jetbrains.annotations.NotNull String track) {
        super(id);
        this.track = track;
    }

    public int getItemsCount() {
        return 0;
    }

    @org.jetbrains.annotations.NotNull
    public String getTrack() {
        return track;
    }

    public void setTrack(@org.jetbrains.annotations.NotNull String track) {
        this.track = track;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Boolean isDeleted() {
        // Comparing against TRUE makes a null stored value read as not deleted.
        return Boolean.TRUE.equals(deleted);
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @org.jetbrains.annotations.NotNull
    public CrmCounteragent getOwner() {
        // An anonymous card fails here with an exception, never with a null result.
        if (owner == null) throw RestoException.format("Card owner cannot be null");
        return owner;
    }

    void setOwner(@org.jetbrains.annotations.NotNull CrmCounteragent owner) {
        this.owner = owner;
    }

    public boolean isAnonymous() {
        return owner == null;
    }

    public void validateCardAnonymous() {
        // Throws for an owned card, with the card id in the message, and does nothing for an
        // anonymous one.
        if (owner != null) {
            throw RestoException.format("CrmCard %s is not anonymous.", getId());
        } 
    }
}
