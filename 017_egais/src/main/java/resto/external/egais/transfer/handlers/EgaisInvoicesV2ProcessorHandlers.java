/*
 * Turns received EGAIS v2 documents into stored invoice state: waybills create or refresh incoming
 * invoices, registration tickets (BTickets) attach registration ids to incoming and outgoing
 * invoices, and recipient acts settle the status of outgoing invoices. Each public entry point
 * checks that it is not already inside an executor context, opens one transaction through
 * EntityManager.runTransacted, pulls header fields and rar ids, validates them, and hands off to a
 * private @Transactional method. A waybill and its ticket can arrive in either order, because each
 * handler looks up the other by identity, number, date and the shipper and consignee rar ids, and
 * whichever arrives second does the linking through the v1 handler helpers. The handlers share
 * state only through the DAOs and the saved entities.
 */
package resto.external.egais.transfer.handlers;

import java.util.Date;
import java.util.Objects;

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
import resto.external.egais.EgaisDocumentsEvents;
import resto.external.egais.EgaisHelper;
import resto.external.egais.dao.LoadedEgaisIncomingDocumentsDao;
import resto.external.egais.dao.LoadedEgaisOutgoingDocumentsDao;
import resto.external.egais.dao.LoadedEgaisProductEntitiesDao;
import resto.external.egais.dto.generated.AcceptTypeV2;
import resto.external.egais.dto.generated.InformF1Type;
import resto.external.egais.dto.generated.InformF2PositionType;
import resto.external.egais.dto.generated.PositionTypeActV2;
import resto.external.egais.dto.generated.PositionTypeTtnV2;
import resto.external.egais.dto.generated.ProductInfoV2;
import resto.external.egais.dto.generated.WayBillActTypeV2;
import resto.external.egais.dto.generated.WayBillInformF2RegType;
import resto.external.egais.dto.generated.WayBillTypeV2;
import resto.external.egais.model.EgaisApiVersion;
import resto.external.egais.model.EgaisBTicket;
import resto.external.egais.model.EgaisBTicketItem;
import resto.external.egais.model.EgaisOrganizationInfo;
import resto.external.egais.model.EgaisProductInfo;
import resto.external.egais.model.entities.EgaisProductEntity;
import resto.external.egais.model.incoming.EgaisIncomingInvoice;
import resto.external.egais.model.incoming.EgaisIncomingInvoiceConfirmStatus;
import resto.external.egais.model.incoming.EgaisIncomingInvoiceItem;
import resto.external.egais.model.incoming.EgaisIncomingInvoiceStatus;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoice;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoiceConfirmStatus;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoiceItem;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoiceStatus;
import resto.external.egais.model.ticketinfo.EgaisConfirmData;
import resto.external.egais.service.EgaisDocumentsService;
import resto.external.egais.transfer.EgaisInvoiceItemsLinker;
import resto.external.egais.transfer.EgaisReceivedData;
import resto.localization.generated.RestoServerErrors;
import resto.rpc.NotTransacted;
import resto.utils.Util;
import resto.utils.log4j.RestoLogger;

/**
 * Static handlers with no instance state. The only field is the logger.
 */
public class EgaisInvoicesV2ProcessorHandlers {

    private static final RestoLogger LOG = RestoLogger.getLogger(EgaisInvoicesV2ProcessorHandlers.class);

    /**
     * Must be called outside any executor context, or assertNotInsideContext fails. All work,
     * including the internal processing, runs in the single transaction opened below. Shipper,
     * consignee and both of their client reg ids are required, and a missing one aborts with the
     * message shown.
     */
    @NotTransacted
    public static void processWayBillV2(EgaisReceivedData query, WayBillTypeV2 wayBill) {
        final RestoExecutor executor = RestoServiceLocator.get(RestoExecutor.class);

        executor.assertNotInsideContext();

        final EntityManager em = RestoServiceLocator.get(EntityManager.class);

        em.runTransacted(() -> {
            final String identity = wayBill.getIdentity();

            final String wbNumber = wayBill.getHeader().getNUMBER();
            final Date wbDate = wayBill.getHeader().getDate();

            final EgaisOrganizationInfo shipperInfo = EgaisEntityHandlers.toOrganizationInfo(
                    "shipper",
                    Util.requireNonNull(wayBill.getHeader().getShipper(), "shipper must be not null")
            );

            final String shipperRarId = Util.requireNonNull(shipperInfo.getClientRegId(), "shipper clientRegId must be not null");

            final EgaisOrganizationInfo recipientInfo = EgaisEntityHandlers.toOrganizationInfo(
                    "consignee",
                    Util.requireNonNull(wayBill.getHeader().getConsignee(), "consignee must be not null")
            );

            final String recipientRarId = Util.requireNonNull(recipientInfo.getClientRegId(), "consignee clientRegId must be not null");

            // A waybill is accepted only by the UTM of its consignee. For example, a waybill to
            // consignee X that arrives with source rar id Y is rejected with a displayable error
            // that names both ids.
            if (!Objects.equals(query.getSourceRarId(), recipientRarId)) {

                throw DisplayableException.error(RestoServerErrors.EgaisDocumentRarIdAndSourceRarIdAreDifferent,
                        new Object[]{recipientRarId, query.getSourceRarId()});
            }

            final String sourceRarId = Util.requireNonNull(query.getSourceRarId(), String.format("Null utmRarId in %s", query));

            processWayBillV2Internal(identity, wbNumber, wbDate, shipperInfo, shipperRarId, recipientInfo, recipientRarId, sourceRarId,
                    query.getSenderRarId(),
                    wayBill
            );
        });
    }

    /**
     * Looks up an existing incoming invoice by identity, shipper, consignee, number and date. If
     * one is found, it is treated as a new version of the same waybill. Otherwise a new V2 invoice
     * is created and saved. In both cases the header fields are refreshed, the positions are
     * appended as items, products are linked through the supplier price list, and a ticket that
     * arrived earlier is applied. Events fire, the organization is updated, and new queries are
     * queued last.
     */
    @Transactional
    private static void processWayBillV2Internal(
            @Nullable String identity,
            @NotNull String wbNumber, @NotNull Date wbDate,
            @NotNull EgaisOrganizationInfo shipperInfo, @NotNull String shipperRarId,
            @NotNull EgaisOrganizationInfo recipientInfo, @NotNull String recipientRarId,
            @NotNull String sourceRarId, @NotNull String senderRarId,
            @NotNull WayBillTypeV2 wayBill
    ) {
        EgaisIncomingInvoice invoice = RestoServiceLocator.get(LoadedEgaisIncomingDocumentsDao.class).getEgaisInvoice(
                identity,
                shipperRarId,
                recipientRarId,
                wbNumber, wbDate
        );

        // Records whether this call created the invoice, so that the updated-by-supplier event at
        // the end fires only for re-sent waybills.
        boolean invoiceCreated = false;
        if (invoice != null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("The next version of waybill received. Rolling back invoice statuses to %s, %s: %s",
                        EgaisIncomingInvoiceStatus.NO_ACK, EgaisIncomingInvoiceConfirmStatus.RECEIVED, invoice));
            }
            // A re-sent waybill rolls the invoice statuses back (to NO_ACK and RECEIVED, per the
            // log above). It also fires the unlinked event, because any earlier ticket link no
            // longer matches this version.
            EgaisInvoicesV1ProcessorHandlers.resetInvoiceStatuses(invoice);
            EgaisDocumentsEvents.fireEgaisInvoiceBTicketUnlinkedEvent(invoice);
        } else {
            final DepartmentEntity department = EgaisHelper.tryResolveSingleDepartment(sourceRarId);

            invoice = new EgaisIncomingInvoice(
                    EgaisApiVersion.V2,
                    true, department,
                    identity,
                    sourceRarId, senderRarId,
                    wbNumber, wbDate,
                    shipperInfo, recipientInfo
            );
            // Creation info is set before the first save, so the new invoice is never stored
            // without it.
            invoice.setCreatedInfo(TerminalSessionImpl.getOperationInfo());
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("Created %s", invoice));
            }
            invoice.save();

            invoiceCreated = true;
        }

        // The packing flag is fixed to null here. The same null is stored on the invoice and
        // passed to every primary-unit amount calculation below.
        final Boolean isPacked = null;

        invoice.setModifiedInfo(TerminalSessionImpl.getOperationInfo());

        invoice.setPacked(isPacked);
        invoice.setShippingDate(wayBill.getHeader().getShippingDate());
        invoice.setTransportInfo(EgaisEntityHandlers.toTransportInfo(wayBill.getHeader().getTransport()));
        // The shipper user is resolved again on every version. The supplier is copied from it only
        // while the invoice has no supplier info, so a supplier that is already set is kept.
        invoice.setShipper(EgaisHelper.tryResolveUser(invoice.getShipperInfo()));
        // мы же операция приемки, поставщик это всегда shipper (me)
        if (invoice.getSupplierInfo() == null && invoice.getShipper() != null) {
            invoice.setSupplier(invoice.getShipper());
        }
        invoice.setInvoiceBase(wayBill.getHeader().getBase());
        invoice.setConfirmedComment(wayBill.getHeader().getNote());

        // Items are appended between updating() and the update() call after the loop, so the whole
        // batch of item changes falls inside that pair.
        invoice.updating();
        if (wayBill.getContent() != null && wayBill.getContent().getPosition() != null) {
            for (PositionTypeTtnV2 p : wayBill.getContent().getPosition()) {
                // Item numbers are 1-based and continue from the current list size. For example,
                // with 2 items already present, the next three positions get numbers 3, 4 and 5.
                final int itemNum = invoice.getItems().size() + 1;

                // A position without identity, informF1 or its reg id aborts the whole waybill.
                // The message names the item number and the invoice.
                final String identityId = Util.requireNonNull(p.getIdentity(), String.format("Null identityId, item: %d, invoice: %s", itemNum, invoice));

                final InformF1Type informAType = Util.requireNonNull(p.getInformF1(), String.format("Null informA, item: %d, invoice: %s", itemNum, invoice));

                final String aRegId = Util.requireNonNull(informAType.getRegId(), String.format("Null informA.regId, item: %d, invoice: %s", itemNum, invoice));

                final ProductInfoV2 product = Util.requireNonNull(p.getProduct(), "product must be not null");
                EgaisProductInfo egaisProductInfo = EgaisEntityHandlers.toProductInfo(product);
                // Looks up the product by its alc code. If saved v2 product info exists, it
                // replaces the info carried in the waybill, and the entity is marked as not
                // deleted because it is in use again.
                final EgaisProductEntity egaisProductEntity = RestoServiceLocator.get(LoadedEgaisProductEntitiesDao.class).getByAlcCode(product.getAlcCode());
                // если товар уже есть в справочнике, берём сохранённую информацию о нём
                if (egaisProductEntity != null && egaisProductEntity.getProductInfoV2() != null) {
                    egaisProductInfo = egaisProductEntity.getProductInfoV2();
                    egaisProductEntity.setDeleted(false);
                }
                final EgaisIncomingInvoiceItem item = new EgaisIncomingInvoiceItem(itemNum, identityId, egaisProductInfo, aRegId);
                item.setPackId(p.getPackID());
                // Amounts are set only when a quantity is given. The primary-unit amount is
                // derived from that quantity, the chosen product info and the null packing flag.
                if (p.getQuantity() != null) {
                    item.setAmount(p.getQuantity());
                    item.setAmountInPrimaryUnit(EgaisHelper.calcAmountInPrimaryUnit(
                            p.getQuantity(),
                            egaisProductInfo,
                            isPacked
                    ));
                }
                // The actual amount starts equal to the declared amount. With no quantity, it
                // copies whatever getAmount holds.
                item.setActualAmount(item.getAmount());
                item.setPrice(p.getPrice());
                item.setParty(p.getParty());
                invoice.getItems().add(item);
            }
        }
        invoice.update();

        // Price-list linking needs a supplier, and it uses the waybill date to pick the prices.
        if (invoice.getSupplier() != null) {
            EgaisInvoiceItemsLinker.linkProductsBySupplierPriceList(invoice, invoice.getWbDate());
        }

        // Handles a ticket that arrived before this waybill. processWayBillInformF2Reg saves
        // tickets under the same key, so the stored ticket and its wbRegId are applied to the
        // invoice now.
        EgaisBTicket bTicket = RestoServiceLocator.get(LoadedEgaisIncomingDocumentsDao.class).getEgaisBTicket(
                identity,
                wbNumber, wbDate,
                shipperRarId, recipientRarId
        );
        if (bTicket != null) {
            LOG.info(String.format("EgaisBTicket found in saved tickets for invoice: %s, ticket: %s", invoice, bTicket));
            EgaisInvoicesV1ProcessorHandlers.processWayBillInformBRegForIncomingInvoiceInternal(
                    invoice, bTicket,
                    bTicket.getWbRegId(),
                    wbNumber, wbDate,
                    sourceRarId,
                    recipientRarId, shipperRarId
            );
        }

        if (!invoiceCreated) {
            EgaisDocumentsEvents.fireEgaisInvoiceUpdatedBySupplierEvent(invoice);
        }

        // Modification info is stamped again after the linking and ticket steps, which run after
        // the first stamp.
        invoice.setModifiedInfo(TerminalSessionImpl.getOperationInfo());

        EgaisQueryProcessorHandlers.updateOrganizationIfApplicable(invoice);

        // Queries are sent only after the invoice, its items and any ticket data are complete.
        EgaisDocumentsService.sendNewQueriesV2(invoice);
    }

    /**
     * Unlike processWayBillV2, this entry point does not check the consignee against the source
     * rar id. The check is done in the internal method, where either side of the waybill is
     * allowed. The source rar id itself must be non-null.
     */
    @NotTransacted
    public static void processWayBillInformF2Reg(EgaisReceivedData query, WayBillInformF2RegType wayBillBReg) {
        final RestoExecutor executor = RestoServiceLocator.get(RestoExecutor.class);

        executor.assertNotInsideContext();

        final EntityManager em = RestoServiceLocator.get(EntityManager.class);

        em.runTransacted(() -> {
            final String identity = wayBillBReg.getHeader().getIdentity();

            final String wbNumber = wayBillBReg.getHeader().getWBNUMBER();
            final Date wbDate = wayBillBReg.getHeader().getWBDate();

            final EgaisOrganizationInfo shipperInfo = EgaisEntityHandlers.toOrganizationInfo(
                    "shipper",
                    Util.requireNonNull(wayBillBReg.getHeader().getShipper(), "shipper must be not null")
            );

            final String shipperRarId = Util.requireNonNull(shipperInfo.getClientRegId(), "shipper clientRegId must be not null");

            final EgaisOrganizationInfo recipientInfo = EgaisEntityHandlers.toOrganizationInfo(
                    "consignee",
                    Util.requireNonNull(wayBillBReg.getHeader().getConsignee(), "consignee must be not null")
            );

            final String recipientRarId = Util.requireNonNull(recipientInfo.getClientRegId(), "consignee clientRegId must be not null");

            final String sourceRarId = Util.requireNonNull(query.getSourceRarId(), String.format("Null sourceRarId in %s", query));

            processWayBillInformF2RegInternal(identity, wbNumber, wbDate, shipperInfo, shipperRarId, recipientInfo, recipientRarId, sourceRarId,
                    query.getSenderRarId(),
                    wayBillBReg
            );
        });
    }

    /**
     * Accepts the ticket when the receiving UTM is either the consignee or the shipper, since a
     * ticket can concern an incoming or an outgoing invoice. For example, shipper A, consignee B
     * and source C is rejected with "A->B" and C. The ticket replaces any older ticket with the
     * same key and is saved. It is then applied to a matching incoming invoice, a matching
     * outgoing invoice, or both.
     */
    @Transactional
    private static void processWayBillInformF2RegInternal(
            @Nullable String identity,
            @NotNull String wbNumber, @NotNull Date wbDate,
            @NotNull EgaisOrganizationInfo shipperInfo, @NotNull String shipperRarId,
            @NotNull EgaisOrganizationInfo recipientInfo, @NotNull String recipientRarId,
            @NotNull String sourceRarId, @NotNull String senderRarId,
            @NotNull WayBillInformF2RegType wayBillBReg
    ) {

        if (!Objects.equals(sourceRarId, recipientRarId) && !Objects.equals(sourceRarId, shipperRarId)) {
            throw DisplayableException.error(RestoServerErrors.EgaisDocumentRarIdAndSourceRarIdAreDifferent,
                    new Object[]{String.format("%s->%s", shipperRarId, recipientRarId), sourceRarId});
        }

        final String wbRegId = wayBillBReg.getHeader().getWBRegId();

        EgaisBTicket oldBTicket = RestoServiceLocator.get(LoadedEgaisIncomingDocumentsDao.class).getEgaisBTicket(
                identity,
                wbNumber, wbDate,
                shipperRarId, recipientRarId
        );
        // A ticket with the same identity, number, date and rar ids is an older version. It is
        // deleted so that only the new one remains for the lookup in processWayBillV2Internal.
        if (oldBTicket != null) {
            LOG.info(String.format("The next version of wayBillBReg was got when previous version was not deleted. Deleting previous wayBillBReg: %s", oldBTicket));
            oldBTicket.delete();
        }

        final EgaisBTicket bTicket = new EgaisBTicket(
                sourceRarId, senderRarId,
                wbRegId,
                wbNumber, wbDate,
                shipperInfo, recipientInfo
        );

        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("BTicket received: %s", bTicket));
        }

        bTicket.setIdentity(wayBillBReg.getHeader().getIdentity());

        bTicket.setEgaisFixNumber(wayBillBReg.getHeader().getEGAISFixNumber());
        bTicket.setEgaisFixDate(wayBillBReg.getHeader().getEGAISFixDate());

        if (wayBillBReg.getContent() != null && wayBillBReg.getContent().getPosition() != null) {
            for (InformF2PositionType p : wayBillBReg.getContent().getPosition()) {

                final String identityId = p.getIdentity();
                final String bRegId = p.getInformF2RegId();

                // Positions without an identity or an F2 reg id are skipped silently. A bad
                // waybill position, by contrast, aborts processing.
                if (identityId != null && bRegId != null) {
                    final EgaisBTicketItem item = new EgaisBTicketItem(identityId, bRegId);
                    bTicket.getItems().add(item);
                }
            }
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("Saving BTicket: %s", bTicket));
        }

        // The ticket is saved before the invoices are looked up. If no invoice exists yet, the
        // ticket stays stored until the matching waybill arrives and picks it up.
        bTicket.save();

        EgaisIncomingInvoice incomingInvoice = RestoServiceLocator.get(LoadedEgaisIncomingDocumentsDao.class).getEgaisInvoice(
                identity,
                shipperRarId,
                recipientRarId,
                wbNumber, wbDate
        );

        EgaisOutgoingInvoice outgoingInvoice = RestoServiceLocator.get(LoadedEgaisOutgoingDocumentsDao.class).getEgaisInvoice(
                identity,
                shipperRarId,
                recipientRarId,
                wbNumber, wbDate
        );

        // An incoming invoice gets full ticket processing, with the registration id, the ids of
        // both sides and the source rar id.
        if (incomingInvoice != null) {
            EgaisInvoicesV1ProcessorHandlers.processWayBillInformBRegForIncomingInvoiceInternal(
                    incomingInvoice, bTicket,
                    wbRegId, wbNumber, wbDate,
                    sourceRarId, recipientRarId, shipperRarId
            );
        }

        // For an outgoing invoice, only the wbRegId and the per-item F2 reg ids are filled in.
        // processWayBillActV2 later finds the invoice by that wbRegId and its items by those F2
        // reg ids.
        if (outgoingInvoice != null) {
            EgaisInvoicesV1ProcessorHandlers.fillEgaisInvoiceWbRegIdAndBRegIds(outgoingInvoice, bTicket);
        }
    }

    /**
     * Applies the recipient's act to an outgoing invoice. The invoice is found by source rar id
     * and wbRegId, so the ticket must have been processed first. The act aborts if the invoice is
     * not found, if the invoice's sender differs from the source, or if the confirm status is
     * neither NOT_CONFIRMED nor REPEALED. That last check means a second act for a confirmed or
     * rejected invoice is refused.
     */
    @NotTransacted
    public static void processWayBillActV2(
            @NotNull EgaisReceivedData query,
            @NotNull WayBillActTypeV2 wayBillAct
    ) {
        final RestoExecutor exec = RestoServiceLocator.get(RestoExecutor.class);
        exec.assertNotInsideContext();
        final EntityManager em = RestoServiceLocator.get(EntityManager.class);
        em.runTransacted(() -> {

            final String wbRegId = wayBillAct.getHeader().getWBRegId();

            final String actNumber = wayBillAct.getHeader().getACTNUMBER();
            final Date actDate = wayBillAct.getHeader().getActDate();

            final String sourceRarId = Util.requireNonNull(query.getSourceRarId(), String.format("Null sourceRarId in %s", query));

            EgaisOutgoingInvoice outgoingInvoice = RestoServiceLocator.get(LoadedEgaisOutgoingDocumentsDao.class).getEgaisInvoiceByWbRegId(sourceRarId, wbRegId);
            if (outgoingInvoice == null) {
                // %tF prints the act date in ISO form, year-month-day.
                throw RestoException.format("Failed to find outgoing invoice sent with utm: %s, wbRegId: %s. Unable to process wayBillAct number: %s, date: %tF",
                        new Object[]{sourceRarId, wbRegId, actNumber, actDate});
            }

            if (!Objects.equals(outgoingInvoice.getSenderRarId(), sourceRarId)) {
                throw DisplayableException.error(RestoServerErrors.EgaisDocumentRarIdAndSourceRarIdAreDifferent,
                        new Object[]{outgoingInvoice.getSenderRarId(), sourceRarId});
            }

            if (outgoingInvoice.getConfirmStatus() != EgaisOutgoingInvoiceConfirmStatus.NOT_CONFIRMED
                    && outgoingInvoice.getConfirmStatus() != EgaisOutgoingInvoiceConfirmStatus.REPEALED) {
                throw RestoException.format("Invoice already confirmed/rejected by recipient: %s", new Object[]{outgoingInvoice});
            }

            // Only the listed statuses can take an act. Any status not listed, such as
            // REJECTED_BY_RECIPIENT or CONFIRMED_WITH_CHANGES_BY_RECIPIENT, falls to the default
            // case and aborts the transaction.
            switch (outgoingInvoice.getStatus()) {
                case TO_SEND:
                case SENT:
                case ERROR_TO_SEND:
                case CONFIRMED_BY_EGAIS:
                case REJECTED_BY_EGAIS:
                case CONFIRMED:
                case REJECTED:
                case REPEALED_LATER:
                    // CONFIRMED_BY_EGAIS is the only status that gets no warning. Any other listed
                    // status is still processed, but it is logged because earlier tickets may have
                    // been missed.
                    if (outgoingInvoice.getStatus() != EgaisOutgoingInvoiceStatus.CONFIRMED_BY_EGAIS) {
                        LOG.warn.format("WayBillAct received for outgoing invoice in status %s. " +
                                        "There may be skipped, non-processed (or processed with errors) tickets for this invoice: %s",
                                new Object[]{outgoingInvoice.getStatus(), outgoingInvoice});
                    }

                    processWayBillActV2Internal(outgoingInvoice, wayBillAct);

                    LOG.info(String.format("WayBillAct changed status of outgoing invoice to %s/%s: %s",
                            outgoingInvoice.getStatus(), outgoingInvoice.getConfirmStatus(), outgoingInvoice));
                    break;
                default:
                    throw RestoException.format("Failed to process wayBillAct for outgoing invoice. Bad invoice status: %s. Invoice: %s",
                            new Object[]{outgoingInvoice.getStatus(), outgoingInvoice});
            }
        });
    }

    /**
     * Stores the recipient's confirm data, then maps the acceptance flag. ACCEPTED sets both
     * statuses to CONFIRMED. REJECTED sets the confirm status to DISCARDED. DIFFERENCES sets it to
     * CHANGED_BY_RECIPIENT and copies the real quantities into the items. Each of these three
     * branches fires its own event. Any other flag value changes no status. Every path ends by
     * undeleting the invoice and stamping modification info.
     */
    @Transactional
    private static void processWayBillActV2Internal(
            @NotNull EgaisOutgoingInvoice outgoingInvoice,
            @NotNull WayBillActTypeV2 wayBillAct
    ) {
        // The status is captured before any change, so the ternaries below can keep an existing
        // REJECTED or CONFIRMED instead of replacing it with the by-recipient variant.
        final EgaisOutgoingInvoiceStatus oldStatus = outgoingInvoice.getStatus();

        outgoingInvoice.setRecipientConfirmData(EgaisConfirmData.of(wayBillAct));

        // A missing acceptance flag throws NullPointerException. The confirm data stored just
        // above has already been set by then.
        final AcceptTypeV2 acceptType = Objects.requireNonNull(wayBillAct.getHeader().getIsAccept());
        switch (acceptType) {
            case ACCEPTED:
                outgoingInvoice.setConfirmStatus(EgaisOutgoingInvoiceConfirmStatus.CONFIRMED);
                outgoingInvoice.setStatus(EgaisOutgoingInvoiceStatus.CONFIRMED);
                EgaisDocumentsEvents.fireEgaisInvoiceConfirmedEvent(outgoingInvoice);
                break;
            case REJECTED:
                outgoingInvoice.setConfirmStatus(EgaisOutgoingInvoiceConfirmStatus.DISCARDED);
                // Example: an invoice already in REJECTED stays REJECTED, while one in SENT
                // becomes REJECTED_BY_RECIPIENT.
                outgoingInvoice.setStatus(
                        oldStatus == EgaisOutgoingInvoiceStatus.REJECTED
                                ? EgaisOutgoingInvoiceStatus.REJECTED
                                : EgaisOutgoingInvoiceStatus.REJECTED_BY_RECIPIENT
                );
                EgaisDocumentsEvents.fireEgaisInvoiceRejectedEvent(outgoingInvoice);
                break;
            case DIFFERENCES:
                outgoingInvoice.setConfirmStatus(EgaisOutgoingInvoiceConfirmStatus.CHANGED_BY_RECIPIENT);
                outgoingInvoice.setStatus(
                        oldStatus == EgaisOutgoingInvoiceStatus.CONFIRMED
                                ? EgaisOutgoingInvoiceStatus.CONFIRMED
                                : EgaisOutgoingInvoiceStatus.CONFIRMED_WITH_CHANGES_BY_RECIPIENT
                );

                outgoingInvoice.updating();

                // Each act position is matched to an outgoing item by its F2 reg id, and the
                // recipient's real quantity becomes that item's actual amount. For example, 10
                // shipped and 8 reported gives an actual amount of 8. This branch expects the act
                // to have content.
                for (PositionTypeActV2 position : wayBillAct.getContent().getPosition()) {
                    final String informBRegId = position.getInformF2RegId();
                    final EgaisOutgoingInvoiceItem item = EgaisInvoicesV1ProcessorHandlers.getOutgoingInvoiceItemByRegId(outgoingInvoice, informBRegId);
                    item.setActualAmount(position.getRealQuantity());
                }

                outgoingInvoice.update();

                EgaisDocumentsEvents.fireEgaisInvoiceConfirmedWithChangesEvent(outgoingInvoice);
                break;
            default:
                break;
        }

        // Runs for every acceptance value, including unmatched ones, so a previously deleted
        // invoice becomes visible again whenever an act is processed.
        outgoingInvoice.setDeleted(false);
        outgoingInvoice.setModifiedInfo(TerminalSessionImpl.getOperationInfo());
    }
}
