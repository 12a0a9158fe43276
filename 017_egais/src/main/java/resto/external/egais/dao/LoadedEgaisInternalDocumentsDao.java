/*
 * Answers lookups over EGAIS internal documents and repeal requests held by an in-memory entity
 * manager, through indexed views built once in the constructor and registered with that manager.
 * Each view pairs a key function with a predicate over documents, so a query method picks the view
 * whose predicate covers the documents it wants, builds the matching key, and copies the hits into
 * a new list. Three views share the four-part InternalKey of sender RarId, document type, register
 * and status, so lookups on them must name an exact status and register; enumerate expands a wider
 * request into several keys. Query-type lookups narrow the indexed hits further in memory by API
 * version, query type, parameters or registration id, and the ...First variants sort what remains
 * with PROCESSING_ORDER and return the first match or null.
 */
package resto.external.egais.dao;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Ordering;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.SortedMap;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.AbstractMemoryEntityManager;
import resto.db.Guid;
import resto.external.AbstractExternalDocument;
import resto.external.egais.EgaisDocumentTypes;
import resto.external.egais.model.EgaisAbstractDocument;
import resto.external.egais.model.EgaisAbstractDocumentItem;
import resto.external.egais.model.EgaisAbstractInternalDocument;
import resto.external.egais.model.EgaisApiVersion;
import resto.external.egais.model.EgaisInternalDocumentStatus;
import resto.external.egais.model.EgaisRegister;
import resto.external.egais.model.WithEgaisRegister;
import resto.external.egais.model.entities.EgaisQueryFormA;
import resto.external.egais.model.entities.EgaisQueryNotAnsweredInvoices;
import resto.external.egais.model.entities.EgaisQueryOrganization;
import resto.external.egais.model.entities.EgaisQueryOrganizationType;
import resto.external.egais.model.entities.EgaisQueryProduct;
import resto.external.egais.model.entities.EgaisQueryResendInvoice;
import resto.external.egais.model.markinfo.EgaisMarkBalanceQuery;
import resto.external.egais.model.markinfo.EgaisMarkFix;
import resto.external.egais.model.markinfo.EgaisMarkUnFix;
import resto.external.egais.model.repeal.EgaisRequestRepeal;
import resto.external.egais.model.repeal.EgaisRequestRepealInfo;
import resto.external.egais.model.shop.EgaisShopIncoming;
import resto.external.egais.model.shop.EgaisShopTransfer;
import resto.external.egais.model.shop.EgaisShopTransferDirection;
import resto.external.egais.model.shop.EgaisShopWriteoff;
import resto.index.DefaultIndexedView;
import resto.index.IndexHashingStrategy;
import resto.index.IntervalCriteria;
import resto.utils.Pair;

import static resto.db.Entity.FUNCTION_ID;
import static resto.external.egais.EgaisDocumentTypes.EGAIS_MARK_BALANCE_QUERY;
import static resto.external.egais.EgaisDocumentTypes.EGAIS_MARK_FIX;
import static resto.external.egais.EgaisDocumentTypes.EGAIS_MARK_UNFIX;
import static resto.external.egais.EgaisDocumentTypes.EGAIS_QUERY_FORM_A;
import static resto.external.egais.EgaisDocumentTypes.EGAIS_QUERY_NOT_ANSWERED_INVOICES;
import static resto.external.egais.EgaisDocumentTypes.EGAIS_QUERY_ORGANIZATION;
import static resto.external.egais.EgaisDocumentTypes.EGAIS_QUERY_PRODUCT;
import static resto.external.egais.EgaisDocumentTypes.EGAIS_QUERY_RESEND_INVOICE;
import static resto.external.egais.model.EgaisInternalDocumentStatus.NO_ACK;
import static resto.external.egais.model.EgaisInternalDocumentStatus.PENDING_TO_SEND;
import static resto.external.egais.model.EgaisInternalDocumentStatus.TO_SEND;
import static resto.external.egais.model.EgaisInternalDocumentStatus.UPDATING;

/**
 * All state lives in the eight final views assigned in the constructor; the query methods only
 * read them and build new result lists.
 */
public class LoadedEgaisInternalDocumentsDao {
    /**
     * Admits only non-deleted automatic documents whose status is UPDATING or NO_ACK, keyed by
     * InternalKey and ordered by incoming date; a lookup with any other status finds nothing here.
     */
    private final DefaultIndexedView<EgaisAbstractInternalDocument, InternalKey, Date, Guid> indexBySenderRarIdTypeAutomaticNew;
    /**
     * Admits every non-deleted TO_SEND document whether automatic or not, keyed by InternalKey;
     * each ...ToSend method reads this view.
     */
    private final DefaultIndexedView<EgaisAbstractInternalDocument, InternalKey, Date, Guid> indexBySenderRarIdTypeStatusPartial;
    /**
     * Admits only non-deleted PENDING_TO_SEND documents; getEgaisMarkBalanceQueriesPending is its
     * only reader.
     */
    private final DefaultIndexedView<EgaisAbstractInternalDocument, InternalKey, Date, Guid> indexBySenderRarIdTypePending;
    /**
     * Keyed by sender RarId alone and ordered by getDateEffectiveForFifo, which is the date range
     * searches filter on; admits non-deleted documents whose status reports isAccountable.
     */
    private final DefaultIndexedView<EgaisAbstractInternalDocument, String, Date, Guid> indexBySenderRarAccountable;
    /**
     * Documents with a non-null reply id, keyed by that id and read through getUniqueElement.
     */
    private final DefaultIndexedView<EgaisAbstractInternalDocument, String, Guid, Guid> indexByReplyId;
    /**
     * Keyed by the pair of source RarId and document registration id; its predicate admits every
     * document, deleted ones and all statuses included.
     */
    private final DefaultIndexedView<EgaisAbstractInternalDocument, Pair<String, String>, Date, Guid> indexBySourceRarIdDocumentRegId;

    /**
     * Every repeal request, keyed by source RarId and the registration id of the document being
     * repealed rather than the repeal's own id.
     */
    private final DefaultIndexedView<EgaisRequestRepeal, Pair<String, String>, Date, Guid> indexBySourceRarIdRepealedDocumentRegId;
    /**
     * Repeal requests with a repealed incoming request number, keyed by the EgaisRequestRepealInfo
     * built from each one and read through getUniqueElement.
     */
    private final DefaultIndexedView<EgaisRequestRepeal, EgaisRequestRepealInfo, Date, Guid> indexIncomingRequestRepeals;

    public LoadedEgaisInternalDocumentsDao(@NotNull AbstractMemoryEntityManager memoryEntityManager) {

        // The register part of the key comes only from documents implementing WithEgaisRegister;
        // any other document gets null there, so lookups for such types must pass null as
        // direction. Status is also part of the key, so a lookup must name the exact status it
        // wants.
        indexBySenderRarIdTypeAutomaticNew = new DefaultIndexedView<EgaisAbstractInternalDocument, InternalKey, Date, Guid>("EgaisInternalDocument_sourceRarId_type_auto",
            document -> new InternalKey(document.getSourceRarId(), document.getType(),
                        document instanceof WithEgaisRegister ? ((WithEgaisRegister) document).getEgaisRegister() : null, document.getStatus()), IndexHashingStrategy.EQUALITY,
            document -> !document.isDeleted() && document.isAutomatic() &&
                    (document.getStatus() == UPDATING || document.getStatus() == NO_ACK), FUNCTION_ID,
            Ordering.natural().nullsFirst(),AbstractExternalDocument::getDateIncoming,
            Ordering.natural().nullsFirst(), false
        );


        // Same key shape as the automatic view, but the predicate ignores isAutomatic, so
        // automatic documents in TO_SEND are found here alongside manual ones.
        indexBySenderRarIdTypeStatusPartial = new DefaultIndexedView<EgaisAbstractInternalDocument, InternalKey, Date, Guid>("EgaisInternalDocument_sourceRarId_type_status",
            document -> new InternalKey(document.getSourceRarId(), document.getType(),
                        document instanceof WithEgaisRegister ? ((WithEgaisRegister) document).getEgaisRegister() : null, document.getStatus()),
                IndexHashingStrategy.EQUALITY,
                document -> !document.isDeleted() && document.getStatus() == TO_SEND,
                FUNCTION_ID,
                Ordering.natural().nullsFirst(), AbstractExternalDocument::getDateIncoming,
                Ordering.natural().nullsFirst(), false);

        // Same key shape again; only the PENDING_TO_SEND status passes the predicate.
        indexBySenderRarIdTypePending = new DefaultIndexedView<EgaisAbstractInternalDocument, InternalKey, Date, Guid>("EgaisInternalDocument_sourceRarId_type_pending",
                document -> new InternalKey(document.getSourceRarId(), document.getType(),
                        document instanceof WithEgaisRegister ? ((WithEgaisRegister) document).getEgaisRegister() : null, document.getStatus()),
                IndexHashingStrategy.EQUALITY,
                document -> !document.isDeleted() && document.getStatus() == PENDING_TO_SEND,
                FUNCTION_ID,
                Ordering.natural().nullsFirst(), AbstractExternalDocument::getDateIncoming,
                Ordering.natural().nullsFirst(), false);

        // Unlike the InternalKey views, the sort value is getDateEffectiveForFifo instead of the
        // incoming date, which is what lets getEgaisNotEditableDocuments select documents by that
        // date range.
        indexBySenderRarAccountable = new DefaultIndexedView<EgaisAbstractInternalDocument, String, Date, Guid>("EgaisInternalDocument_sourceRarId_accountable",
                EgaisAbstractInternalDocument::getSourceRarId, IndexHashingStrategy.EQUALITY,
                aclDocument -> !aclDocument.isDeleted() && aclDocument.getStatus().isAccountable(),
                FUNCTION_ID,
                Ordering.natural().nullsFirst(), EgaisAbstractDocument::getDateEffectiveForFifo,
                Ordering.natural().nullsFirst(), false);


        // Both the sort value and the id are FUNCTION_ID here, and the last flag is true, as it
        // also is for the incoming-repeal view; these two views are the ones read with
        // getUniqueElement.
        indexByReplyId = new DefaultIndexedView<EgaisAbstractInternalDocument, String, Guid, Guid>("EgaisInternalDocument_replyId",
                EgaisAbstractDocument::getReplyId, IndexHashingStrategy.EQUALITY,
                document -> document.getReplyId() != null,
                FUNCTION_ID,
                Ordering.natural().nullsFirst(), FUNCTION_ID,
                Ordering.natural().nullsFirst(), true
        );

        // The always-true predicate means deleted documents and every status show up in
        // getEgaisDocume3ntsByRegId results.
        indexBySourceRarIdDocumentRegId = new DefaultIndexedView<EgaisAbstractInternalDocument, Pair<String, String>, Date, Guid>("EgaisInternalDocument_sourceRarId_documentRegId",
                document -> Pair.create(document.getSourceRarId(), document.getDocumentRegId()), IndexHashingStrategy.EQUALITY,
                document -> true,
                FUNCTION_ID,
                Ordering.natural().nullsFirst(), AbstractExternalDocument::getDateIncoming,
                Ordering.natural().nullsFirst(), false);

        // Typed on EgaisRequestRepeal, so the key function can call getRepealedRegId; the
        // always-true predicate includes repeals of every status.
        indexBySourceRarIdRepealedDocumentRegId = new DefaultIndexedView<EgaisRequestRepeal, Pair<String, String>, Date, Guid>("EgaisRequestRepeal_sourceRarId_repealedDocumentRegId",
                repeal -> Pair.create(repeal.getSourceRarId(), repeal.getRepealedRegId()),
                IndexHashingStrategy.EQUALITY,
                document -> true,
                FUNCTION_ID,
                Ordering.natural().nullsFirst(), AbstractExternalDocument::getDateIncoming,
                Ordering.natural().nullsFirst(), false);

        // The key is whatever ofIncomingNullable returns for the repeal; the predicate keeps out
        // repeals without a repealed incoming request number.
        indexIncomingRequestRepeals = new DefaultIndexedView<EgaisRequestRepeal, EgaisRequestRepealInfo, Date, Guid>("EgaisInternalDocument_incomingRequestRepeals",
                repeals -> {
                    return EgaisRequestRepealInfo.ofIncomingNullable(repeals);

                },
                IndexHashingStrategy.EQUALITY,
                document -> document.getRepealedIncomingRequestNumber() != null,
                FUNCTION_ID,
                Ordering.natural().nullsFirst(), AbstractExternalDocument::getDateIncoming,
                Ordering.natural().nullsFirst(), true);

        // Each view is handed to the entity manager under the entity class it indexes: the six
        // document views under EgaisAbstractInternalDocument here, the two repeal views under
        // EgaisRequestRepeal below.
        memoryEntityManager.addIndexedView(EgaisAbstractInternalDocument.class, indexBySenderRarIdTypeStatusPartial);
        memoryEntityManager.addIndexedView(EgaisAbstractInternalDocument.class, indexBySenderRarIdTypeAutomaticNew);
        memoryEntityManager.addIndexedView(EgaisAbstractInternalDocument.class, indexBySenderRarAccountable);
        memoryEntityManager.addIndexedView(EgaisAbstractInternalDocument.class, indexByReplyId);
        memoryEntityManager.addIndexedView(EgaisAbstractInternalDocument.class, indexBySourceRarIdDocumentRegId);
        memoryEntityManager.addIndexedView(EgaisAbstractInternalDocument.class, indexBySenderRarIdTypePending);


        memoryEntityManager.addIndexedView(EgaisRequestRepeal.class, indexBySourceRarIdRepealedDocumentRegId);
        memoryEntityManager.addIndexedView(EgaisRequestRepeal.class, indexIncomingRequestRepeals);

    }

    /**
     * @param senderRarId client's RarId
     * @return All of the client's automatic EgaisShopWriteoff documents having one of the given statuses
     */
    @NotNull
    public List<EgaisShopWriteoff> getEgaisShopWriteoffsAutomatic(@NotNull String senderRarId, @Nullable EgaisRegister egaisRegister, @NotNull EgaisInternalDocumentStatus status, EgaisInternalDocumentStatus... otherStatuses) {
        // Gathers the required status and any extras; each status produces its own keys, since
        // status is part of InternalKey.
        Collection<EgaisInternalDocumentStatus> statuses = new ArrayList<>();
        statuses.add(status);
        // A caller can pass an explicit null array for the varargs; the guard keeps that from
        // throwing inside Arrays.asList.
        if (otherStatuses != null)
            statuses.addAll(Arrays.asList(otherStatuses));
        // Reads the automatic view, which holds only UPDATING and NO_ACK documents, so any other
        // status just adds keys that match nothing. Example: statuses UPDATING and NO_ACK with
        // register R give two keys, (rarId, EGAIS_SHOP_WRITEOFF, R, UPDATING) and (rarId,
        // EGAIS_SHOP_WRITEOFF, R, NO_ACK); a null register instead fans out to every register plus
        // none.
        Collection<EgaisAbstractInternalDocument> documents = indexBySenderRarIdTypeAutomaticNew.getAll(
               InternalKey.enumerate(
                        senderRarId,
                        EgaisDocumentTypes.EGAIS_SHOP_WRITEOFF,
                        egaisRegister==null ? null : Collections.singleton(egaisRegister),
                        statuses));

        // The raw Collection cast skips any element type check, so the result type rests on the
        // document type named in the key; the copy gives the caller a list of its own.
        return new ArrayList<EgaisShopWriteoff>((Collection) documents);
    }

    /**
     * @param senderRarId client's RarId
     * @return All of the client's EgaisShopIncoming documents for status TO_SEND
     */
    @NotNull
    public List<EgaisShopIncoming> getEgaisShopIncomingsToSend(@NotNull String senderRarId) {
        // Passes a null register, so only incoming documents whose key has no register are
        // matched.
        Collection<EgaisAbstractInternalDocument> documents = indexBySenderRarIdTypeStatusPartial.getAll(
                new InternalKey(
                        senderRarId,
                        EgaisDocumentTypes.EGAIS_SHOP_INCOMING,
                        null,
                        TO_SEND));

        return new ArrayList<EgaisShopIncoming>((Collection) documents);

    }

    /**
     * @param senderRarId client's RarId
     * @return All of the client's EgaisShopTransfer documents for direction = direction and status = TO_SEND
     */
    @NotNull
    public List<EgaisShopTransfer> getEgaisShopTransfersToSend(@NotNull String senderRarId, @NotNull EgaisShopTransferDirection direction) {
        // direction.toRegister() fills the register part of the key, so transfers of different
        // directions never mix in one result.
        Collection<EgaisAbstractInternalDocument> documents = indexBySenderRarIdTypeStatusPartial.getAll(
                new InternalKey(
                        senderRarId,
                        EgaisDocumentTypes.EGAIS_SHOP_TRANSFER,
                        direction.toRegister(),
                        TO_SEND));

        return new ArrayList<EgaisShopTransfer>((Collection) documents);
    }

    /**
     * @param senderRarId client's RarId
     * @return All of the client's EgaisShopWriteOff documents for status TO_SEND - including those generated by the system automatically
     */
    @NotNull
    public List<EgaisShopWriteoff> getEgaisShopWriteoffsToSend(@NotNull String senderRarId, @NotNull EgaisRegister egaisRegister) {
        // Finds manual and automatic write-offs alike, since this view ignores isAutomatic, but
        // only those in the given register.
        Collection<EgaisAbstractInternalDocument> documents = indexBySenderRarIdTypeStatusPartial.getAll(
                new InternalKey(
                        senderRarId,
                        EgaisDocumentTypes.EGAIS_SHOP_WRITEOFF,
                        egaisRegister,
                        TO_SEND));

        return new ArrayList<EgaisShopWriteoff>((Collection) documents);
    }

    /**
     * @param senderRarId client's RarId
     * @return All of the client's EgaisRequestRepeal documents for status TO_SEND repealing documents of the given type
     */
    @NotNull
    public List<EgaisRequestRepeal> getEgaisRequestRepealsToSend(@NotNull String senderRarId, @NotNull EgaisDocumentTypes repealDocumentType) {
        // The key cannot carry the repealed document's type, so all of the sender's TO_SEND
        // repeals are fetched and narrowed afterwards.
        Collection<EgaisAbstractInternalDocument> documents = indexBySenderRarIdTypeStatusPartial.getAll(
                new InternalKey(
                        senderRarId,
                        EgaisDocumentTypes.EGAIS_REQUEST_REPEAL,
                        null,
                        TO_SEND));
        List<EgaisRequestRepeal> repeals = new ArrayList<EgaisRequestRepeal>((Collection) documents);
        // Keeps only repeals whose repealed document type is the one requested; removeIf works on
        // the fresh copy, so the view's own collection is left as it is.
        repeals.removeIf(d -> d.getRepealedDocumentType() != repealDocumentType);
        return repeals;
    }

    /**
     * @param senderRarId client's RarId
     * @return All of the client's EgaisMarkBalanceQuery documents for status TO_SEND
     */
    @NotNull
    public List<EgaisMarkBalanceQuery> getEgaisMarkBalanceQueriesToSend(@NotNull String senderRarId) {

        // Register is null, matching how the key function treats documents that carry no register.
        Collection<EgaisAbstractInternalDocument> documents = indexBySenderRarIdTypeStatusPartial.getAll(
                new InternalKey(
                        senderRarId,
                        EGAIS_MARK_BALANCE_QUERY,
                        null,
                        TO_SEND));

        return new ArrayList<EgaisMarkBalanceQuery>((Collection) documents);
    }

    /**
     * @param senderRarId client's RarId
     * @return All of the client's EgaisMarkBalanceQuery documents for status PENDING_TO_SEND
     */
    @NotNull
    public List<EgaisMarkBalanceQuery> getEgaisMarkBalanceQueriesPending(@NotNull String senderRarId) {

        // Reads the pending view, the only InternalKey view that admits PENDING_TO_SEND documents;
        // the same key on the TO_SEND view would find nothing.
        Collection<EgaisAbstractInternalDocument> documents = indexBySenderRarIdTypePending.getAll(
                new InternalKey(
                        senderRarId,
                        EGAIS_MARK_BALANCE_QUERY,
                        null,
                        PENDING_TO_SEND));

        return new ArrayList<EgaisMarkBalanceQuery>((Collection) documents);
    }

    /**
     * @param senderRarId client's RarId
     * @return All of the client's EgaisMarkFix documents for status TO_SEND
     */
    @NotNull
    public List<EgaisMarkFix> getEgaisMarkFixToSend(@NotNull String senderRarId) {

        // Same pattern as the balance queries: null register, TO_SEND status, no further
        // filtering.
        Collection<EgaisAbstractInternalDocument> documents = indexBySenderRarIdTypeStatusPartial.getAll(
                new InternalKey(
                        senderRarId,
                        EGAIS_MARK_FIX,
                        null,
                        TO_SEND));

        return new ArrayList<EgaisMarkFix>((Collection) documents);
    }

    /**
     * @param senderRarId client's RarId
     * @return All of the client's EgaisMarkUnFix documents for status TO_SEND
     */
    @NotNull
    public List<EgaisMarkUnFix> getEgaisMarkUnfixToSend(@NotNull String senderRarId) {

        // Unfix documents use their own type in the key, so they never appear among the fix
        // results above.
        Collection<EgaisAbstractInternalDocument> documents = indexBySenderRarIdTypeStatusPartial.getAll(
                new InternalKey(
                        senderRarId,
                        EGAIS_MARK_UNFIX,
                        null,
                        TO_SEND));

        return new ArrayList<EgaisMarkUnFix>((Collection) documents);
    }

    /**
     * Starts from the client queries of this API version, keeps those whose parameter map equals
     * queryParams entry by entry, then returns the first in PROCESSING_ORDER, or null when none
     * match.
     */
    @Nullable
    public EgaisQueryOrganization getEgaisQueryOrganizationToSendFirst(@NotNull String senderRarId, @NotNull EgaisApiVersion egaisApiVersion, @NotNull SortedMap<String, String> queryParams) {

        return getEgaisQueryOrganizationsToSend(senderRarId, egaisApiVersion)
                .stream()
                .filter(d -> d.getParameters().equals(queryParams))
                .sorted(EgaisAbstractDocument.PROCESSING_ORDER)
                .findFirst()
                .orElse(null);
    }

    /**
     * Organization queries of every kind share one key, so the type and version checks happen
     * after the lookup.
     */
    @NotNull
    public List<EgaisQueryOrganization> getEgaisQueryOrganizationsToSend(@NotNull String senderRarId, @NotNull EgaisApiVersion egaisApiVersion) {

        Collection<EgaisAbstractInternalDocument> rawDocuments = indexBySenderRarIdTypeStatusPartial.getAll(
                new InternalKey(
                        senderRarId,
                        EGAIS_QUERY_ORGANIZATION,
                        null,
                        TO_SEND
                )
        );
        // The double cast through raw Collection reinterprets the view's result without copying
        // it; elements are not type-checked until they are used.
        Collection<EgaisQueryOrganization> allDocuments = (Collection<EgaisQueryOrganization>) (Collection) rawDocuments;


        // Keeps only QUERY_CLIENT queries whose query version equals the requested one;
        // SET_TTN_VERSION queries with the same key are left to getEgaisQuerySetTtnVersionToSend.
        List<EgaisQueryOrganization> documents = allDocuments.stream()
                .filter(d -> egaisApiVersion == d.getVersionQuery() && d.getQueryOrganizationType() == EgaisQueryOrganizationType.QUERY_CLIENT)
                .collect(Collectors.toList());

        return documents;
    }

    @NotNull
    public List<EgaisQueryOrganization> getEgaisQuerySetTtnVersionToSend(@NotNull String senderRarId) {

        // Uses the same key as client organization queries, but the filter below checks only the
        // query type and applies no API version filter.
        Collection<EgaisAbstractInternalDocument> rawDocuments = indexBySenderRarIdTypeStatusPartial.getAll(
                new InternalKey(
                        senderRarId,
                        EGAIS_QUERY_ORGANIZATION,
                        null,
                        TO_SEND
                )
        );
        Collection<EgaisQueryOrganization> allDocuments = (Collection<EgaisQueryOrganization>) (Collection) rawDocuments;


        List<EgaisQueryOrganization> documents = allDocuments.stream()
                .filter(d -> d.getQueryOrganizationType() == EgaisQueryOrganizationType.SET_TTN_VERSION)
                .collect(Collectors.toList());

        return documents;
    }

    /**
     * Same selection as the organization variant: version filter, parameter map equality, then the
     * first in PROCESSING_ORDER, or null.
     */
    @Nullable
    public EgaisQueryProduct getEgaisQueryProductToSendFirst(@NotNull String senderRarId, @NotNull EgaisApiVersion egaisApiVersion, @NotNull SortedMap<String, String> queryParams) {

        return getEgaisQueryProductsToSend(senderRarId, egaisApiVersion)
                .stream()
                .filter(d -> d.getParameters().equals(queryParams))
                .sorted(EgaisAbstractDocument.PROCESSING_ORDER)
                .findFirst()
                .orElse(null);
    }

    @NotNull
    public List<EgaisQueryProduct> getEgaisQueryProductsToSend(@NotNull String senderRarId, @NotNull EgaisApiVersion egaisApiVersion) {

        // Product queries have their own document type, so no query-type check is needed, only the
        // version filter below.
        Collection<EgaisAbstractInternalDocument> rawDocuments = indexBySenderRarIdTypeStatusPartial.getAll(
                new InternalKey(
                        senderRarId,
                        EGAIS_QUERY_PRODUCT,
                        null,
                        TO_SEND
                )
        );
        Collection<EgaisQueryProduct> allDocuments = (Collection<EgaisQueryProduct>) (Collection) rawDocuments;


        List<EgaisQueryProduct> documents = allDocuments.stream()
                .filter(d -> egaisApiVersion == d.getVersionQuery())
                .collect(Collectors.toList());

        return documents;
    }

    /**
     * Objects.equals lets a stored query with a null getaRegId be compared without throwing; such
     * a query never matches, because aRegId is non-null.
     */
    @Nullable
    public EgaisQueryFormA getEgaisQueryFormAToSendFirst(@NotNull String senderRarId, @NotNull EgaisApiVersion egaisApiVersion, @NotNull String aRegId) {

        return getEgaisQueryFormAToSend(senderRarId, egaisApiVersion)
                .stream()
                .filter(d -> Objects.equals(d.getaRegId(), aRegId))
                .sorted(EgaisAbstractDocument.PROCESSING_ORDER)
                .findFirst()
                .orElse(null);
    }

    @NotNull
    public List<EgaisQueryFormA> getEgaisQueryFormAToSend(@NotNull String senderRarId, @NotNull EgaisApiVersion egaisApiVersion) {

        // Form A queries are selected by version only here; matching by aRegId happens in
        // getEgaisQueryFormAToSendFirst.
        Collection<EgaisAbstractInternalDocument> rawDocuments = indexBySenderRarIdTypeStatusPartial.getAll(
                new InternalKey(
                        senderRarId,
                        EGAIS_QUERY_FORM_A,
                        null,
                        TO_SEND
                )
        );
        Collection<EgaisQueryFormA> allDocuments = (Collection<EgaisQueryFormA>) (Collection) rawDocuments;


        List<EgaisQueryFormA> documents = allDocuments.stream()
                .filter(d -> egaisApiVersion == d.getVersionQuery())
                .collect(Collectors.toList());

        return documents;
    }

    @NotNull
    public List<EgaisQueryNotAnsweredInvoices> getEgaisQueryNotAnsweredInvoicesToSend(@NotNull String senderRarId) {
        // No version or parameter filter applies; every TO_SEND query of this type for the sender
        // is returned.
        Collection<EgaisAbstractInternalDocument> documents = indexBySenderRarIdTypeStatusPartial.getAll(
                new InternalKey(
                        senderRarId,
                        EGAIS_QUERY_NOT_ANSWERED_INVOICES,
                        null,
                        TO_SEND));

        return new ArrayList<EgaisQueryNotAnsweredInvoices>((Collection) documents);
    }


    @Nullable
    public EgaisQueryResendInvoice getEgaisQueryResendInvoiceToSendFirst(@NotNull String senderRarId, @NotNull String wbRegId) {

        // getWbRegId is dereferenced directly, so every stored resend query in TO_SEND needs a
        // non-null wbRegId for this to complete.
        return getEgaisQueryResendInvoiceToSend(senderRarId)
                .stream()
                .filter(d -> d.getWbRegId().equals(wbRegId))
                .sorted(EgaisAbstractDocument.PROCESSING_ORDER)
                .findFirst()
                .orElse(null);
    }

    @NotNull
    public List<EgaisQueryResendInvoice> getEgaisQueryResendInvoiceToSend(@NotNull String senderRarId) {
        Collection<EgaisAbstractInternalDocument> documents = indexBySenderRarIdTypeStatusPartial.getAll(
                new InternalKey(
                        senderRarId,
                        EGAIS_QUERY_RESEND_INVOICE,
                        null,
                        TO_SEND));

        return new ArrayList<EgaisQueryResendInvoice>((Collection) documents);
    }

    @NotNull
    public List<EgaisAbstractInternalDocument<EgaisAbstractDocumentItem>> getEgaisNotEditableDocuments(@NotNull String senderRarAccId, @NotNull Date dateFrom) {
        // searchRange returns the sender's accountable documents whose FIFO effective date is at
        // or after dateFrom, as greaterOrEqualsThan names it; documents without accountable status
        // are never in this view.
        Collection<EgaisAbstractInternalDocument> accountable = indexBySenderRarAccountable.searchRange(
                senderRarAccId,
                IntervalCriteria.greaterOrEqualsThan(dateFrom));
        return new ArrayList<EgaisAbstractInternalDocument<EgaisAbstractDocumentItem>>((Collection) accountable);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <TDoc extends EgaisAbstractInternalDocument> TDoc getEgaisDocumentByReplyId(@NotNull String replyId) {
        // Unchecked cast: the TDoc the caller picks is not verified, so a wrong type only fails as
        // a ClassCastException where the result is used.
        return (TDoc) indexByReplyId.getUniqueElement(replyId);
    }


    @NotNull
    public <TDoc extends EgaisAbstractInternalDocument<?>> List<TDoc> getEgaisDocume3ntsByRegId(@NotNull Class<TDoc> cls, @NotNull String sourceRarId, @NotNull String documentRegId){

        // Returns every document for this sender and registration id, of any class and status,
        // deleted ones included.
        Collection<EgaisAbstractInternalDocument> allDocuments = indexBySourceRarIdDocumentRegId.getAll(Pair.create(sourceRarId, documentRegId));
        List<EgaisAbstractInternalDocument> documents = new ArrayList<>(allDocuments);
        // isAssignableFrom keeps instances of cls and of its subclasses; working on a copy leaves
        // the view's collection untouched.
        documents.removeIf(d -> !cls.isAssignableFrom(d.getClass()));

        return (List<TDoc>) (List) documents;
    }

    @NotNull
    public List<EgaisRequestRepeal> getEgaisRequestRepealsByRegId(@NotNull String sourceRarId, @NotNull String documentRegId){


        // Because the key is the repealed document's id, this returns the repeals aimed at
        // documentRegId, not a repeal whose own id is documentRegId.
        Collection<EgaisRequestRepeal> documents = indexBySourceRarIdRepealedDocumentRegId.getAll(Pair.create(sourceRarId, documentRegId));
        return new ArrayList<EgaisRequestRepeal>(documents);
    }

    @Nullable
    public EgaisRequestRepeal getIncomingEgaisRequestRepeal(@NotNull EgaisRequestRepealInfo info){
        // info must equal the key ofIncomingNullable built for the stored repeal; repeals without
        // a repealed incoming request number never match.
        return indexIncomingRequestRepeals.getUniqueElement(info);
    }


    /**
     * Composite key shared by three views; its fields are final, and equality compares all four,
     * so a lookup matches only documents with exactly this sender, type, register and status.
     */
    private static final class InternalKey {
        @NotNull
        final private String fsRarId;

        @NotNull
        final private EgaisDocumentTypes type;

        /**
         * Null stands for a document without a register and is a key value in its own right, not a
         * wildcard; enumerate is the way to ask for several registers at once.
         */
        @Nullable
        final private EgaisRegister direction;

        @NotNull
        final private EgaisInternalDocumentStatus status;

        public InternalKey(@NotNull String fsRarId, @NotNull EgaisDocumentTypes type, @Nullable EgaisRegister direction,@NotNull EgaisInternalDocumentStatus status) {
            this.fsRarId = fsRarId;
            this.type = type;
            this.direction = direction;
            this.status = status;
        }


        /**
         * Builds keys for every status; a null direction collection means any direction, including none.
         */
        public static  @NotNull Collection<InternalKey> enumerate(@NotNull String fsRarId, @NotNull EgaisDocumentTypes type,@Nullable Collection<EgaisRegister> directions, @NotNull Collection<EgaisInternalDocumentStatus> statuses) {
            // Produces the cross product of statuses and registers. Example: two statuses with
            // directions null give, for each status, one key with a null register followed by one
            // key per EgaisRegister value; empty statuses give no keys.
            List<InternalKey> keys = new ArrayList<>();
            for (EgaisInternalDocumentStatus status : statuses) {
                Collection<EgaisRegister> effectiveDirections = new ArrayList<>();
                if (directions==null) {
                    // The null entry comes first so documents whose key has no register are
                    // matched too.
                    effectiveDirections.add(null);
                    effectiveDirections.addAll(Arrays.asList(EgaisRegister.values()));
                } else {
                    // An empty, non-null directions collection adds no registers, so no keys are
                    // built and the lookup returns nothing.
                    effectiveDirections.addAll(directions);
                }
                for (EgaisRegister direction : effectiveDirections) {
                   keys.add(new InternalKey(fsRarId, type, direction, status));
                }
            }
            return keys;

        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Compares exact classes rather than using instanceof; InternalKey is final, so the
            // two checks agree.
            if (o == null || getClass() != o.getClass()) return false;
            final InternalKey that = (InternalKey) o;
            return Objects.equals(this.fsRarId, that.fsRarId) &&
                    Objects.equals(this.type, that.type) &&
                    Objects.equals(this.direction, that.direction) &&
                    Objects.equals(this.status, that.status);
        }

        @Override
        public int hashCode() {
            // Hashes the same four fields that equals compares, which the EQUALITY hashing
            // strategy of the views relies on; adding a field means updating both methods.
            return Objects.hash(fsRarId, type, direction, status);
        }

        @Override
        public String toString() {
            // Lists all four fields for readable output; neither equality nor hashing uses it.
            return MoreObjects.toStringHelper(this)
                    .add("fsRarId", fsRarId)
                    .add("type", type)
                    .add("direction", direction)
                    .add("status", status)
                    .toString();
        }
    }
}
