package resto.back.documents;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;

import resto.caller.OperationInfo;
import resto.caller.TerminalSessionImpl;
import resto.core.RestoServiceLocator;
import resto.db.CachedEntity;
import resto.db.DefaultNull;
import resto.db.EntitiesCutoffStrategies;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.XMLConverter;
import resto.front.User;
import resto.utils.DateUtils;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.Property;
import resto.db.hibernate.EnumProperty;
import resto.config.Conception;

/**
 * Документ: номер, учётная дата, состояние и строки. Проведение документа делают наследники в
 * {@link #doProcessPartially}, отмену проведения — в {@link #doUndoProcess}.
 *
 * @param <I> тип строк документа
 */
@MappedSuperclass
@AccessType("field")
public abstract class AbstractDocument<I extends DocumentItem> extends CachedEntity implements Document<I> {

    public static final ComparableProperty<Date> DATE_INCOMING = new ComparableProperty<>("dateIncoming");
    public static final Property<String> COMMENT = new Property<>("comment");
    public static final Property<String> DOCUMENT_NUMBER = new Property<>("documentNumber");
    public static final EnumProperty<DocumentStatus> STATUS = new EnumProperty<>("status");
    public static final Property<Conception> CONCEPTION = new Property<>("conception");

    @Column(length = 64)
    @NotNull
    @org.jetbrains.annotations.NotNull
    private String documentNumber;

    /** Учётная дата документа. */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Date dateIncoming;

    /**
     * Stored as the constant's name, so renaming a DocumentStatus constant changes the stored
     * values.
     */
    @Enumerated(EnumType.STRING)
    @Column(length = 32)
    @NotNull
    @org.jetbrains.annotations.NotNull
    private DocumentStatus status = DocumentStatus.NEW;

    @Type(type = "text")
    @DefaultNull
    @Nullable
    private String comment;

    /** Concept of the document (chains with several concepts); null for none. */
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private Conception conception;

    @Embedded
    @AttributeOverrides({
            // Each embedded OperationInfo maps to its own pair of columns, so creation and
            // modification do not collide.
            @AttributeOverride(name = "date", column = @Column(name = "dateCreated")),
            @AttributeOverride(name = "user", column = @Column(name = "userCreated"))
    })
    @DefaultNull
    @Nullable
    private OperationInfo createdInfo;

    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "date", column = @Column(name = "dateModified")),
            @AttributeOverride(name = "user", column = @Column(name = "userModified"))
    })
    @DefaultNull
    @Nullable
    private OperationInfo modifiedInfo;

    /**
     * Leaves the id, number and date unset. The required fields stay null until they are filled
     * from outside this constructor.
     */
    protected AbstractDocument() {
        documentNumber = null;
        dateIncoming = null;
    }

    protected AbstractDocument(@org.jetbrains.annotations.NotNull String documentNumber,
                               @org.jetbrains.annotations.NotNull Date dateIncoming) {
        // Each new document gets a fresh Guid. Creation info comes from the current terminal
        // session.
        super(Guid.next());
        this.documentNumber = documentNumber;
        this.dateIncoming = DateUtils.copyDate(dateIncoming);
        this.createdInfo = TerminalSessionImpl.getOperationInfo();
        // Modification info starts as the same object as creation info.
        this.modifiedInfo = createdInfo;
    }

    @org.jetbrains.annotations.NotNull
    public abstract DocumentType getType();

    /** Изменяемый список строк документа. */
    protected abstract List<I> getModifiableItems();

    /**
     * Проводит заданные строки документа: наследники делают здесь проводки. Документ без
     * проводок ничего не делает.
     */
    protected void doProcessPartially(Collection<I> itemsToProcess) {
    }

    /** Отменяет проведение документа: наследники удаляют здесь свои проводки. */
    protected void doUndoProcess() {
    }

    @Override
    public int getItemsCount() {
        return getModifiableItems().size();
    }

    @org.jetbrains.annotations.NotNull
    public List<I> getItems() {
        // Read-only view, so line changes go through addItem, removeItem or clearItems and stay
        // wrapped.
        return Collections.unmodifiableList(getModifiableItems());
    }

    /** Строка документа с заданным номером, или null. */
    @Nullable
    public I getItemByNum(int num) {
        // Linear scan. If several lines share a number, the first one is returned.
        for (I item : getModifiableItems()) {
            if (item.getNum() == num) {
                return item;
            }
        }
        return null;
    }

    public void addItem(@org.jetbrains.annotations.NotNull I item) {
        // Every change to the document is wrapped in updating() before and update() after,
        // including changes to the line list.
        updating();
        getModifiableItems().add(item);
        update();
    }

    public void clearItems() {
        updating();
        getModifiableItems().clear();
        update();
    }

    public void removeItem(@org.jetbrains.annotations.NotNull I item) {
        updating();
        getModifiableItems().remove(item);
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

    @org.jetbrains.annotations.NotNull
    public Date getDateIncoming() {
        return dateIncoming;
    }

    public void setDateIncoming(@org.jetbrains.annotations.NotNull Date dateIncoming) {
        updating();
        this.dateIncoming = DateUtils.copyDate(dateIncoming);
        update();
    }

    /** Учётный день документа: дата учётной даты без времени. */
    @org.jetbrains.annotations.NotNull
    public LocalDate getBizDay() {
        // Joda converts the Date in the default time zone, so the business day depends on that
        // zone.
        return new LocalDate(dateIncoming);
    }

    @org.jetbrains.annotations.NotNull
    public DocumentStatus getStatus() {
        return status;
    }

    /**
     * Sets the status without processing the document: saving it through
     * {@link DocumentService#saveOrUpdateDocument} then processes or unprocesses it as the status asks.
     */
    public void setStatus(@org.jetbrains.annotations.NotNull DocumentStatus status) {
        updating();
        this.status = status;
        update();
    }

    @Nullable
    public Conception getConception() {
        return conception;
    }

    public void setConception(@Nullable Conception conception) {
        updating();
        this.conception = conception;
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

    @Nullable
    public OperationInfo getCreatedInfo() {
        return createdInfo;
    }

    public void setCreatedInfo(@Nullable OperationInfo createdInfo) {
        updating();
        this.createdInfo = createdInfo;
        update();
    }

    @Nullable
    public User getUserModified() {
        return modifiedInfo == null ? null : modifiedInfo.getUser();
    }

    public void setModifiedInfo(@org.jetbrains.annotations.NotNull OperationInfo modifiedInfo) {
        updating();
        this.modifiedInfo = modifiedInfo;
        update();
    }

    /** Документ в открытом периоде, то есть не раньше начала периода, загруженного в память. */
    public boolean isInOpenPeriod() {
        Date periodStartDate = RestoServiceLocator.get(EntityManager.class).getPeriodStartDate();
        // With no period start loaded, every document counts as open. A date equal to the start
        // counts as open.
        return periodStartDate == null || !dateIncoming.before(periodStartDate);
    }

    /**
     * Вызывается перед сохранением документа пользователем. oldDocument — сохранённая версия
     * (null для нового документа), newStatus — состояние, в которое документ переводится (null,
     * если не меняется). Наследники проверяют здесь свои правила и бросают исключение, если
     * сохранять нельзя.
     */
    public void onBeforeUserSave(@Nullable AbstractDocument<?> oldDocument, @Nullable DocumentStatus newStatus) {
    }

    /** Строка списка документов для этого документа. */
    @Nullable
    public AbstractDocumentListRecord createRecord() {
        return new AbstractDocumentListRecord(this);
    }

    /**
     * Копия документа с новыми идентификаторами и заданным номером, в состоянии "новый". Строки
     * перенумеровываются; строка, для которой {@link #updateDuplicatedItem} вернул false, в копию
     * не попадает.
     */
    @Nullable
    public AbstractDocument<I> duplicate(@org.jetbrains.annotations.NotNull String newDocumentNumber) {
        @SuppressWarnings("unchecked")
        AbstractDocument<I> copy = XMLConverter.INSTANCE.deepClone(this,
                EntitiesCutoffStrategies.getByValueCachedEntityStrategy(), true, false);
        // The copy gets the new number, the "new" status and fresh creation info. Modification
        // info is the same object as creation info, as in the creating constructor.
        copy.documentNumber = newDocumentNumber;
        copy.status = DocumentStatus.NEW;
        copy.createdInfo = TerminalSessionImpl.getOperationInfo();
        copy.modifiedInfo = copy.createdInfo;
        // itemNumber counts only the kept items, so the copy's lines are numbered 1..n without
        // gaps. A rejected line's number is offered again to the next line. For example, with
        // lines A, B and C where B is rejected, A gets 1, B is offered 2 and removed, and C gets
        // 2.
        int itemNumber = 0;
        for (Iterator<I> it = copy.getModifiableItems().iterator(); it.hasNext(); ) {
            I item = it.next();
            if (copy.updateDuplicatedItem(item, itemNumber + 1)) {
                itemNumber++;
            } else {
                it.remove();
            }
        }
        return copy;
    }

    /**
     * Готовит строку копии документа: задаёт ей номер. Возвращает false, если строку не нужно
     * переносить в копию.
     */
    protected boolean updateDuplicatedItem(I item, int itemNumber) {
        item.setNum(itemNumber);
        return true;
    }

    /**
     * Сохраняет документ с заданной учётной датой от имени пользователя и проводит его. Ранее
     * проведённый документ сначала распроводится.
     */
    public void saveAndProcess(@Nullable User user, @org.jetbrains.annotations.NotNull Date dateIncoming) {
        updating();
        // Undo runs before the new date is set, so doUndoProcess still sees the old date and
        // status.
        if (status == DocumentStatus.PROCESSED) {
            doUndoProcess();
        }
        this.dateIncoming = DateUtils.copyDate(dateIncoming);
        this.modifiedInfo = new OperationInfo(TerminalSessionImpl.getOpDate(), user);
        // Creation info is filled only when missing and is never overwritten by a later save.
        if (createdInfo == null) {
            createdInfo = modifiedInfo;
        }
        status = DocumentStatus.PROCESSED;
        // Processing gets a snapshot of the lines, so changes to the document's own list during
        // processing do not affect what is iterated.
        doProcessPartially(new ArrayList<>(getModifiableItems()));
        // The change is closed with update() before the document is saved.
        update();
        mergeSaveOrUpdate();
    }

    /**
     * Сохраняет документ пользователем в состоянии newStatus: проверки {@link #onBeforeUserSave}
     * с сохранённой версией документа, распроведение ранее проведённого документа и проведение,
     * если новое состояние - "проведён".
     */
    public void saveWithStatus(@org.jetbrains.annotations.NotNull DocumentStatus newStatus) {
        AbstractDocument<?> oldDocument = RestoServiceLocator.get(EntityManager.class).get(getClass(), getId());
        // Checks run before updating() and before anything changes, so an exception from
        // onBeforeUserSave leaves the document untouched. If the entity manager returns this same
        // instance, there is no separate saved version, and null is passed as for a new document.
        onBeforeUserSave(oldDocument == this ? null : oldDocument, newStatus);
        updating();
        // Undo runs while the document still holds its old status. A processed document that is
        // saved again is always unprocessed first, even when the new status is also "processed".
        if (status == DocumentStatus.PROCESSED) {
            doUndoProcess();
        }
        modifiedInfo = TerminalSessionImpl.getOperationInfo();
        if (createdInfo == null) {
            createdInfo = modifiedInfo;
        }
        status = newStatus;
        // For any other status the document stays unprocessed after the undo above.
        if (newStatus == DocumentStatus.PROCESSED) {
            doProcessPartially(new ArrayList<>(getModifiableItems()));
        }
        update();
        mergeSaveOrUpdate();
    }

    @Override
    protected String toStringOverride() {
        return String.format("%s {type=%s, number='%s', date=%s, status=%s}",
                defaultToString(this), getType(), documentNumber, dateIncoming, status);
    }
}
