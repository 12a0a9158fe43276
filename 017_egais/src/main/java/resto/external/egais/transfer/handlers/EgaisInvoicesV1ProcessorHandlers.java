/*
 * Handles received version 1 waybill messages. A waybill creates or refreshes an incoming invoice,
 * and a waybill act records the recipient's answer on an outgoing invoice. An InformB registration
 * is saved as a B ticket whose registration IDs are copied onto invoices, and tickets and confirm
 * tickets move invoice statuses. Each public entry point asserts it is outside an executor
 * context, runs its body through runTransacted, then calls a @Transactional helper. A B ticket may
 * arrive before or after its waybill, so both paths look for the other.
 */
package resto.external.egais.transfer.handlers;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.RestoException;
import resto.caller.TerminalSessionImpl;
import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoExecutor;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Transactional;
import resto.external.egais.EgaisDocumentTypes;
import resto.external.egais.EgaisDocumentsEvents;
import resto.external.egais.EgaisHelper;
import resto.external.egais.dao.LoadedEgaisBalanceDocumentsDao;
import resto.external.egais.dao.LoadedEgaisIncomingDocumentsDao;
import resto.external.egais.dao.LoadedEgaisInternalDocumentsDao;
import resto.external.egais.dao.LoadedEgaisOutgoingDocumentsDao;
import resto.external.egais.dto.generated.AcceptTypeV1;
import resto.external.egais.dto.generated.ConclusionType;
import resto.external.egais.dto.generated.ConclusionType2;
import resto.external.egais.dto.generated.ConfirmTicketType;
import resto.external.egais.dto.generated.InformAType;
import resto.external.egais.dto.generated.InformBPositionType;
import resto.external.egais.dto.generated.OrgInfo;
import resto.external.egais.dto.generated.PositionTypeActV1;
import resto.external.egais.dto.generated.PositionTypeTtnV1;
import resto.external.egais.dto.generated.ProductInfo;
import resto.external.egais.dto.generated.TicketType;
import resto.external.egais.dto.generated.WayBillActType;
import resto.external.egais.dto.generated.WayBillInformBRegType;
import resto.external.egais.dto.generated.WayBillType;
import resto.external.egais.dto.generated.WbUnitTypeV1;
import resto.external.egais.model.EgaisAbstractDocument;
import resto.external.egais.model.EgaisAbstractInternalDocument;
import resto.external.egais.model.EgaisAbstractInvoice;
import resto.external.egais.model.EgaisAbstractInvoiceItem;
import resto.external.egais.model.EgaisApiVersion;
import resto.external.egais.model.EgaisBTicket;
import resto.external.egais.model.EgaisBTicketItem;
import resto.external.egais.model.EgaisOrganizationInfo;
import resto.external.egais.model.EgaisProductInfo;
import resto.external.egais.model.balance.EgaisBalanceDocument;
import resto.external.egais.model.entities.EgaisQueryOrganization;
import resto.external.egais.model.entities.EgaisQueryOrganizationType;
import resto.external.egais.model.entities.EgaisQueryResendInvoice;
import resto.external.egais.model.incoming.EgaisIncomingInvoice;
import resto.external.egais.model.incoming.EgaisIncomingInvoiceConfirmStatus;
import resto.external.egais.model.incoming.EgaisIncomingInvoiceItem;
import resto.external.egais.model.incoming.EgaisIncomingInvoiceStatus;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoice;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoiceConfirmStatus;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoiceItem;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoiceStatus;
import resto.external.egais.model.repeal.EgaisRequestRepeal;
import resto.external.egais.model.ticketinfo.EgaisConfirmData;
import resto.external.egais.model.ticketinfo.EgaisConfirmTicketData;
import resto.external.egais.model.ticketinfo.EgaisDocType;
import resto.external.egais.model.ticketinfo.EgaisOperationName;
import resto.external.egais.model.ticketinfo.EgaisResultStatus;
import resto.external.egais.service.EgaisDocumentsService;
import resto.external.egais.transfer.EgaisInvoiceItemsLinker;
import resto.external.egais.transfer.EgaisReceivedData;
import resto.external.egais.transfer.EgaisUnknownReplyIdException;
import resto.localization.generated.RestoServerErrors;
import resto.rpc.NotTransacted;
import resto.utils.Util;
import resto.utils.log4j.RestoLogger;

/**
 * Обработчики документов-счетов-фактур версии 1.0.
 */
public class EgaisInvoicesV1ProcessorHandlers
{
    private static final RestoLogger LOG = RestoLogger.getLogger( EgaisInvoicesV1ProcessorHandlers.class );

    /**
     * Entry point for a received WayBill. It reads the header key and converts shipper and
     * consignee, and both must carry a client registration ID. A waybill whose consignee is not
     * the RAR ID the message came for is rejected. Everything else is handed to
     * processWayBillV1Internal inside one runTransacted call.
     */
    @NotTransacted
    public static void processWayBillV1( final EgaisReceivedData query, final WayBillType wayBill )
    {
        // Fails fast when called from inside an executor context, before any lookup or write is
        // made.
        RestoServiceLocator.get( RestoExecutor.class ).assertNotInsideContext();

        RestoServiceLocator.get( EntityManager.class ).runTransacted( () ->
        {
            // Identity may be null. It is passed on as @Nullable and, together with number, date,
            // shipper and recipient, forms the lookup key for both the invoice and any saved B
            // ticket.
            String identity = wayBill.getIdentity();

            String wbNumber = wayBill.getHeader().getNUMBER();
            Date wbDate = wayBill.getHeader().getDate();

            EgaisOrganizationInfo shipperInfo = EgaisEntityHandlers.toOrganizationInfo( "shipper", Util.requireNonNull( wayBill.getHeader().getShipper(), "shipper must be not null" ) );
            String shipperRarId = Util.requireNonNull( shipperInfo.getClientRegId(), "shipper clientRegId must be not null" );

            EgaisOrganizationInfo recipientInfo = EgaisEntityHandlers.toOrganizationInfo( "consignee", Util.requireNonNull( wayBill.getHeader().getConsignee(), "consignee must be not null" ) );
            String recipientRarId = Util.requireNonNull( recipientInfo.getClientRegId(), "consignee clientRegId must be not null" );

            // The consignee must be the side the message was received for. Objects.equals treats a
            // null source RAR ID as unequal to the non-null consignee ID, so in that case the
            // displayable mismatch error is raised here, before the null check below is reached.
            if ( !Objects.equals( query.getSourceRarId(), recipientRarId ) )
            {
                throw DisplayableException.error( RestoServerErrors.EgaisDocumentRarIdAndSourceRarIdAreDifferent,
                                                  recipientRarId,
                                                  query.getSourceRarId() );
            }
            String sourceRarId = Util.requireNonNull( query.getSourceRarId(), String.format( "Null utmRarId in %s", query ) );

            processWayBillV1Internal( identity,
                                      wbNumber, wbDate,
                                      shipperInfo, shipperRarId,
                                      recipientInfo, recipientRarId,
                                      sourceRarId, query.getSenderRarId(),
                                      wayBill );
        } );
    }

    /**
     * Creates or refreshes the incoming invoice for the waybill key and rebuilds its items from
     * the waybill positions. An invoice found by the key is treated as an earlier version of the
     * same waybill: its statuses and derived fields are reset and its items cleared before
     * refilling. Afterwards it links products through the supplier price list and applies any B
     * ticket stored earlier for the same key. It then fires the update event for a refreshed
     * invoice and sends follow-up queries.
     */
    @Transactional
    private static void processWayBillV1Internal( final @Nullable String identity,
                                                  final @NotNull String wbNumber,
                                                  final @NotNull Date wbDate,
                                                  final @NotNull EgaisOrganizationInfo shipperInfo,
                                                  final @NotNull String shipperRarId,
                                                  final @NotNull EgaisOrganizationInfo recipientInfo,
                                                  final @NotNull String recipientRarId,
                                                  final @NotNull String sourceRarId,
                                                  final @NotNull String senderRarId,
                                                  final @NotNull WayBillType wayBill )
    {
        EgaisIncomingInvoice invoice = RestoServiceLocator.get( LoadedEgaisIncomingDocumentsDao.class )
                                                          .getEgaisInvoice( identity, shipperRarId, recipientRarId, wbNumber, wbDate );
        // Set true only when no invoice existed for the key; it suppresses the updated-by-supplier
        // event for a first version.
        boolean invoiceCreated = false;

        if ( invoice != null )
        {
            if ( LOG.isDebugEnabled() )
            {
                LOG.debug( String.format( "The next version of waybill received. Rolling back invoice statuses to %s, %s: %s",
                                          EgaisIncomingInvoiceStatus.NO_ACK, EgaisIncomingInvoiceConfirmStatus.RECEIVED, invoice ) );
            }
            // Reset first so that the repopulation below starts from an empty item list and a null
            // supplier block. Without it, old items would stay beside the new ones and item
            // numbers would continue from the old count. The reset also clears wbRegId, which is
            // why the unlink event follows.
            resetInvoiceStatuses( invoice );
            EgaisDocumentsEvents.fireEgaisInvoiceBTicketUnlinkedEvent( invoice );
        }
        else
        {
            // The department is resolved from the RAR ID the message arrived for. The new invoice
            // is saved at once, so it exists before items are added and before the linking steps
            // below run.
            DepartmentEntity department = EgaisHelper.tryResolveSingleDepartment( sourceRarId );
            invoice = new EgaisIncomingInvoice( EgaisApiVersion.V1, true, department, identity,
                                                sourceRarId, senderRarId, wbNumber, wbDate, shipperInfo, recipientInfo );
            invoice.setCreatedInfo( TerminalSessionImpl.getOperationInfo() );

            if ( LOG.isDebugEnabled() )
            {
                LOG.debug( String.format( "Created %s", invoice ) );
            }
            invoice.save();
            invoiceCreated = true;
        }
        // Stamped here and again at the end, after linking and queries have had their turn at the
        // invoice.
        invoice.setModifiedInfo( TerminalSessionImpl.getOperationInfo() );

        // The packed flag changes how quantities convert to the primary unit in
        // calcAmountInPrimaryUnit, so it is read once and reused for every position.
        final boolean isPacked = wayBill.getHeader().getUnitType() == WbUnitTypeV1.PACKED;
        invoice.setPacked( isPacked );
        invoice.setShippingDate( wayBill.getHeader().getShippingDate() );
        invoice.setTransportInfo( EgaisEntityHandlers.toTransportInfo( wayBill.getHeader().getTransport() ) );

        // The supplier block is optional. When present, its converted info is stored and a
        // matching user is looked up from it.
        if ( wayBill.getHeader().getSupplier() != null )
        {
            invoice.setSupplierInfo( EgaisEntityHandlers.toOrganizationInfo( "supplier", wayBill.getHeader().getSupplier() ) );
            if ( invoice.getSupplierInfo() != null )
            {
                invoice.setSupplier( EgaisHelper.tryResolveUser( invoice.getSupplierInfo() ) );
            }
        }

        invoice.setShipper( EgaisHelper.tryResolveUser( invoice.getShipperInfo() ) );
        // When supplierInfo stays null, either because the header has no supplier or because the
        // conversion returned null, the resolved shipper stands in as supplier. Because
        // resetInvoiceStatuses nulls supplierInfo, a supplier left over from an earlier version
        // cannot block this fallback on a refreshed invoice.
        if ( invoice.getSupplierInfo() == null && invoice.getShipper() != null )
        {
            invoice.setSupplier( invoice.getShipper() );
        }

        invoice.setInvoiceBase( wayBill.getHeader().getBase() );
        invoice.setConfirmedComment( wayBill.getHeader().getNote() );
        // updating() and update() bracket the change of the item list; every item below is added
        // between these two calls.
        invoice.updating();

        // A waybill without content or positions leaves the invoice with no items, but the rest of
        // the flow still runs.
        if ( wayBill.getContent() != null && wayBill.getContent().getPosition() != null )
        {
            for ( PositionTypeTtnV1 p : wayBill.getContent().getPosition() )
            {
                // Item numbers are 1-based and follow position order. The list was either cleared
                // by the reset or never had items, so the first position gets 1 and the third gets
                // 3. The number also tags the error messages below.
                final int itemNum = invoice.getItems().size() + 1;
                // Identity, InformA and its regId are mandatory for each position. A missing one
                // aborts the whole waybill with a message naming the item number and the invoice.
                final String identityId = Util.requireNonNull( p.getIdentity(),
                                                               String.format( "Null identityId, item: %d, invoice: %s", itemNum, invoice ) );
                final InformAType informAType = Util.requireNonNull( p.getInformA(),
                                                                     String.format( "Null informA, item: %d, invoice: %s", itemNum, invoice ) );
                final String aRegId = Util.requireNonNull( informAType.getRegId(),
                                                           String.format( "Null informA.regId, item: %d, invoice: %s", itemNum, invoice ) );

                ProductInfo product = Util.requireNonNull( p.getProduct(), "product must be not null" );
                EgaisProductInfo egaisProductInfo = EgaisEntityHandlers.toProductInfo( product );

                EgaisIncomingInvoiceItem item = new EgaisIncomingInvoiceItem( itemNum, identityId, egaisProductInfo, aRegId );
                item.setPackId( p.getPackID() );
                // Amount and primary-unit amount are set only when a quantity is present. A
                // position without a quantity keeps whatever amount a new item starts with.
                if ( p.getQuantity() != null )
                {
                    item.setAmount( p.getQuantity() );
                    item.setAmountInPrimaryUnit( EgaisHelper.calcAmountInPrimaryUnit( p.getQuantity(), egaisProductInfo, isPacked ) );
                }
                // The actual amount starts equal to the declared amount, including when no
                // quantity was given.
                item.setActualAmount( item.getAmount() );
                item.setPrice( p.getPrice() );
                item.setParty( p.getParty() );

                invoice.getItems().add( item );
            }
        }
        invoice.update();

        // Price-list linking needs a supplier, so it runs only when the supplier block or the
        // shipper fallback produced one. The waybill date is passed along with the invoice.
        if ( invoice.getSupplier() != null )
        {
            EgaisInvoiceItemsLinker.linkProductsBySupplierPriceList( invoice, invoice.getWbDate() );
        }

        // A B ticket may have been received and saved before this waybill. It is looked up by the
        // same key and linked now, so the invoice gets its wbRegId and per-item B registration IDs
        // without waiting for another ticket.
        EgaisBTicket bTicket = RestoServiceLocator.get( LoadedEgaisIncomingDocumentsDao.class )
                                                  .getEgaisBTicket( identity, wbNumber, wbDate,
                                                                    shipperRarId, recipientRarId );
        if ( bTicket != null )
        {
            LOG.info( String.format( "EgaisBTicket found in saved tickets for invoice: %s, ticket: %s", invoice, bTicket ) );
            // The wbRegId comes from the stored ticket. The recipient RAR ID was checked above to
            // equal the source, which is the same check processWayBillInformBRegInternal makes
            // before this call.
            processWayBillInformBRegForIncomingInvoiceInternal( invoice, bTicket, bTicket.getWbRegId(),
                                                                wbNumber, wbDate,
                                                                sourceRarId, recipientRarId, shipperRarId );
        }

        if ( !invoiceCreated )
        {
            EgaisDocumentsEvents.fireEgaisInvoiceUpdatedBySupplierEvent( invoice );
        }

        invoice.setModifiedInfo( TerminalSessionImpl.getOperationInfo() );

        // Runs after items, supplier and B ticket links are in place, so the queries see the final
        // state of the invoice.
        EgaisQueryProcessorHandlers.updateOrganizationIfApplicable( invoice );
        EgaisDocumentsService.sendNewQueriesV2( invoice );
    }

    /**
     * Returns an incoming invoice to its first-receipt state for a new waybill version: NO_ACK and
     * RECEIVED. Packing, transport, parties, base, replyId, store, comment, wbRegId and all items
     * are cleared. Number, date, shipper info and recipient info are left untouched, since they
     * form the key the invoice was found by.
     */
    protected static void resetInvoiceStatuses( final @NotNull EgaisIncomingInvoice invoice )
    {
        invoice.setStatus( EgaisIncomingInvoiceStatus.NO_ACK );
        invoice.setConfirmStatus( EgaisIncomingInvoiceConfirmStatus.RECEIVED );

        invoice.setPacked( null );
        invoice.setTransportInfo( null );

        invoice.setShipper( null );
        invoice.setSupplier( null );
        invoice.setSupplierInfo( null );

        invoice.setInvoiceBase( null );
        // With replyId cleared, tickets carrying the old reply ID no longer match this invoice
        // through getEgaisInvoiceByReplyId in processTicketInternal.
        invoice.setReplyId( null );

        invoice.setStore( null );

        invoice.setConfirmedComment( null );
        // Clearing wbRegId is why the caller fires the B-ticket unlinked event; a stored B ticket
        // can set it again later in the same call.
        invoice.setWbRegId( null );

        invoice.updating();
        // Items are cleared inside the same updating()/update() bracket that is used when they are
        // added.
        invoice.getItems().clear();
        invoice.update();
    }

    /**
     * Applies the recipient's WayBillAct to an outgoing invoice. The invoice is found by wbRegId
     * under the source RAR ID and must have been sent by that RAR ID. Its confirm status must
     * still be NOT_CONFIRMED and its status one of five sent or exchange-answered values, or the
     * act is refused with an exception.
     */
    @NotTransacted
    public static void processWayBillAct( final @NotNull EgaisReceivedData query,
                                          final @NotNull WayBillActType wayBillAct )
    {
        RestoServiceLocator.get( RestoExecutor.class ).assertNotInsideContext();

        RestoServiceLocator.get( EntityManager.class ).runTransacted( () ->
        {
            final String wbRegId = wayBillAct.getHeader().getWBRegId();
            final String actNumber = wayBillAct.getHeader().getACTNUMBER();
            final Date actDate = wayBillAct.getHeader().getActDate();

            // The invoice lookup is scoped to the source RAR ID, so a null source fails here
            // before any lookup.
            final String sourceRarId = Util.requireNonNull( query.getSourceRarId(), String.format( "Null sourceRarId in %s", query ) );
            final EgaisOutgoingInvoice outgoingInvoice = RestoServiceLocator.get( LoadedEgaisOutgoingDocumentsDao.class )
                                                                            .getEgaisInvoiceByWbRegId( sourceRarId, wbRegId );

            // With no matching invoice the act cannot be applied, and the whole message fails.
            if ( outgoingInvoice == null )
            {
                throw RestoException.format( "Failed to find outgoing invoice sent with utm: %s, wbRegId: %s. " +
                                                     "Unable to process wayBillAct number: %s, date: %tF",
                                             sourceRarId, wbRegId, actNumber, actDate );
            }

            if ( !Objects.equals( outgoingInvoice.getSenderRarId(), sourceRarId ) )
            {
                throw DisplayableException.error( RestoServerErrors.EgaisDocumentRarIdAndSourceRarIdAreDifferent,
                                                  outgoingInvoice.getSenderRarId(),
                                                  sourceRarId );
            }

            // Only one recipient answer is accepted. Any confirm status other than NOT_CONFIRMED,
            // for example one set by an earlier act, rejects the act.
            if ( outgoingInvoice.getConfirmStatus() != EgaisOutgoingInvoiceConfirmStatus.NOT_CONFIRMED )
            {
                throw RestoException.format( "Invoice already confirmed/rejected by recipient: %s", outgoingInvoice );
            }

            // The accepted statuses cover the normal case, CONFIRMED_BY_EGAIS, and states in which
            // the exchange's own ticket may not have been processed. Any other status throws.
            switch ( outgoingInvoice.getStatus() )
            {
                case TO_SEND:
                case SENT:
                case ERROR_TO_SEND:
                case CONFIRMED_BY_EGAIS:
                case REJECTED_BY_EGAIS:
                    break;

                default:
                    throw RestoException.format( "Failed to process wayBillAct for outgoing invoice. " +
                                                         "Bad invoice status: %s. Invoice: %s", outgoingInvoice.getStatus(), outgoingInvoice );
            }

            // An act that arrives before the invoice has reached CONFIRMED_BY_EGAIS is still
            // applied, only with a warning.
            if ( outgoingInvoice.getStatus() != EgaisOutgoingInvoiceStatus.CONFIRMED_BY_EGAIS )
            {
                LOG.warn.format( "WayBillAct received for outgoing invoice in " +
                                         "status %s. There may be skipped, non-processed (or processed with errors) tickets for this invoice: %s",
                                 outgoingInvoice.getStatus(), outgoingInvoice );
            }
            processWayBillActInternal( outgoingInvoice, wayBillAct );
            LOG.info( String.format( "WayBillAct changed status of outgoing invoice to %s/%s: %s",
                                     outgoingInvoice.getStatus(), outgoingInvoice.getConfirmStatus(), outgoingInvoice ) );
        } );
    }

    /**
     * Maps the act to a final state, and each outcome fires its own event. IsAccept REJECTED gives
     * DISCARDED and REJECTED_BY_RECIPIENT. Acceptance with no positions gives CONFIRMED and
     * CONFIRMED. Acceptance with positions gives CHANGED_BY_RECIPIENT and
     * CONFIRMED_WITH_CHANGES_BY_RECIPIENT, and writes each position's real quantity to the item
     * with the same B registration ID.
     */
    @Transactional
    private static void processWayBillActInternal( final @NotNull EgaisOutgoingInvoice outgoingInvoice,
                                                   final @NotNull WayBillActType wayBillAct )
    {
        // The act's confirm data is recorded for every outcome, before the status is decided.
        outgoingInvoice.setRecipientConfirmData( EgaisConfirmData.of( wayBillAct ) );

        // IsAccept is mandatory; a missing value throws NullPointerException before any status is
        // changed here.
        final AcceptTypeV1 acceptType = Objects.requireNonNull( wayBillAct.getHeader().getIsAccept() );
        final boolean isRejected = acceptType == AcceptTypeV1.REJECTED;
        final boolean isAcceptedWithoutChanges = wayBillAct.getContent() == null ||
                                                 wayBillAct.getContent().getPosition() == null ||
                                                 wayBillAct.getContent().getPosition().isEmpty();

        // Rejection is checked first, so a rejected act that lists positions is still a plain
        // rejection and its quantities are ignored.
        if ( isRejected )
        {
            outgoingInvoice.setConfirmStatus( EgaisOutgoingInvoiceConfirmStatus.DISCARDED );
            outgoingInvoice.setStatus( EgaisOutgoingInvoiceStatus.REJECTED_BY_RECIPIENT );
            EgaisDocumentsEvents.fireEgaisInvoiceRejectedEvent( outgoingInvoice );
        }
        else if ( isAcceptedWithoutChanges )
        {
            outgoingInvoice.setConfirmStatus( EgaisOutgoingInvoiceConfirmStatus.CONFIRMED );
            outgoingInvoice.setStatus( EgaisOutgoingInvoiceStatus.CONFIRMED );
            EgaisDocumentsEvents.fireEgaisInvoiceConfirmedEvent( outgoingInvoice );
        }
        else
        {
            outgoingInvoice.setConfirmStatus( EgaisOutgoingInvoiceConfirmStatus.CHANGED_BY_RECIPIENT );
            outgoingInvoice.setStatus( EgaisOutgoingInvoiceStatus.CONFIRMED_WITH_CHANGES_BY_RECIPIENT );

            outgoingInvoice.updating();
            // Example: a position with InformBRegId R2 and RealQuantity 8 sets actualAmount 8 on
            // the item whose bRegId is R2. Items the act does not name keep their current actual
            // amount. A single unknown ID throws and fails the act.
            for ( final PositionTypeActV1 position : wayBillAct.getContent().getPosition() )
            {
                final String informBRegId = position.getInformBRegId();
                final EgaisOutgoingInvoiceItem item = getOutgoingInvoiceItemByRegId( outgoingInvoice, informBRegId );
                item.setActualAmount( position.getRealQuantity() );
            }
            outgoingInvoice.update();

            EgaisDocumentsEvents.fireEgaisInvoiceConfirmedWithChangesEvent( outgoingInvoice );
        }

        outgoingInvoice.setModifiedInfo( TerminalSessionImpl.getOperationInfo() );
    }

    /**
     * Walks the invoice items in order and returns the first whose bRegId equals the given ID.
     * Because Objects.equals is used, a null ID matches an item whose bRegId is also null. No
     * match throws, so one unknown position fails the whole act.
     */
    protected static @NotNull
    EgaisOutgoingInvoiceItem getOutgoingInvoiceItemByRegId( final @NotNull EgaisOutgoingInvoice outgoingInvoice,
                                                            final @NotNull String informBRegId )
    {
        for ( final EgaisOutgoingInvoiceItem item : outgoingInvoice.getItems() )
        {
            if ( Objects.equals( item.getBRegId(), informBRegId ) )
            {
                return item;
            }
        }
        throw RestoException.format( "Failed to link WayBillAct confirmed with changes item with informBRegId=%s to invoice item", informBRegId );
    }

    /**
     * Entry point for a WayBillInformBReg, also called a B ticket. Unlike processWayBillV1, it
     * does not compare the consignee with the source here, because the ticket may belong to an
     * incoming or an outgoing invoice. The matching side is checked inside
     * processWayBillInformBRegInternal for each invoice that is found.
     */
    @NotTransacted
    public static void processWayBillInformBReg( final EgaisReceivedData query, final WayBillInformBRegType wayBillBReg )
    {
        RestoServiceLocator.get( RestoExecutor.class ).assertNotInsideContext();

        RestoServiceLocator.get( EntityManager.class ).runTransacted( () ->
        {
            final String identity = wayBillBReg.getHeader().getIdentity();

            final String wbNumber = wayBillBReg.getHeader().getWBNUMBER();
            final Date wbDate = wayBillBReg.getHeader().getWBDate();

            final EgaisOrganizationInfo shipperInfo = EgaisEntityHandlers.toOrganizationInfo( "shipper", Util.requireNonNull( wayBillBReg.getHeader().getShipper(), "shipper must be not null" ) );
            final String shipperRarId = Util.requireNonNull( shipperInfo.getClientRegId(), "shipper clientRegId must be not null" );

            final EgaisOrganizationInfo recipientInfo = EgaisEntityHandlers.toOrganizationInfo( "consignee", Util.requireNonNull( wayBillBReg.getHeader().getConsignee(), "consignee must be not null" ) );
            final String recipientRarId = Util.requireNonNull( recipientInfo.getClientRegId(), "consignee clientRegId must be not null" );

            final String sourceRarId = Util.requireNonNull( query.getSourceRarId(), String.format( "Null sourceRarId in %s", query ) );

            processWayBillInformBRegInternal( identity,
                                              wbNumber, wbDate,
                                              shipperInfo, shipperRarId,
                                              recipientInfo, recipientRarId,
                                              sourceRarId, query.getSenderRarId(),
                                              wayBillBReg );
        } );
    }

    /**
     * Stores the B ticket, replacing an older one with the same key, and links it to whichever
     * invoice exists for that key. An incoming invoice is linked when the source is the recipient,
     * an outgoing one when the source is the shipper. If no incoming invoice exists yet, the saved
     * ticket is kept, and processWayBillV1Internal looks it up when the waybill arrives.
     */
    @Transactional
    private static void processWayBillInformBRegInternal( final @Nullable String identity,
                                                          final @NotNull String wbNumber,
                                                          final @NotNull Date wbDate,
                                                          final @NotNull EgaisOrganizationInfo shipperInfo,
                                                          final @NotNull String shipperRarId,
                                                          final @NotNull EgaisOrganizationInfo recipientInfo,
                                                          final @NotNull String recipientRarId,
                                                          final @NotNull String sourceRarId,
                                                          final @NotNull String senderRarId,
                                                          final @NotNull WayBillInformBRegType wayBillBReg )
    {
        final String wbRegId = wayBillBReg.getHeader().getWBRegId();

        EgaisBTicket oldBTicket = RestoServiceLocator.get( LoadedEgaisIncomingDocumentsDao.class )
                                                     .getEgaisBTicket( identity, wbNumber, wbDate,
                                                                       shipperRarId, recipientRarId );
        // A newer version deletes the older ticket with the same key first, so the later lookup in
        // processWayBillV1Internal finds the newest one.
        if ( oldBTicket != null )
        {
            LOG.info( String.format( "The next version of wayBillBReg was got when previous version was not deleted. " +
                                             "Deleting previous wayBillBReg: %s", oldBTicket ) );
            oldBTicket.delete();
        }

        // The wbRegId from the header becomes the value that fillEgaisInvoiceWbRegIdAndBRegIds
        // later copies to the invoice.
        EgaisBTicket bTicket = new EgaisBTicket( sourceRarId, senderRarId, wbRegId, wbNumber, wbDate, shipperInfo, recipientInfo );
        if ( LOG.isDebugEnabled() )
        {
            LOG.debug( String.format( "BTicket received: %s", bTicket ) );
        }
        bTicket.setIdentity( wayBillBReg.getHeader().getIdentity() );
        bTicket.setEgaisFixNumber( wayBillBReg.getHeader().getEGAISFixNumber() );
        bTicket.setEgaisFixDate( wayBillBReg.getHeader().getEGAISFixDate() );

        if ( wayBillBReg.getHeader().getSupplier() != null )
        {
            bTicket.setSupplierInfo( EgaisEntityHandlers.toOrganizationInfo( "supplier", wayBillBReg.getHeader().getSupplier() ) );
        }

        // Positions lacking an identity or an InformB registration ID are skipped, so they never
        // reach the identity map built in fillEgaisInvoiceItemsRegIds.
        if ( wayBillBReg.getContent() != null && wayBillBReg.getContent().getPosition() != null )
        {
            for ( final InformBPositionType p : wayBillBReg.getContent().getPosition() )
            {
                final String identityId = p.getIdentity();
                final String bRegId = p.getInformBRegId();

                if ( identityId != null && bRegId != null )
                {
                    final EgaisBTicketItem item = new EgaisBTicketItem( identityId, bRegId );
                    bTicket.getItems().add( item );
                }
            }
        }
        if ( LOG.isDebugEnabled() )
        {
            LOG.debug( String.format( "Saving BTicket: %s", bTicket ) );
        }
        // Saved before any invoice is looked up, so the ticket persists for later linking whether
        // or not an invoice matches now.
        bTicket.save();

        // The same key is tried on both the incoming and the outgoing side; either, both or
        // neither may be found.
        final EgaisIncomingInvoice incomingInvoice = RestoServiceLocator.get( LoadedEgaisIncomingDocumentsDao.class )
                                                                        .getEgaisInvoice( identity, shipperRarId, recipientRarId, wbNumber, wbDate );
        final EgaisOutgoingInvoice outgoingInvoice = RestoServiceLocator.get( LoadedEgaisOutgoingDocumentsDao.class )
                                                                        .getEgaisInvoice( identity, shipperRarId, recipientRarId, wbNumber, wbDate );

        // Each branch checks its own side: the source must be the recipient for an incoming
        // invoice and the shipper for an outgoing one. When both invoices exist, both branches run
        // in this order.
        if ( incomingInvoice != null )
        {
            if ( !Objects.equals( sourceRarId, recipientRarId ) )
            {
                throw DisplayableException.error( RestoServerErrors.EgaisDocumentRarIdAndSourceRarIdAreDifferent,
                                                  recipientRarId,
                                                  sourceRarId );
            }
            processWayBillInformBRegForIncomingInvoiceInternal( incomingInvoice, bTicket, wbRegId,
                                                                wbNumber, wbDate,
                                                                sourceRarId, recipientRarId, shipperRarId );
        }
        if ( outgoingInvoice != null )
        {
            if ( !Objects.equals( sourceRarId, shipperRarId ) )
            {
                throw DisplayableException.error( RestoServerErrors.EgaisDocumentRarIdAndSourceRarIdAreDifferent,
                                                  shipperRarId,
                                                  sourceRarId );
            }
            // Outgoing invoices get their wbRegId and item registration IDs directly, without the
            // relinking rules used for incoming invoices.
            fillEgaisInvoiceWbRegIdAndBRegIds( outgoingInvoice, bTicket );
        }
    }

    /**
     * Links a B ticket to an incoming invoice. If another incoming invoice under the same source
     * already holds this wbRegId, it must share shipper, recipient, number and date, and then its
     * wbRegId is cleared; any difference throws. The ticket is then applied directly. When the
     * invoice already has a B registration, the ticket is instead tried in a separate
     * runTransacted block, and an identity mismatch there is only logged.
     */
    protected static void processWayBillInformBRegForIncomingInvoiceInternal( final @NotNull EgaisIncomingInvoice incomingInvoice,
                                                                              final @NotNull EgaisBTicket bTicket,
                                                                              final @NotNull String wbRegId,
                                                                              final @NotNull String wbNumber,
                                                                              final @NotNull Date wbDate,
                                                                              final @NotNull String sourceRarId,
                                                                              final @NotNull String recipientRarId,
                                                                              final @NotNull String shipperRarId )
    {
        final EgaisIncomingInvoice oldInvoiceWithSuchRegId =
            RestoServiceLocator.get( LoadedEgaisIncomingDocumentsDao.class )
                               .getEgaisInvoiceByWbRegId( sourceRarId, wbRegId );

        // Objects.equals on the two entities decides whether the holder of this wbRegId is a
        // different invoice. The same invoice re-receiving its own wbRegId skips this block.
        if ( oldInvoiceWithSuchRegId != null && !Objects.equals( incomingInvoice, oldInvoiceWithSuchRegId ) )
        {
            LOG.warn.format( "TTNInformBReg received for invoice %s with wbRegId %s when exists invoice %s with the same wbRegId",
                             incomingInvoice, wbRegId, oldInvoiceWithSuchRegId );

            // Example: an old invoice with the same wbRegId and number but a different date
            // throws. One that matches all four key parts is treated as a copy of the same waybill
            // and gives up its wbRegId.
            if ( !Objects.equals( shipperRarId, oldInvoiceWithSuchRegId.getShipperInfo().getClientRegId() ) ||
                 !Objects.equals( recipientRarId, oldInvoiceWithSuchRegId.getRecipientInfo().getClientRegId() ) ||
                 !Objects.equals( wbNumber, oldInvoiceWithSuchRegId.getWbNumber() ) ||
                 !Objects.equals( wbDate, oldInvoiceWithSuchRegId.getWbDate() ) )
            {
                throw RestoException.format( "Unable to link TTNInformBReg to invoice %s. Found invoice %s with the same wbRegId %s",
                                             incomingInvoice, oldInvoiceWithSuchRegId, wbRegId );
            }

            LOG.info( String.format( "Clear wbRegId for invoice %s", oldInvoiceWithSuchRegId ) );
            // Once cleared, the old copy no longer competes with this invoice in later lookups by
            // wbRegId, such as those in processTicketInternal and processConfirmTicket.
            oldInvoiceWithSuchRegId.setWbRegId( null );

            EgaisDocumentsEvents.fireEgaisInvoiceBTicketUnlinkedEvent( oldInvoiceWithSuchRegId );

            oldInvoiceWithSuchRegId.setModifiedInfo( TerminalSessionImpl.getOperationInfo() );
        }

        // An invoice that already has a B registration is linked to an earlier ticket version. The
        // new ticket is tried against its current items. If the identities do not match, a new
        // waybill version is expected, and it will pick up the saved ticket in
        // processWayBillV1Internal.
        if ( incomingInvoice.isBRegReceived() )
        {
            LOG.info( String.format( "The next version of wayBillBReg received when exists invoice linked to it's previous version. " +
                                             "Saving wayBillBReg for possible future use. wayBillBReg: %s, invoice: %s", bTicket, incomingInvoice ) );
            try
            {
                // The attempt runs through its own runTransacted call. EgaisIdentityMatchException
                // is caught here, so a mismatch does not fail the handling of the ticket, which
                // has already been saved.
                RestoServiceLocator.get( EntityManager.class ).runTransacted( () ->
                                                                              {
                                                                                  fillEgaisInvoiceWbRegIdAndBRegIds( incomingInvoice, bTicket );
                                                                              } );
            }
            catch ( EgaisIdentityMatchException e )
            {
                LOG.info( String.format( "Failed to link wayBillBReg to old version of invoice. Expecting new version of invoice. wayBillBReg %s, invoice: %s",
                                         bTicket, incomingInvoice ), e );
            }
        }
        else
        {
            // сначала ставим wbRegId
            fillEgaisInvoiceWbRegIdAndBRegIds( incomingInvoice, bTicket );
        }
    }

    /**
     * Entry point for a Ticket, the exchange's receipt for a document. The result and
     * operation-result fields are read only for the debug line. Routing happens in
     * processTicketInternal, which receives the trimmed regId.
     */
    public static void processTicket( final @NotNull EgaisReceivedData egaisReceivedData,
                                      final @NotNull TicketType ticket )
    {
        RestoServiceLocator.get( RestoExecutor.class ).assertNotInsideContext();

        RestoServiceLocator.get( EntityManager.class ).runTransacted( () ->
                                                                      {
                                                                          // trimToNull turns a blank or whitespace-only regId
                                                                          // into null, which processTicketInternal treats as
                                                                          // having no regId.
                                                                          final String regId = StringUtils.trimToNull( ticket.getRegID() );

                                                                          // Either block of the ticket may be absent, so each
                                                                          // field falls back to null when its block is
                                                                          // missing. %tF prints a null date as null.
                                                                          final ConclusionType resultStatus = ticket.getResult() == null ?
                                                                                                              null :
                                                                                                              ticket.getResult().getConclusion();
                                                                          final Date resultConclusionDate = ticket.getResult() == null ? null : ticket.getResult().getConclusionDate();
                                                                          final String resultComments = ticket.getResult() == null ? null : ticket.getResult().getComments();

                                                                          final ConclusionType operationResultStatus = ticket.getOperationResult() == null ?
                                                                                                                       null :
                                                                                                                       ticket.getOperationResult().getOperationResult();
                                                                          final Date operationResultDate = ticket.getOperationResult() == null ? null : ticket.getOperationResult().getOperationDate();
                                                                          final String operationResultName = ticket.getOperationResult() == null ? null : ticket.getOperationResult().getOperationName();
                                                                          final String operationResultComments = ticket.getOperationResult() == null ? null : ticket.getOperationResult().getOperationComment();

                                                                          if ( LOG.isDebugEnabled() )
                                                                          {
                                                                              LOG.debug( String.format(
                                                                                  "Processing Ticket %s: regId=%s, result: [%s, %tF, %s]; operationResult: [%s, %tF, %s, %s]",
                                                                                  egaisReceivedData, regId,
                                                                                  resultStatus, resultConclusionDate, resultComments,
                                                                                  operationResultStatus, operationResultDate, operationResultName, operationResultComments ) );
                                                                          }

                                                                          processTicketInternal( egaisReceivedData, ticket, regId );
                                                                      } );
    }

    /**
     * Routes a ticket to the document it answers. With a replyId, the order is balance document,
     * then internal document, then incoming or outgoing invoice by replyId, with a special case
     * that maps an UNCONFIRM answer to a repeal by regId. Without a replyId, the regId is used as
     * a wbRegId to find an invoice. Exactly one invoice must match, and an invoice ticket must
     * carry a result or an operation result.
     */
    @Transactional
    private static void processTicketInternal( final @NotNull EgaisReceivedData egaisReceivedData,
                                               final @NotNull TicketType ticket,
                                               final @Nullable String regId )
    {
        // Assigned once in each branch below. Once the checks have passed, exactly one of the two
        // is non-null when the final dispatch reads them.
        final EgaisIncomingInvoice incomingInvoice;
        final EgaisOutgoingInvoice outgoingInvoice;

        // A replyId is matched against documents that stored it. Without one, the ticket can be
        // matched only through its regId.
        if ( egaisReceivedData.getReplyId() != null )
        {
            final String replyId = egaisReceivedData.getReplyId();

            EgaisBalanceDocument balanceDocument = RestoServiceLocator.get( LoadedEgaisBalanceDocumentsDao.class )
                                                                      .getEgaisBalanceByReplyId( replyId );
            // A balance document that owns the replyId takes the ticket entirely, and no invoice
            // lookup follows.
            if ( balanceDocument != null )
            {
                EgaisTicketHandlers.processTicketForBalanceInternal( ticket, balanceDocument );
                return;
            }

            EgaisAbstractInternalDocument internalDocument = RestoServiceLocator.get( LoadedEgaisInternalDocumentsDao.class )
                                                                                .getEgaisDocumentByReplyId( replyId );
            if ( internalDocument != null )
            {
                // Organization queries of type SET_TTN_VERSION get their own handler. Other
                // organization queries use the generic internal-document handler with the first
                // flag true.
                if ( internalDocument instanceof EgaisQueryOrganization )
                {
                    EgaisQueryOrganization queryOrganization = (EgaisQueryOrganization) internalDocument;
                    if ( queryOrganization.getQueryOrganizationType() == EgaisQueryOrganizationType.SET_TTN_VERSION )
                    {
                        EgaisTicketHandlers.processTicketForSetTtnVersion( ticket, queryOrganization );
                    }
                    else
                    {
                        EgaisTicketHandlers.processTicketForInternalDocument( true, false, ticket, internalDocument );
                    }
                }
                else if ( internalDocument instanceof EgaisRequestRepeal )
                {
                    // A repeal gets the generic handling with both flags true, then
                    // repeal-specific post-processing. The same pair of calls is used below for a
                    // repeal found by regId.
                    EgaisRequestRepeal repeal = (EgaisRequestRepeal) internalDocument;

                    EgaisTicketHandlers.processTicketForInternalDocument( true, true, ticket, repeal );
                    EgaisRequestRepealHandlers.postrocessTicketForDocumentRepeal( ticket, repeal );
                }
                else
                {
                    // Every other internal document is handled with haveSecondTicket true, except
                    // a resend-invoice query, for which it is false.
                    boolean haveSecondTicket = !( internalDocument instanceof EgaisQueryResendInvoice );
                    EgaisTicketHandlers.processTicketForInternalDocument( haveSecondTicket, false, ticket, internalDocument );
                }

                return;
            }

            incomingInvoice =
                RestoServiceLocator.get( LoadedEgaisIncomingDocumentsDao.class )
                                   .getEgaisInvoiceByReplyId( replyId );
            outgoingInvoice = RestoServiceLocator.get( LoadedEgaisOutgoingDocumentsDao.class )
                                                 .getEgaisInvoiceByReplyId( replyId );

            // A replyId that matches no document raises EgaisUnknownReplyIdException with the
            // source RAR ID and the reply ID. A replyId found on both an incoming and an outgoing
            // invoice is ambiguous and fails.
            if ( incomingInvoice == null && outgoingInvoice == null )
            {
                throw new EgaisUnknownReplyIdException( egaisReceivedData.getSourceRarId(), replyId, null );
            }
            if ( incomingInvoice != null && outgoingInvoice != null )
            {
                throw RestoException.format( "Ticket received with replyId = %s containing in incoming %s " +
                                                     "and outgoing %s invoices both. Unable to process this Ticket",
                                             egaisReceivedData.getReplyId(), incomingInvoice, outgoingInvoice );
            }

            // An UNCONFIRM operation result for an incoming invoice can answer a repeal even
            // though its replyId points at the invoice. The regId finds repeal requests under the
            // source RAR ID that target incoming invoices and have no repealed incoming request
            // number. Reversing PROCESSING_ORDER and taking the first element picks the last such
            // repeal in that order.
            if ( incomingInvoice != null &&
                 regId != null &&
                 ticket.getOperationResult() != null &&
                 EgaisOperationName.UNCONFIRM.matches( ticket.getOperationResult().getOperationName() ) )
            {
                final EgaisRequestRepeal repeal = RestoServiceLocator
                    .get( LoadedEgaisInternalDocumentsDao.class )
                    .getEgaisRequestRepealsByRegId( egaisReceivedData.getSourceRarId(), regId ).stream()
                    .filter( r -> r.getRepealedDocumentType() == EgaisDocumentTypes.EGAIS_INCOMING_INVOICE )
                    .filter( r -> r.getRepealedIncomingRequestNumber() == null )
                    .sorted( EgaisAbstractDocument.PROCESSING_ORDER.reversed() )
                    .findFirst()
                    .orElse( null );
                // When no such repeal exists, the ticket falls through and is handled as an
                // ordinary incoming-invoice ticket.
                if ( repeal != null )
                {
                    LOG.info.format( "Repeal confirmation received with stray replyId, mapped using wbRegId %s: %s",
                                     regId, repeal );

                    EgaisTicketHandlers.processTicketForInternalDocument( true, true, ticket, repeal );
                    EgaisRequestRepealHandlers.postrocessTicketForDocumentRepeal( ticket, repeal );
                    return;
                }
            }
        }
        else
        {
            // Without a replyId, the regId is the only way to find the invoice. It is looked up as
            // a wbRegId under the source RAR ID on both sides, and exactly one side must match.
            if ( regId == null )
            {
                throw RestoException.format( "Unable to link Ticket to any existing Egais*Invoice documents. Unable to process this Ticket" );
            }

            incomingInvoice = RestoServiceLocator.get( LoadedEgaisIncomingDocumentsDao.class )
                                                 .getEgaisInvoiceByWbRegId( egaisReceivedData.getSourceRarId(), regId );
            outgoingInvoice = RestoServiceLocator.get( LoadedEgaisOutgoingDocumentsDao.class )
                                                 .getEgaisInvoiceByWbRegId( egaisReceivedData.getSourceRarId(), regId );

            if ( incomingInvoice == null && outgoingInvoice == null )
            {
                throw RestoException.format( "Ticket received with regId = %s missing in existing Egais*Invoice documents. Unable to process this Ticket",
                                             regId );
            }
            if ( incomingInvoice != null && outgoingInvoice != null )
            {
                throw RestoException.format( "Ticket received with replyId = %s containing in incoming %s " +
                                                     "and outgoing %s invoices both. Unable to process this Ticket",
                                             egaisReceivedData.getReplyId(), incomingInvoice, outgoingInvoice );
            }
        }

        // Reached only for invoice tickets, since balance and internal-document tickets returned
        // earlier. firstNonNull names whichever invoice was found.
        if ( ticket.getResult() == null && ticket.getOperationResult() == null )
        {
            throw RestoException.format( "Ticket without result and operationResult fields received for invoice %s. Unable to process this Ticket",
                                         MoreObjects.firstNonNull( incomingInvoice, outgoingInvoice ) );
        }

        // Incoming invoices have a single handler. An outgoing invoice goes to the not-confirmed
        // handler only while three conditions hold: its confirm status is NOT_CONFIRMED, the
        // ticket's doc type is not WAYBILLTICKET, and the stored sent-ticket status and this
        // ticket's operation result are not both ACCEPTED. For example, a NOT_CONFIRMED invoice
        // with a WAYBILLTICKET ticket goes to the confirmed handler.
        if ( incomingInvoice != null )
        {
            EgaisTicketHandlers.processTicketForIncomingInvoiceInternal( ticket, incomingInvoice );
        }
        else if ( outgoingInvoice.getConfirmStatus() == EgaisOutgoingInvoiceConfirmStatus.NOT_CONFIRMED &&
                  !EgaisDocType.WAYBILLTICKET.matches( ticket.getDocType() ) &&
                  !( outgoingInvoice.getTicketSentProcessData() != null &&
                     outgoingInvoice.getTicketSentProcessData().getStatus() == EgaisResultStatus.ACCEPTED &&
                     ticket.getOperationResult() != null &&
                     ticket.getOperationResult().getOperationResult() == ConclusionType.ACCEPTED ) )
        {
            EgaisTicketHandlers.processTicketForOutgoingInvoiceNotConfirmedInternal( ticket, outgoingInvoice );
        }
        else
        {
            EgaisTicketHandlers.processTicketForOutgoingInvoiceConfirmedInternal( ticket, outgoingInvoice );
        }
    }

    /**
     * Entry point for a ConfirmTicket, the supplier's confirmation or rejection for an incoming
     * invoice, matched by wbRegId under the source RAR ID. The wbRegId is required before the
     * executor check, so a ticket without one fails before any transaction is opened.
     */
    public static void processConfirmTicket( @NotNull EgaisReceivedData egaisReceivedData,
                                             @NotNull ConfirmTicketType confirmTicket )
    {
        final String wbRegId = Util.requireNonNull( confirmTicket.getHeader().getWBRegId(), "wbRegId must be not null" );

        RestoServiceLocator.get( RestoExecutor.class ).assertNotInsideContext();

        RestoServiceLocator.get( EntityManager.class ).runTransacted( () ->
                                                                      {
                                                                          final EgaisIncomingInvoice invoice = RestoServiceLocator.get( LoadedEgaisIncomingDocumentsDao.class )
                                                                                                                                  .getEgaisInvoiceByWbRegId( egaisReceivedData.getSourceRarId(), wbRegId );
                                                                          if ( invoice == null )
                                                                          {
                                                                              throw RestoException.format(
                                                                                  "Failed to process ConfirmTicket. No EgaisIncomingInvoice with wbRegId=%s",
                                                                                  wbRegId );
                                                                          }

                                                                          // RECEIVED is allowed with a warning and falls
                                                                          // through to the same path as CONFIRMED and
                                                                          // DISCARDED. Any other confirm status throws as not
                                                                          // implemented.
                                                                          switch ( invoice.getConfirmStatus() )
                                                                          {
                                                                              case RECEIVED:
                                                                                  LOG.warn.format( "Ticket received for non-sent document " +
                                                                                                           "in status '%s': %s", invoice.getConfirmStatus(), invoice );
                                                                              case CONFIRMED:
                                                                              case DISCARDED:
                                                                                  break;

                                                                              default:
                                                                                  throw RestoException.format( "Not implemented: %s", invoice.getConfirmStatus() );
                                                                          }

                                                                          processConfirmTicketForIncomingInvoiceInternal( confirmTicket, invoice );
                                                                      } );
    }

    /**
     * Applies the supplier's answer: IsConfirm REJECTED counts as rejection, anything else as
     * acceptance. The status becomes CHANGED_ACT_REJECTED_BY_SUPPLIER or
     * CHANGED_ACT_CONFIRMED_BY_SUPPLIER unless it is already CONFIRMED or REJECTED. In every
     * handled status, the matching event fires and the ticket data is stored.
     */
    @Transactional
    private static void processConfirmTicketForIncomingInvoiceInternal( final @NotNull ConfirmTicketType confirmTicket,
                                                                        final @NotNull EgaisIncomingInvoice invoice )
    {
        final boolean rejected = confirmTicket.getHeader().getIsConfirm() == ConclusionType2.REJECTED;
        final EgaisConfirmTicketData egaisConfirmTicketData =
            new EgaisConfirmTicketData( confirmTicket.getHeader().getTicketNumber(),
                                        confirmTicket.getHeader().getTicketDate(),
                                        confirmTicket.getHeader().getNote() );

        final EgaisIncomingInvoiceStatus oldStatus = invoice.getStatus();

        LOG.info( String.format( "Supplier %s confirmed with changes invoice %s", rejected ? "rejected" : "accepted", invoice ) );

        // The first six statuses only log a warning and then fall through to the status change.
        // Example: SENT with IsConfirm REJECTED becomes CHANGED_ACT_REJECTED_BY_SUPPLIER, and
        // NO_ACK with acceptance becomes CHANGED_ACT_CONFIRMED_BY_SUPPLIER after the warning.
        switch ( oldStatus )
        {
            case NO_ACK:
            case TO_SEND:
            case ERROR_TO_SEND:
            case CHANGED_ACT_REJECTED_BY_EGAIS:
            case CHANGED_ACT_CONFIRMED_BY_SUPPLIER:
            case CHANGED_ACT_REJECTED_BY_SUPPLIER:
                LOG.warn.format( "Ticket received for non-sent or already confirmed document in status '%s': %s",
                                 oldStatus, invoice );

            case CHANGED_ACT_CONFIRMED_BY_EGAIS:
            case SENT:
                final EgaisIncomingInvoiceStatus newStatus = rejected ?
                                                             EgaisIncomingInvoiceStatus.CHANGED_ACT_REJECTED_BY_SUPPLIER :
                                                             EgaisIncomingInvoiceStatus.CHANGED_ACT_CONFIRMED_BY_SUPPLIER;
                LOG.info( String.format( "Setting new status to confirmed with changes invoice: %s to %s", newStatus, invoice ) );
                invoice.setStatus( newStatus );
                break;

            // These statuses keep their value, but the event, the deleted flag and the stored
            // confirm data below are still applied.
            case CONFIRMED:
            case REJECTED:
                LOG.info( String.format( "Not changing status of confirmed with changes invoice, " +
                                                 "it is already processed: %s", invoice ) );
                break;

            default:
                throw RestoException.format( "Not implemented: %s", oldStatus );
        }

        if ( rejected )
        {
            // Only the rejection event carries the ticket's note text.
            EgaisDocumentsEvents.fireEgaisInvoiceAnswerRejectedBySupplierEvent( invoice, egaisConfirmTicketData.getNotes() );
        }
        else
        {
            EgaisDocumentsEvents.fireEgaisInvoiceAnswerConfirmedBySupplierEvent( invoice );
        }
        // The invoice is marked not deleted whenever a confirm ticket is applied to it.
        invoice.setDeleted( false );
        invoice.setSupplierConfirmData( egaisConfirmTicketData );
        invoice.setModifiedInfo( TerminalSessionImpl.getOperationInfo() );
    }

    /**
     * Copies the B ticket's wbRegId to the invoice and each ticket registration ID to the invoice
     * item with the same identity. It then fires the linked event, marks the invoice not deleted
     * and stamps it. It serves incoming and outgoing invoices through the shared abstract types.
     * If item matching throws EgaisIdentityMatchException, the exception propagates before
     * update(), the event and the stamp.
     */
    protected static <TInvoiceItem extends EgaisAbstractInvoiceItem,
        TInvoice extends EgaisAbstractInvoice<TInvoiceItem>>
    void fillEgaisInvoiceWbRegIdAndBRegIds( final @NotNull TInvoice invoice,
                                            final @NotNull EgaisBTicket bTicket )
    {
        if ( LOG.isDebugEnabled() )
        {
            LOG.debug( String.format( "Set wbRegId=%s to %s", bTicket.getWbRegId(), invoice ) );
        }
        invoice.setWbRegId( bTicket.getWbRegId() );
        invoice.updating();

        fillEgaisInvoiceItemsRegIds( invoice, bTicket );

        invoice.update();

        EgaisDocumentsEvents.fireEgaisInvoiceBTicketLinkedEvent( invoice );

        invoice.setDeleted( false );
        invoice.setModifiedInfo( TerminalSessionImpl.getOperationInfo() );
    }

    /**
     * Builds an identity-to-bRegId map from the ticket and consumes it while walking the invoice
     * items: a match sets the item's bRegId and removes the entry. Only leftover ticket entries
     * cause a throw. Invoice items without a ticket entry are collected for the message and keep
     * their current bRegId.
     */
    private static <TInvoiceItem extends EgaisAbstractInvoiceItem,
        TInvoice extends EgaisAbstractInvoice<TInvoiceItem>>
    void fillEgaisInvoiceItemsRegIds( final @NotNull TInvoice invoice,
                                      final @NotNull EgaisBTicket bTicket )
    {
        final Map<String, String> bRegIdByIdentityItemsMap = bTicket.getItems().stream()
                                                                    .collect( Collectors.toMap( EgaisBTicketItem::getIdentityId, EgaisBTicketItem::getBRegId ) );
        final List<TInvoiceItem> nonMatchedItems = Lists.newArrayList();
        for ( TInvoiceItem item : invoice.getItems() )
        {
            if ( bRegIdByIdentityItemsMap.containsKey( item.getIdentityId() ) )
            {
                item.setBRegId( bRegIdByIdentityItemsMap.get( item.getIdentityId() ) );
                // Removing the entry makes each ticket item assign at most once, so a second
                // invoice item with the same identity lands in nonMatchedItems.
                bRegIdByIdentityItemsMap.remove( item.getIdentityId() );
            }
            else
            {
                nonMatchedItems.add( item );
            }
        }

        // Example: invoice identities 1, 2 and 3 with ticket identities 1 and 2 pass, leaving item
        // 3 unmatched. Ticket identities 1, 2 and 4 leave 4 in the map and throw, listing item 3
        // and entry 4.
        if ( !bRegIdByIdentityItemsMap.isEmpty() )
        {
            throw new EgaisIdentityMatchException(
                String.format( "Failed to match WayBill and InformB items. Non-matched WayBill items: %s. " +
                                       "Non-matched InformB items: %s. %s, %s",
                               nonMatchedItems, bRegIdByIdentityItemsMap,
                               invoice, bTicket ) );
        }
    }
}
