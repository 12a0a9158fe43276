/*
 * Persists a request to repeal an already registered EGAIS document, and controls how that repeal
 * affects inventory and the mark tables. forDocument builds one from a source document: it copies
 * the source's type, id, registration id, source RAR id and department, starts in NO_ACK, assigns
 * a number and converts each source item. The document counts as accountable only when its own
 * status and its repeal status are both accountable. reprocessLocal and reprocessMarks pass that
 * flag to the inventory calculator and to the mark-table service. The repealed document's type
 * decides the direction of mark processing through isStoreShopIncome. Each setter wraps its
 * assignment in updating() and update().
 */
package resto.external.egais.model.repeal;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.RestoException;
import resto.caller.TerminalSessionImpl;
import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoServiceLocator;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.loaders.CachingHibernateEntityLoader;
import resto.external.ExternalDocumentTypeInfo;
import resto.external.egais.EgaisDocumentTypes;
import resto.external.egais.dao.EgaisInventoryCalculator;
import resto.external.egais.marktable.EgaisMarkTableProcessing;
import resto.external.egais.model.EgaisAbstractDocument;
import resto.external.egais.model.EgaisAbstractDocumentItem;
import resto.external.egais.model.EgaisAbstractInternalDocument;
import resto.external.egais.model.EgaisInternalDocumentStatus;
import resto.external.egais.model.markinfo.EgaisMark;
import resto.external.egais.model.numbers.EgaisDocumentNumberHelper;
import resto.external.egais.model.ticketinfo.EgaisConfirmData;
import resto.localization.generated.RestoServerErrors;
import resto.utils.log4j.RestoLogger;

/**
 * Документ RequestRepeal
 */
@Entity
@AccessType("field")
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
@TableIndexes({
        // Rows are clustered by dateIncoming, the value the constructor rounds to whole seconds.
        @TableIndex(columnNames = {"dateIncoming"}, clustered = true)
})
public class EgaisRequestRepeal extends EgaisAbstractInternalDocument<EgaisRequestRepealItem> {


    private static final RestoLogger LOG = RestoLogger.getLogger();

    // No-argument constructor marked for the data layer. It leaves the not-null fields null, which
    // the suppressed ConstantConditions warning acknowledges, so their getters can return null
    // until the fields are set.
    @ConstructorWithoutArgs
    @SuppressWarnings("ConstantConditions")
    protected EgaisRequestRepeal() {
        this.repealedDocumentType = null;
        this.repealStatus = null;
        this.repealedRegId = null;
    }

    // repealedIncomingRequestNumber, repealedDocumentId and department may be null. isAutomatic,
    // department, status and sourceRarId are handed to the base class.
    public EgaisRequestRepeal(@org.jetbrains.annotations.NotNull Guid id,
                              @org.jetbrains.annotations.NotNull EgaisDocumentTypes repealedDocumentType,
                              @org.jetbrains.annotations.NotNull EgaisRequestRepealStatus repealStatus,
                              @Nullable String repealedIncomingRequestNumber,
                              @Nullable Guid repealedDocumentId,
                              @org.jetbrains.annotations.NotNull String repealedRegId,
                              @org.jetbrains.annotations.NotNull EgaisInternalDocumentStatus status,
                              @org.jetbrains.annotations.NotNull Date dateIncoming,
                              boolean isAutomatic,
                              @org.jetbrains.annotations.NotNull String sourceRarId,
                              @Nullable DepartmentEntity department) {

        super(id, isAutomatic, department, status, sourceRarId);

        this.repealedDocumentType = repealedDocumentType;
        this.repealStatus = repealStatus;
        this.repealedIncomingRequestNumber = repealedIncomingRequestNumber;
        this.repealedDocumentId = repealedDocumentId;
        this.repealedRegId = repealedRegId;
        // Округление до секунд
        this.dateIncoming = DateUtils.round(dateIncoming, Calendar.SECOND);
    }

    // Builds an unsaved repeal for a source document, with a fresh id and the current operation
    // date. The automatic flag comes from repealStatus.isAnswerable(), and convertItem maps each
    // source item to a repeal item.
    @org.jetbrains.annotations.NotNull
    public static <TDoc, TItem extends EgaisAbstractDocumentItem>
    EgaisRequestRepeal forDocument(@org.jetbrains.annotations.NotNull EgaisAbstractDocument<TItem> document, @org.jetbrains.annotations.NotNull EgaisRequestRepealStatus repealStatus, @org.jetbrains.annotations.NotNull Function<TItem, EgaisRequestRepealItem> convertItem) {

        String documentRegId = document.getDocumentRegId();
        // A null, empty or whitespace-only registration id is rejected before anything is built,
        // because repealedRegId must not be null.
        if (StringUtils.isBlank(documentRegId)) {
            throw DisplayableException.error(RestoServerErrors.EgaisDocumentRegIdUnknown);
        }

        // The department stays null when the source has none; otherwise it is loaded by id through
        // the entity manager's getStrict.
        DepartmentEntity department = null;
        final Guid departmentId = document.getDepartmentId();
        if (departmentId != null) {
            department = RestoServiceLocator.get(EntityManager.class).getStrict(DepartmentEntity.class, departmentId);
        }

        EgaisRequestRepeal repeal = new EgaisRequestRepeal(
                Guid.next(),  // ID документа
                document.getType(),
                repealStatus,
                null, // номер заявки на аннулирование
                document.getId(), // для аннулирования
                document.getDocumentRegId(), // для аннулирования
                EgaisInternalDocumentStatus.NO_ACK, // Начальный статус документа
                TerminalSessionImpl.getOpDate(), // текущая дата
                repealStatus.isAnswerable(),
                document.getSourceRarId(),
                department
        );

        // Задаём информацию о пользователе, создавшем документ
        repeal.setCreatedInfo(TerminalSessionImpl.getOperationInfo());

        // The number is generated from the constructed repeal object, so this step has to follow
        // the constructor call.
        final String documentNumber = EgaisDocumentNumberHelper.generateNewDocumentNumber(repeal);
        repeal.setDocumentNumber(documentNumber);

        // Items are converted in source order with the caller's function. A source with no items
        // gives a repeal with an empty item list.
        List<EgaisRequestRepealItem> repealItems = document.getItems().stream()
                .map(convertItem)
                .collect(Collectors.toList());
        repeal.setItems(repealItems);

        return repeal;
    }

    // Fixed for every instance; the repealed document's type is held separately in
    // repealedDocumentType.
    @Override
    @org.jetbrains.annotations.NotNull
    public EgaisDocumentTypes getType() {
        return EgaisDocumentTypes.EGAIS_REQUEST_REPEAL;
    }


    // Exposes both statuses, internal status first and repeal status second, so code that inspects
    // a document's statuses sees both of them.
    @Override
    @org.jetbrains.annotations.NotNull
    public List<Enum<?>> getStatusesUntyped() {
        return Arrays.asList(getStatus(), getRepealStatus());
    }

    // Falls back to the repealed document's registration id while this repeal has none of its own.
    // The result is therefore non-null whenever repealedRegId is set.
    @Override
    @Nullable
    public String getDocumentRegId() {
        String egaisDocumentRegId = super.getDocumentRegId();
        return egaisDocumentRegId == null ? getRepealedRegId() : egaisDocumentRegId;
    }

    // For example, status accountable but repeal status not accountable gives false, and the
    // calculator then treats the repeal as not processed.
    @Override
    public void reprocessLocal() {
        boolean accountable = getStatus().isAccountable() && getRepealStatus().isAccountable();
        reprocessLocalImpl(accountable);
    }

    // When the repealed type has no known direction, nothing is done at all, so marks recorded
    // earlier for this document are not unprocessed either.
    @Override
    public void reprocessMarks() {
        boolean accountable = getStatus().isAccountable() && getRepealStatus().isAccountable();
        Boolean isIncome = isStoreShopIncome();
        // если null, то и говорить не о чем
        if (isIncome != null) {
            reprocessMarksImpl(accountable, isIncome);
        }
    }

    // Gives the present flag used for mark processing. Repealing an outgoing invoice or a shop
    // write-off gives true, and an incoming invoice or shop incoming gives false. Any other type
    // logs a warning with a stack trace and returns null.
    @Nullable
    public Boolean isStoreShopIncome() {
        switch (getRepealedDocumentType()) {
            case EGAIS_INCOMING_INVOICE:
                return false;
            case EGAIS_OUTGOING_INVOICE:
                return true;
            case EGAIS_SHOP_INCOMING:
                return false;
            case EGAIS_SHOP_WRITEOFF:
                return true;
            default:
                LOG.warn.stacktrace(RestoException.format("Request repeal is not implemented for %s: %s", getRepealedDocumentType(), this));
                return null;
        }
    }

    // Only a repealed outgoing invoice gives true. Unlike isStoreShopIncome, a shop write-off
    // gives false here. Unsupported types log a warning and return null.
    @Nullable
    public Boolean isRequestIncoming() {
        switch (getRepealedDocumentType()) {
            case EGAIS_INCOMING_INVOICE:
                return false;
            case EGAIS_OUTGOING_INVOICE:
                return true;
            case EGAIS_SHOP_INCOMING:
                return false;
            case EGAIS_SHOP_WRITEOFF:
                return false;
            default:
                LOG.warn.stacktrace(RestoException.format("Request repeal is not implemented for %s: %s", getRepealedDocumentType(), this));
                return null;
        }
    }

    // A deleted repeal is always sent as not processed, so accountable plus deleted gives false.
    protected void reprocessLocalImpl(boolean processed) {
        RestoServiceLocator.get(EgaisInventoryCalculator.class).reprocessDocument(processed && !this.isDeleted(), this);
    }

    // Both branches start by unprocessing this document's marks, so every call rebuilds them from
    // the current items or simply leaves them removed.
    protected void reprocessMarksImpl(boolean processed, boolean present) {
        EgaisMarkTableProcessing markTableProcessing = RestoServiceLocator.get(EgaisMarkTableProcessing.class);
        // Если документ не проведён или удалён - только снимаем его марки
        if (!processed || this.isDeleted()) {
            markTableProcessing.unprocessMarks(this);
        } else {
            // Снимаем старые марки документа и обрабатываем их заново
            markTableProcessing.unprocessMarks(this);
            for (EgaisRequestRepealItem item : getItems()) {
                // Items whose bRegId is null or blank are skipped with a warning, because
                // processMarks needs it.
                String bRegId = item.getBRegId();
                if (StringUtils.isBlank(bRegId)) {
                    LOG.warn.format("Not processing invoice item marks: bRegId not yet known: %s, %s", this, item);
                    continue;
                }
                List<EgaisMark> marks = item.getMarks();
                // Packing counts as true when the packed flag is unknown (null) or isReallyPacked
                // holds. With present=false, a product known to be unpacked is skipped; with
                // present=true it is processed either way.
                boolean processPacked = item.getProductInfo().getPacked() == null ||
                        item.getProductInfo().isReallyPacked();
                // Если не present, то processPacked должно быть true
                if (!present) {
                    // не обрабатывать нефасованное:
                    if (!processPacked) {
                        continue;
                    }
                }
                // The bRegId passed here has already been checked as non-blank.
                markTableProcessing.processMarks(
                    present,
                    bRegId,
                    marks,
                    this,
                    item
                );
            }
        }
    }

    // Вид аннулируемого документа
    @NotNull
    @org.jetbrains.annotations.NotNull
    @Column(length = EgaisDocumentTypes.MAX_LENGTH)
    @Enumerated(EnumType.STRING)
    private EgaisDocumentTypes repealedDocumentType;


    // Can be null only on an instance made by the no-argument constructor before the field is
    // filled.
    public @org.jetbrains.annotations.NotNull EgaisDocumentTypes getRepealedDocumentType() {
        return repealedDocumentType;
    }

    // updating() runs before the assignment and update() after it; every setter in this class
    // follows that order.
    public void setRepealedDocumentType(@org.jetbrains.annotations.NotNull EgaisDocumentTypes repealedDocumentType) {
        updating();
        this.repealedDocumentType = repealedDocumentType;
        update();
    }

    // Статус аннулирования
    @NotNull
    @org.jetbrains.annotations.NotNull
    @Column(length = EgaisRequestRepealStatus.MAX_LENGTH)
    @Enumerated(EnumType.STRING)
    private EgaisRequestRepealStatus repealStatus;

    public @org.jetbrains.annotations.NotNull EgaisRequestRepealStatus getRepealStatus() {
        return repealStatus;
    }

    public void setRepealStatus(@org.jetbrains.annotations.NotNull EgaisRequestRepealStatus repealStatus) {
        updating();
        this.repealStatus = repealStatus;
        update();
    }

    // Id документа для аннулирования
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid repealedDocumentId;

    // May be null through the public constructor; forDocument sets it to the source document's id.
    public @Nullable Guid getRepealedDocumentId() {
        return repealedDocumentId;
    }

    public void setRepealedDocumentId(@Nullable Guid repealedDocumentId) {
        updating();
        this.repealedDocumentId = repealedDocumentId;
        update();
    }

    // Иногда этот номер не известен
    @Nullable
    private String repealedIncomingRequestNumber;

    // forDocument always passes null for this number.
    public @Nullable String getRepealedIncomingRequestNumber() {
        return repealedIncomingRequestNumber;
    }

    public void setRepealedIncomingRequestNumber(@Nullable String repealedIncomingRequestNumber) {
        updating();
        this.repealedIncomingRequestNumber = repealedIncomingRequestNumber;
        update();
    }

    // Registration ID аннулируемого документа
    @NotNull
    @org.jetbrains.annotations.NotNull
    private String repealedRegId;

    // Also serves as the fallback result of getDocumentRegId.
    public @org.jetbrains.annotations.NotNull String getRepealedRegId() {
        return repealedRegId;
    }

    public void setRepealedRegId(@org.jetbrains.annotations.NotNull String repealedRegId) {
        updating();
        this.repealedRegId = repealedRegId;
        update();
    }

    // Данные о подтверждении аннулирования контрагентом
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.XMLSerializableType",
            parameters = {@Parameter(name = "className", value = "EgaisRequestRepeal"),
                          @Parameter(name = "fieldName", value = "counteragentConfirmData")})
    @Nullable
    private EgaisConfirmData counteragentConfirmData;

    // Persisted through an XML-serializing column type, with null as the default. forDocument
    // never sets it.
    public @Nullable EgaisConfirmData getCounteragentConfirmData() {
        return counteragentConfirmData;
    }

    public void setCounteragentConfirmData(@Nullable EgaisConfirmData counteragentConfirmData) {
        updating();
        this.counteragentConfirmData = counteragentConfirmData;
        update();
    }
}
