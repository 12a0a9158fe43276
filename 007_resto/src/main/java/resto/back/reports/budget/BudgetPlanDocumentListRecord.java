/*
 * Header-plus-lines copy of a BudgetPlan document. The BudgetPlan constructor copies the header
 * fields and turns each plan item, in the plan's own order, into a
 * BudgetPlanDocumentItemListRecord. The no-argument constructor starts with an empty comment and
 * an empty item list, to be filled through the setters. Date setters store copies of their
 * argument, and getters return the stored objects.
 */
package resto.back.reports.budget;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import resto.back.documents.DocumentStatus;
import resto.db.DataClass;
import resto.db.Guid;
import resto.front.User;
import resto.utils.DateUtils;
import resto.utils.collect.CollectionsUtil;

@DataClass
public class BudgetPlanDocumentListRecord {
    private Guid budgetId;
    private BudgetType budgetType;
    private String number;
    private DocumentStatus documentStatus;
    private Date dateCreated;
    private Date dateModified;

    private User userCreated;
    private User userModified;

    /**
     * Starts as an empty string for records built field by field. The BudgetPlan constructor
     * overwrites it with whatever the plan returns.
     */
    private String comment = "";

    /**
     * Starts as a mutable empty list so the constructor can append to it. setItems replaces the
     * list reference rather than copying its contents.
     */
    private List<BudgetPlanDocumentItemListRecord> items = Lists.newArrayList();

    private Date startDate;

    public BudgetPlanDocumentListRecord() {
    }

    /**
     * Dates are assigned here directly, without the copying done by the setters, so they refer to
     * the plan's own Date objects.
     */
    public BudgetPlanDocumentListRecord(BudgetPlan budgetPlan) {
        budgetId = budgetPlan.getId();
        budgetType = budgetPlan.getBudgetType();
        number = budgetPlan.getDocumentNumber();
        documentStatus = budgetPlan.getStatus();
        dateCreated = budgetPlan.getDateCreated();
        dateModified = budgetPlan.getDateModified();
        userCreated = budgetPlan.getUserCreated();
        userModified = budgetPlan.getUserModified();
        comment = budgetPlan.getComment();

        startDate = budgetPlan.getStartDate();
        // Keeps the plan's item order: one record is appended per item.
        for (BudgetPlanItem item : budgetPlan.getItems()) {
            items.add(new BudgetPlanDocumentItemListRecord(item));
        }
    }

    public BudgetType getBudgetType() {
        return budgetType;
    }

    public void setBudgetType(BudgetType budgetType) {
        this.budgetType = budgetType;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        // Stores a copy made by DateUtils.copyDate, so changes the caller later makes to its Date
        // object do not reach this record.
        this.dateCreated = DateUtils.copyDate(dateCreated);
    }

    public Date getDateModified() {
        return dateModified;
    }

    public void setDateModified(Date dateModified) {
        this.dateModified = DateUtils.copyDate(dateModified);
    }

    public User getUserCreated() {
        return userCreated;
    }

    public void setUserCreated(User userCreated) {
        this.userCreated = userCreated;
    }

    public User getUserModified() {
        return userModified;
    }

    public void setUserModified(User userModified) {
        this.userModified = userModified;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Guid getBudgetId() {
        return budgetId;
    }

    public void setBudgetId(Guid budgetId) {
        this.budgetId = budgetId;
    }

    public DocumentStatus getDocumentStatus() {
        return documentStatus;
    }

    public void setDocumentStatus(DocumentStatus documentStatus) {
        this.documentStatus = documentStatus;
    }

    public List<BudgetPlanDocumentItemListRecord> getItems() {
        return items;
    }

    public void setItems(List<BudgetPlanDocumentItemListRecord> items) {
        this.items = items;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = DateUtils.copyDate(startDate);
    }

    @Override
    public String toString() {
        // Builds text such as class name, then @ and the budget id, then type, status, #number,
        // the start date formatted by %tF as year-month-day, and the item count from
        // CollectionsUtil.tryGetSize.
        return String.format("%s@%s {%s %s #%s on %tF, items=%d}",
                this.getClass().getSimpleName(),
                budgetId,
                budgetType,
                documentStatus,
                number,
                startDate,
                CollectionsUtil.tryGetSize(items));
    }

}
