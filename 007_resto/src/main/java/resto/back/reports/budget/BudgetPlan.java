/*
 * Persistent, cached entity for a budget plan document: start date, budget type, document number,
 * status, comment and creator/modifier audit fields. Every setter wraps its assignment in
 * updating() and update(), the same bracket used when services change entities, so changes go
 * through the entity's update cycle. Dates pass through DateUtils on the way in, and the item list
 * is marked transient, so it exists only in memory and is not a mapped column.
 */
package resto.back.reports.budget;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Transient;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.documents.DocumentStatus;
import resto.db.CachedEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.loaders.CachingHibernateEntityLoader;
import resto.front.User;
import resto.utils.DateUtils;

@Entity
@AccessType("field")
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
public class BudgetPlan extends CachedEntity {
    /**
     * Each required field carries both Hibernate's validator annotation and the JetBrains
     * nullability hint, one for persistence checks and one for static analysis.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Date startDate;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private BudgetType budgetType = BudgetType.PNL;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private String documentNumber;

    /**
     * User references are stored through the custom ReferenceEntityType and default to null until
     * a user is recorded.
     */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private User userModified;

    @DefaultNull
    @Nullable
    private Date dateModified;

    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private User userCreated;

    @DefaultNull
    @Nullable
    private Date dateCreated;

    /**
     * Stored as the enum constant's name rather than its ordinal, so reordering DocumentStatus
     * constants does not change stored values; new plans start as NEW.
     */
    @Enumerated(EnumType.STRING)
    private DocumentStatus status = DocumentStatus.NEW;

    @DefaultNull
    @Nullable
    private String comment;

    /**
     * Transient, so Hibernate neither loads nor saves items with the plan; the list starts empty
     * and is not shared between instances.
     */
    @Transient
    private List<BudgetPlanItem> items = Lists.newArrayList();

    /**
     * No-argument constructor for the persistence layer; the required fields start null here and
     * are filled on load, so this instance is not valid until then.
     */
    @ConstructorWithoutArgs
    protected BudgetPlan() {
        startDate = null;
        documentNumber = null;
    }

    public BudgetPlan(@org.jetbrains.annotations.NotNull Guid id, @org.jetbrains.annotations.NotNull Date startDate,
                      @org.jetbrains.annotations.NotNull String documentNumber)
   {
        super(id);
        // The constructor uses copyDateNotNull while setStartDate uses copyDate.
        this.startDate = DateUtils.copyDateNotNull(startDate);
        this.documentNumber = documentNumber;
    }

    public int getItemsCount() {
        return 0;
    }

    @org.jetbrains.annotations.NotNull
    public BudgetType getBudgetType() {
        return budgetType;
    }

    public void setBudgetType(@org.jetbrains.annotations.NotNull BudgetType budgetType) {
        updating();
        this.budgetType = budgetType;
        update();
    }

    @org.jetbrains.annotations.NotNull
    public String getDocumentNumber() {
        return documentNumber;
    }

    public void setDocumentNumber(@org.jetbrains.annotations.NotNull String documentNumber) {
        updating();
        this.documentNumber = documentNumber;
        update();
    }

    @Nullable
    public User getUserModified() {
        return userModified;
    }

    public void setUserModified(@Nullable User userModified) {
        updating();
        this.userModified = userModified;
        update();
    }

    @Nullable
    public Date getDateModified() {
        return dateModified;
    }

    public void setDateModified(@Nullable Date dateModified) {
        updating();
        this.dateModified = DateUtils.copyDate(dateModified);
        update();
    }

    @Nullable
    public User getUserCreated() {
        return userCreated;
    }

    public void setUserCreated(@Nullable User userCreated) {
        updating();
        this.userCreated = userCreated;
        update();
    }

    @Nullable
    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(@Nullable Date dateCreated) {
        updating();
        this.dateCreated = DateUtils.copyDate(dateCreated);
        update();
    }

    public DocumentStatus getStatus() {
        return status;
    }

    public void setStatus(DocumentStatus status) {
        updating();
        this.status = status;
        update();
    }

    @Nullable
    public String getComment() {
        return comment;
    }

    public void setComment(@Nullable String comment) {
        updating();
        this.comment = comment;
        update();
    }

    public List<BudgetPlanItem> getItems() {
        return items;
    }

    /**
     * Stores the given list reference itself, so later changes to the caller's list show through
     * getItems().
     */
    public void setItems(List<BudgetPlanItem> items) {
        updating();
        this.items = items;
        update();
    }

    @org.jetbrains.annotations.NotNull
    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(@org.jetbrains.annotations.NotNull Date startDate) {
        updating();
        this.startDate = DateUtils.copyDate(startDate);
        update();
    }

    public String toStringOverride() {
        // Prints the default entity text followed by type, status, number and the start date in
        // ISO year-month-day form via %tF.
        return String.format("%s {%s %s #%s on %tF}", resto.db.Entity.defaultToString(this), budgetType, status, documentNumber, startDate);
    }
}
