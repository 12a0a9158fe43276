/*
 * Processes three kinds of incoming EGAIS v3 documents: waybills sent to this organization, F2
 * registration replies (B-tickets) for a waybill, and recipient acts answering an outgoing
 * invoice. Each public entry point first asserts it runs outside an executor context, then opens a
 * transaction, reads header data, checks the UTM source id against the document and hands off to a
 * private internal method. A waybill and its B-ticket may arrive in either order. The waybill path
 * looks up an already saved ticket, while the ticket path saves itself and then looks up matching
 * incoming and outgoing invoices by identity, shipper, recipient, number and date. Acts find an
 * outgoing invoice by source id and wbRegId, move its status and confirm status, and fire events.
 */
package resto.external.egais.transfer.handlers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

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
import resto.external.egais.dto.generated.AcceptTypeV3;
import resto.external.egais.dto.generated.BoxamcType;
import resto.external.egais.dto.generated.InformF2PositionType;
import resto.external.egais.dto.generated.OrgInfoRusV2;
import resto.external.egais.dto.generated.OrgInfoV2;
import resto.external.egais.dto.generated.PositionTypeActV3;
import resto.external.egais.dto.generated.PositionTypeTtnV3;
import resto.external.egais.dto.generated.ProductInfoV2;
import resto.external.egais.dto.generated.WayBillActTypeV3;
import resto.external.egais.dto.generated.WayBillInformF2RegType;
import resto.external.egais.dto.generated.WayBillTypeV3;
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
import resto.external.egais.model.markinfo.EgaisMark;
import resto.external.egais.model.markinfo.EgaisMarkBox;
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
 * Stateless holder of static handlers; the only shared state is what the DAOs and entities persist
 * between calls.
 */
public class EgaisInvoicesV3ProcessorHandlers {
    private static final RestoLogger LOG = RestoLogger.getLogger(EgaisInvoicesV3ProcessorHandlers.class);

    /**
     * Entry point for an incoming v3 waybill. Shipper and consignee must both be present with a
     * client reg id, and the consignee id must equal the UTM that received the document.
     */
    @NotTransacted
    public static void processWayBillV3(EgaisReceivedData query, WayBillTypeV3 wayBill) {
        // Checked before runTransacted so the handler never starts its own transaction from inside
        // an executor context.
        RestoServiceLocator.get(RestoExecutor.class).assertNotInsideContext();
        RestoServiceLocator.get(EntityManager.class).runTransacted(() -> {
            String identity = wayBill.getIdentity();
            String wbNumber = wayBill.getHeader().getNUMBER();
            Date wbDate = wayBill.getHeader().getDate();
            EgaisOrganizationInfo shipperInfo = EgaisEntityHandlers.toOrganizationInfo("shipper", Util.requireNonNull(wayBill.getHeader().getShipper(), "shipper must be not null"));
            String shipperRarId = Util.requireNonNull(shipperInfo.getClientRegId(), "shipper clientRegId must be not null");
            EgaisOrganizationInfo recipientInfo = EgaisEntityHandlers.toOrganizationInfo("consignee", Util.requireNonNull(wayBill.getHeader().getConsignee(), "consignee must be not null"));
            String recipientRarId = Util.requireNonNull(recipientInfo.getClientRegId(), "consignee clientRegId must be not null");

            // Example: consignee id "A" arriving through a UTM with source id "B" fails with a
            // displayable error carrying both ids, and nothing is written.
            if (!Objects.equals(query.getSourceRarId(), recipientRarId)) {
                throw DisplayableException.error(RestoServerErrors.EgaisDocumentRarIdAndSourceRarIdAreDifferent, recipientRarId, query.getSourceRarId());
            }
            // The equality check above already proved the source id equals the non-null recipient
            // id, so this check only narrows the value to non-null for the call.
            String sourceRarId = Util.requireNonNull(query.getSourceRarId(), String.format("Null utmRarId in %s", query));
            processWayBillV3Internal(identity, wbNumber, wbDate, shipperInfo, shipperRarId, recipientInfo, recipientRarId, sourceRarId, query.getSenderRarId(), wayBill);
        });
    }

    /**
     * Creates or refreshes the incoming invoice for one waybill, rebuilds its positions from the
     * document, links them by supplier price list, and then applies a B-ticket if one was saved
     * earlier. The invoice is keyed by identity, shipper, recipient, number and date, so a
     * repeated waybill with the same keys is treated as its next version.
     */
    @Transactional
    private static void processWayBillV3Internal(@Nullable String identity,
                                                 @NotNull String wbNumber,
                                                 @NotNull Date wbDate,
                                                 @NotNull EgaisOrganizationInfo shipperInfo,
                                                 @NotNull String shipperRarId,
                                                 @NotNull EgaisOrganizationInfo recipientInfo,
                                                 @NotNull String recipientRarId,
                                                 @NotNull String sourceRarId,
                                                 @NotNull String senderRarId,
                                                 @NotNull WayBillTypeV3 wayBill) {
        // get old version of invoice if it already exists
        EgaisIncomingInvoice invoice = RestoServiceLocator.get(LoadedEgaisIncomingDocumentsDao.class).getEgaisInvoice(identity, shipperRarId, recipientRarId, wbNumber, wbDate);
        // Used at the end to fire the updated-by-supplier event only when an existing invoice was
        // refreshed, not when it was created.
        boolean invoiceCreated = false;
        if (invoice != null) {
            // next version of invoice received
            // if invoice has already received: status -> NO_ACK, confirmStatus -> RECEIVED
            if (LOG.isDebugEnabled()) LOG.debug(String.format("The next version of waybill received. Rolling back invoice statuses to %s, %s: %s", EgaisIncomingInvoiceStatus.NO_ACK, EgaisIncomingInvoiceConfirmStatus.RECEIVED, invoice));
            EgaisInvoicesV1ProcessorHandlers.resetInvoiceStatuses(invoice);

            // Fired on the existing invoice after its statuses are reset and before its header and
            // items are overwritten below.
            EgaisDocumentsEvents.fireEgaisInvoiceBTicketUnlinkedEvent(invoice);

        } else {
            // create new invoice and get info
            DepartmentEntity department = EgaisHelper.tryResolveSingleDepartment(sourceRarId);

            // A new invoice is saved at once, so the header and item changes below go through the
            // same updating()/update() sequence as a re-received one.
            invoice = new EgaisIncomingInvoice(EgaisApiVersion.V3, true, department,
                    identity, sourceRarId, senderRarId, wbNumber, wbDate, shipperInfo, recipientInfo);
            invoice.setCreatedInfo(TerminalSessionImpl.getOperationInfo());
            if (LOG.isDebugEnabled()) LOG.debug(String.format("Created %s", invoice));
            invoice.save();
            invoiceCreated = true;
        }
        // Packing is left unknown for v3 waybills. The same null is stored on the invoice and
        // passed to every item's primary-unit conversion.
        Boolean isPacked = null;
        invoice.setModifiedInfo(TerminalSessionImpl.getOperationInfo());
        invoice.setPacked(isPacked);
        invoice.setShippingDate(wayBill.getHeader().getShippingDate());
        invoice.setTransportInfo(EgaisEntityHandlers.toTransportInfo(wayBill.getHeader().getTransport()));
        // в поле shipper хранится поставщик
        invoice.setShipper(EgaisHelper.tryResolveUser(invoice.getShipperInfo()));
        // The shipper becomes the supplier only when no supplier info is stored yet and the
        // shipper resolved to a user. Example: with supplier info already set by an earlier
        // version, the supplier is not replaced.
        if (invoice.getSupplierInfo() == null && invoice.getShipper() != null) {
            invoice.setSupplier(invoice.getShipper());
        }
        invoice.setInvoiceBase(wayBill.getHeader().getBase());
        invoice.setConfirmedComment(wayBill.getHeader().getNote());
        // updating() here and update() after the item loop enclose every header and item change of
        // this pass.
        invoice.updating();

        // позиции
        if (wayBill.getContent() != null && wayBill.getContent().getPosition() != null) {
            for (PositionTypeTtnV3 p : wayBill.getContent().getPosition()) {
                // Numbers continue from the current item count, so on a new invoice the positions
                // get 1, 2, 3 in document order.
                int itemNum = invoice.getItems().size() + 1;
                // Each position must carry an identity and an FA reg id; the error names the item
                // number and the invoice.
                String identityId = Util.requireNonNull(p.getIdentity(), String.format("Null identityId, item: %d, invoice: %s", itemNum, invoice));
                String aRegId = Util.requireNonNull(p.getFARegId(), String.format("Null FARegId, item: %d, invoice: %s", itemNum, invoice));
                ProductInfoV2 product = Util.requireNonNull(p.getProduct(), "product must be not null");
                EgaisProductInfo egaisProductInfo = EgaisEntityHandlers.toProductInfo(product);
                // A locally known product with stored v2 info wins over the info parsed from the
                // waybill, and that product entity is un-deleted.
                EgaisProductEntity egaisProductEntity = RestoServiceLocator.get(LoadedEgaisProductEntitiesDao.class).getByAlcCode(product.getAlcCode());
                if (egaisProductEntity != null && egaisProductEntity.getProductInfoV2() != null) {
                    egaisProductInfo = egaisProductEntity.getProductInfoV2();
                    egaisProductEntity.setDeleted(false);
                }
                EgaisIncomingInvoiceItem item = new EgaisIncomingInvoiceItem(itemNum, identityId, egaisProductInfo, aRegId);
                item.setPackId(p.getPackID());
                // If quantity is missing, amount and primary-unit amount stay unset, yet the
                // actual amount below still copies the (unset) amount.
                if (p.getQuantity() != null) {
                    item.setAmount(p.getQuantity()); // Количество в упаковках (если isPacked), иначе - в бутылках.
                    item.setAmountInPrimaryUnit(EgaisHelper.calcAmountInPrimaryUnit(p.getQuantity(), egaisProductInfo, isPacked));
                }
                // The actual amount starts equal to the declared amount; a later act or edit can
                // change it.
                item.setActualAmount(item.getAmount());
                item.setPrice(p.getPrice());
                item.setParty(p.getParty());
                List<EgaisMarkBox> markBoxes = new ArrayList<>();
                // getInformF2() is used without a null check, but mark info is optional. Boxes
                // without an AMC list are skipped. Example: two boxes, one without a list, yield a
                // single EgaisMarkBox holding one EgaisMark per AMC string of the other box.
                if (p.getInformF2().getMarkInfo() != null) {
                    for (BoxamcType box : p.getInformF2().getMarkInfo().getBoxpos()) {
                        if (box.getAmclist() != null) {
                            markBoxes.add(new EgaisMarkBox(box.getBoxnumber(), box.getAmclist().getAmc().stream().map(EgaisMark::new).collect(Collectors.toList())));
                        }
                    }
                }
                item.setMarksByBox(markBoxes);
                item.setExciseNumber(p.getEXCISENUMBER());
                item.setExciseDate(p.getEXCISEDATE());
                item.setExciseSum(p.getEXCISESUM());
                item.setExciseBs(p.getEXCISEBS());
                invoice.getItems().add(item);
            }
        }
        // Items are persisted with the invoice before price-list linking and ticket processing
        // read them.
        invoice.update();

        // Linking needs a known supplier and uses the waybill date to choose the price list.
        if (invoice.getSupplier() != null) {
            // если поставщик определен, связываем позиции по прайс-листу поставщика
            EgaisInvoiceItemsLinker.linkProductsBySupplierPriceList(invoice, invoice.getWbDate());
        }
        // тикет мог быть получен раньше накладной
        EgaisBTicket bTicket = RestoServiceLocator.get(LoadedEgaisIncomingDocumentsDao.class).getEgaisBTicket(identity, wbNumber, wbDate, shipperRarId, recipientRarId);
        // A ticket saved earlier by processWayBillInformF2RegInternal is applied now, using its
        // own wbRegId, so ticket-before-waybill ordering ends in the same state as the reverse.
        if (bTicket != null) {
            LOG.info(String.format("EgaisBTicket found in saved tickets for invoice: %s, ticket: %s", invoice, bTicket));
            EgaisInvoicesV1ProcessorHandlers.processWayBillInformBRegForIncomingInvoiceInternal(invoice, bTicket, bTicket.getWbRegId(), wbNumber, wbDate, sourceRarId, recipientRarId, shipperRarId);
        }

        // Only a re-received waybill fires this event; a new invoice does not.
        if (!invoiceCreated) {
            EgaisDocumentsEvents.fireEgaisInvoiceUpdatedBySupplierEvent(invoice);
        }

        // Modified info is set again after linking and ticket processing, which ran after the
        // first assignment.
        invoice.setModifiedInfo(TerminalSessionImpl.getOperationInfo());
        EgaisQueryProcessorHandlers.updateOrganizationIfApplicable(invoice);
        EgaisDocumentsService.sendNewQueriesV2(invoice);
    }

    /**
     * Entry point for an F2 registration reply. Unlike the waybill entry it does not compare the
     * source id with the consignee here, because the internal method accepts either side's UTM.
     */
    @NotTransacted
    public static void processWayBillInformF2Reg(EgaisReceivedData query, WayBillInformF2RegType wayBillBReg) {
        RestoServiceLocator.get(RestoExecutor.class).assertNotInsideContext();
        RestoServiceLocator.get(EntityManager.class).runTransacted(() -> {
            String identity = wayBillBReg.getHeader().getIdentity();
            String wbNumber = wayBillBReg.getHeader().getWBNUMBER();
            Date wbDate = wayBillBReg.getHeader().getWBDate();
            EgaisOrganizationInfo shipperInfo = EgaisEntityHandlers.toOrganizationInfo("shipper", Util.requireNonNull(wayBillBReg.getHeader().getShipper(), "shipper must be not null"));
            String shipperRarId = Util.requireNonNull(shipperInfo.getClientRegId(), "shipper clientRegId must be not null");
            EgaisOrganizationInfo recipientInfo = EgaisEntityHandlers.toOrganizationInfo("consignee", Util.requireNonNull(wayBillBReg.getHeader().getConsignee(), "consignee must be not null"));
            String recipientRarId = Util.requireNonNull(recipientInfo.getClientRegId(), "consignee clientRegId must be not null");
            // A missing source id fails with the query text in the message before any lookup.
            String sourceRarId = Util.requireNonNull(query.getSourceRarId(), String.format("Null sourceRarId in %s", query));
            processWayBillInformF2RegInternal(identity, wbNumber, wbDate, shipperInfo, shipperRarId, recipientInfo, recipientRarId, sourceRarId, query.getSenderRarId(), wayBillBReg);
        });
    }

    /**
     * Replaces any stored ticket with the same keys, saves the new one, and then links it to a
     * matching incoming invoice, a matching outgoing invoice, or both. If neither exists yet, the
     * saved ticket waits for the waybill path to pick it up.
     */
    @Transactional
    private static void processWayBillInformF2RegInternal(@Nullable String identity,
                                                          @NotNull String wbNumber,
                                                          @NotNull Date wbDate,
                                                          @NotNull EgaisOrganizationInfo shipperInfo,
                                                          @NotNull String shipperRarId,
                                                          @NotNull EgaisOrganizationInfo recipientInfo,
                                                          @NotNull String recipientRarId,
                                                          @NotNull String sourceRarId,
                                                          @NotNull String senderRarId,
                                                          @NotNull WayBillInformF2RegType wayBillBReg) {
        // документ должен относиться к УТМ грузополучателя или грузоотправителя
        if (!Objects.equals(sourceRarId, recipientRarId) && !Objects.equals(sourceRarId, shipperRarId)) {
            // Example: shipper "S", recipient "R" and source "X" produce an error that shows
            // "S->R" and "X".
            throw DisplayableException.error(RestoServerErrors.EgaisDocumentRarIdAndSourceRarIdAreDifferent, String.format("%s->%s", shipperRarId, recipientRarId), sourceRarId);
        }

        String wbRegId = wayBillBReg.getHeader().getWBRegId();
        EgaisBTicket oldBTicket = RestoServiceLocator.get(LoadedEgaisIncomingDocumentsDao.class).getEgaisBTicket(identity, wbNumber, wbDate, shipperRarId, recipientRarId);
        // Deleting the old version keeps only one ticket matching these keys, so the waybill
        // path's lookup finds the current one.
        if (oldBTicket != null) {
            LOG.info(String.format("The next version of wayBillBReg was got when previous version was not deleted. Deleting previous wayBillBReg: %s", oldBTicket));
            oldBTicket.delete();
        }
        // тикет может прийти раньше документа
        EgaisBTicket bTicket = new EgaisBTicket(sourceRarId, senderRarId, wbRegId, wbNumber, wbDate, shipperInfo, recipientInfo);
        if (LOG.isDebugEnabled()) LOG.debug(String.format("BTicket received: %s", bTicket));
        bTicket.setIdentity(wayBillBReg.getHeader().getIdentity());
        bTicket.setEgaisFixNumber(wayBillBReg.getHeader().getEGAISFixNumber());
        bTicket.setEgaisFixDate(wayBillBReg.getHeader().getEGAISFixDate());
        if (wayBillBReg.getContent() != null && wayBillBReg.getContent().getPosition() != null) {
            for (InformF2PositionType p : wayBillBReg.getContent().getPosition()) {
                String identityId = p.getIdentity();
                String bRegId = p.getInformF2RegId();
                // Positions missing an identity or an F2 reg id are skipped silently; waybill
                // positions missing ids fail instead.
                if (identityId != null && bRegId != null) {
                    EgaisBTicketItem item = new EgaisBTicketItem(identityId, bRegId);

                    bTicket.getItems().add(item);
                }
            }
        }
        if (LOG.isDebugEnabled()) LOG.debug(String.format("Saving BTicket: %s", bTicket));
        // Saved before the invoice lookups so the ticket persists even when no invoice with these
        // keys exists yet.
        bTicket.save();
        // ищем инвойс
        EgaisIncomingInvoice incomingInvoice = RestoServiceLocator.get(LoadedEgaisIncomingDocumentsDao.class).getEgaisInvoice(identity, shipperRarId, recipientRarId, wbNumber, wbDate);
        // Both lookups use the same five keys and run independently, so one ticket can be linked
        // to an incoming and an outgoing invoice.
        EgaisOutgoingInvoice outgoingInvoice = RestoServiceLocator.get(LoadedEgaisOutgoingDocumentsDao.class).getEgaisInvoice(identity, shipperRarId, recipientRarId, wbNumber, wbDate);
        // привязка бтикета ко входящей накладной
        if (incomingInvoice != null) {
            EgaisInvoicesV1ProcessorHandlers.processWayBillInformBRegForIncomingInvoiceInternal(incomingInvoice, bTicket, wbRegId, wbNumber, wbDate, sourceRarId, recipientRarId, shipperRarId);
        }
        // привязка бтикета к исходящей накладной
        if (outgoingInvoice != null) {
            // For an outgoing invoice the ticket only fills the wbRegId and per-item B reg ids,
            // which processWayBillActV3 later needs to find the invoice and its items.
            EgaisInvoicesV1ProcessorHandlers.fillEgaisInvoiceWbRegIdAndBRegIds(outgoingInvoice, bTicket);
        }
    }

    /**
     * Entry point for a recipient's act on an invoice this organization sent. The invoice is found
     * by source UTM and wbRegId, must belong to that sender, must not be confirmed or discarded
     * yet, and must be in one of the listed statuses.
     */
    @NotTransacted
    public static void processWayBillActV3(@NotNull EgaisReceivedData query, @NotNull WayBillActTypeV3 wayBillAct) {
        RestoServiceLocator.get(RestoExecutor.class).assertNotInsideContext();
        RestoServiceLocator.get(EntityManager.class).runTransacted(() -> {
            String wbRegId = wayBillAct.getHeader().getWBRegId();
            String actNumber = wayBillAct.getHeader().getACTNUMBER();
            Date actDate = wayBillAct.getHeader().getActDate();
            String sourceRarId = Util.requireNonNull(query.getSourceRarId(), String.format("Null sourceRarId in %s", query));
            EgaisOutgoingInvoice outgoingInvoice = RestoServiceLocator.get(LoadedEgaisOutgoingDocumentsDao.class).getEgaisInvoiceByWbRegId(sourceRarId, wbRegId);
            // No matching invoice usually means its B-ticket was not processed, since the wbRegId
            // is filled from the ticket; the error names the UTM, wbRegId, act number and date.
            if (outgoingInvoice == null) {
                throw RestoException.format("Failed to find outgoing invoice sent with utm: %s, wbRegId: %s. Unable to process wayBillAct number: %s, date: %tF",
                        sourceRarId, wbRegId, actNumber, actDate);
            }
            // The invoice was looked up by this source id, and its sender must also match it.
            if (!Objects.equals(outgoingInvoice.getSenderRarId(), sourceRarId)) {
                throw DisplayableException.error(RestoServerErrors.EgaisDocumentRarIdAndSourceRarIdAreDifferent, outgoingInvoice.getSenderRarId(), sourceRarId);
            }
            // Only NOT_CONFIRMED or REPEALED invoices accept an act. Example: an invoice already
            // CHANGED_BY_RECIPIENT makes a second act fail.
            if (outgoingInvoice.getConfirmStatus() != EgaisOutgoingInvoiceConfirmStatus.NOT_CONFIRMED &&
                    outgoingInvoice.getConfirmStatus() != EgaisOutgoingInvoiceConfirmStatus.REPEALED) {
                throw RestoException.format("Invoice already confirmed/rejected by recipient: %s", outgoingInvoice);
            }
            switch (outgoingInvoice.getStatus()) {
                case TO_SEND:
                case SENT:
                case ERROR_TO_SEND:
                case CONFIRMED_BY_EGAIS:
                case REJECTED_BY_EGAIS:
                case CONFIRMED:
                case REJECTED:
                case REPEALED_LATER:
                    // CONFIRMED_BY_EGAIS is the expected status. The other listed statuses are
                    // still processed but logged, since earlier tickets may have been skipped.
                    if (outgoingInvoice.getStatus() != EgaisOutgoingInvoiceStatus.CONFIRMED_BY_EGAIS) {
                        LOG.warn.format("WayBillAct received for outgoing invoice in status %s. There may be skipped, non-processed (or processed with errors) tickets for this invoice: %s", outgoingInvoice.getStatus(), outgoingInvoice);
                    }
                    processWayBillActV3Internal(outgoingInvoice, wayBillAct);
                    LOG.info(String.format("WayBillAct changed status of outgoing invoice to %s/%s: %s", outgoingInvoice.getStatus(), outgoingInvoice.getConfirmStatus(), outgoingInvoice));
                    break;
                // Every status not listed above is rejected and the invoice is left unchanged.
                default:
                    throw RestoException.format("Failed to process wayBillAct for outgoing invoice. Bad invoice status: %s. Invoice: %s", outgoingInvoice.getStatus(), outgoingInvoice);
            }
        });
    }

    /**
     * Records the recipient's answer and maps the accept type to a confirm status and status.
     * ACCEPTED and REJECTED change only the header, while DIFFERENCES also updates item actual
     * amounts and unconfirmed marks.
     */
    @Transactional
    private static void processWayBillActV3Internal(@NotNull EgaisOutgoingInvoice outgoingInvoice,
                                                    @NotNull WayBillActTypeV3 wayBillAct) {
        // Captured before any change because the REJECTED and DIFFERENCES branches keep certain
        // earlier statuses.
        EgaisOutgoingInvoiceStatus oldStatus = outgoingInvoice.getStatus();
        // The recipient's confirm data is stored before the switch, for every accept type.
        outgoingInvoice.setRecipientConfirmData(EgaisConfirmData.of(wayBillAct));
        // A missing isAccept fails here with a NullPointerException before any status changes.
        AcceptTypeV3 acceptType = Objects.requireNonNull(wayBillAct.getHeader().getIsAccept());
        switch (acceptType) {
            case ACCEPTED:
                outgoingInvoice.setConfirmStatus(EgaisOutgoingInvoiceConfirmStatus.CONFIRMED);
                outgoingInvoice.setStatus(EgaisOutgoingInvoiceStatus.CONFIRMED);
                EgaisDocumentsEvents.fireEgaisInvoiceConfirmedEvent(outgoingInvoice);
                break;
            case REJECTED:
                outgoingInvoice.setConfirmStatus(EgaisOutgoingInvoiceConfirmStatus.DISCARDED);
                // An invoice already REJECTED stays REJECTED. Example: status CONFIRMED_BY_EGAIS
                // becomes REJECTED_BY_RECIPIENT.
                outgoingInvoice.setStatus(oldStatus == EgaisOutgoingInvoiceStatus.REJECTED
                        ? EgaisOutgoingInvoiceStatus.REJECTED
                        : EgaisOutgoingInvoiceStatus.REJECTED_BY_RECIPIENT);
                EgaisDocumentsEvents.fireEgaisInvoiceRejectedEvent(outgoingInvoice);
                break;
            case DIFFERENCES:
                outgoingInvoice.setConfirmStatus(EgaisOutgoingInvoiceConfirmStatus.CHANGED_BY_RECIPIENT);
                // An invoice already CONFIRMED stays CONFIRMED; any other status becomes
                // CONFIRMED_WITH_CHANGES_BY_RECIPIENT.
                outgoingInvoice.setStatus(oldStatus == EgaisOutgoingInvoiceStatus.CONFIRMED
                        ? EgaisOutgoingInvoiceStatus.CONFIRMED
                        : EgaisOutgoingInvoiceStatus.CONFIRMED_WITH_CHANGES_BY_RECIPIENT);
                outgoingInvoice.updating();
                // getContent() is used without a null check. Each act position is matched to an
                // invoice item by its F2 reg id. Items that no position names keep their current
                // actual amount.
                for (PositionTypeActV3 position : wayBillAct.getContent().getPosition()) {
                    String informBRegId = position.getInformF2RegId();
                    EgaisOutgoingInvoiceItem item = EgaisInvoicesV1ProcessorHandlers.getOutgoingInvoiceItemByRegId(outgoingInvoice, informBRegId);
                    // The real quantity replaces the actual amount. Example: shipped 10 with real
                    // quantity 8 leaves the item's actual amount at 8.
                    item.setActualAmount(position.getRealQuantity());
                    if (position.getMarkInfo() != null) {
                        // Marks are replaced only when the position carries mark info; otherwise
                        // the item's existing unconfirmed marks stay.
                        item.setMarksNotConfirmed(position.getMarkInfo().getAmc().stream().map(EgaisMark::new).collect(Collectors.toList()));
                    }
                }
                outgoingInvoice.update();
                EgaisDocumentsEvents.fireEgaisInvoiceConfirmedWithChangesEvent(outgoingInvoice);
                break;
            default:
                throw RestoException.format("Accept type not implemented: %s", acceptType);
        }
        // Every handled accept type clears the deleted flag and stamps modified info after the
        // branch-specific changes.
        outgoingInvoice.setDeleted(false);
        outgoingInvoice.setModifiedInfo(TerminalSessionImpl.getOperationInfo());
    }
}
