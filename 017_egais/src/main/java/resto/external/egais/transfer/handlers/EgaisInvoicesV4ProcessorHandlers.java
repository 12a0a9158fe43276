/*
 * Turns EGAIS version 4 documents received from the transport module into stored records: waybills
 * become incoming invoices, F2 registration tickets become B tickets, and waybill acts move
 * outgoing invoices to a recipient verdict. Each public entry point first asserts it is not
 * running inside an executor context. It then reads ids from the document header, checks that the
 * source RAR id matches a party on the document, and calls a @Transactional internal method inside
 * EntityManager.runTransacted. Waybill and ticket handling meet through the B ticket store:
 * whichever arrives second applies the ticket to the invoice. Shared status resets, ticket linking
 * and item lookup are delegated to the version 1 handlers.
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
import resto.external.egais.dto.generated.AcceptTypeV4;
import resto.external.egais.dto.generated.BoxamcType;
import resto.external.egais.dto.generated.InformF2PositionType;
import resto.external.egais.dto.generated.PositionTypeActV4;
import resto.external.egais.dto.generated.PositionTypeTtnV4;
import resto.external.egais.dto.generated.ProductInfoV2;
import resto.external.egais.dto.generated.WayBillActTypeV4;
import resto.external.egais.dto.generated.WayBillInformF2RegType;
import resto.external.egais.dto.generated.WayBillTypeV4;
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
 * Обработчики накладных, справок Б и актов ЕГАИС версии 4
 */
public class EgaisInvoicesV4ProcessorHandlers {
    /**
     * Debug traces are wrapped in isDebugEnabled checks, so the String.format work on invoices and
     * tickets is skipped when debug logging is off.
     */
    private static final RestoLogger LOG = RestoLogger.getLogger(EgaisInvoicesV4ProcessorHandlers.class);

    /**
     * Entry point for a version 4 waybill: the receiving RAR id must be the consignee, so only
     * documents addressed to this point create or update an incoming invoice.
     */
    @NotTransacted
    public static void processWayBillV4(EgaisReceivedData query, WayBillTypeV4 wayBill) {
        // Checked before the transaction is opened, so the handler refuses to run when already
        // inside an executor context.
        RestoServiceLocator.get(RestoExecutor.class).assertNotInsideContext();
        // The header is read and validated inside the transaction, so a rejected document throws
        // out of runTransacted before anything is written.
        RestoServiceLocator.get(EntityManager.class).runTransacted(() -> {
            String identity = wayBill.getIdentity();
            String wbNumber = wayBill.getHeader().getNUMBER();
            Date wbDate = wayBill.getHeader().getDate();
            // Shipper and consignee are both required, and so are their client reg ids; a missing
            // one fails here with a message naming the party, before any lookup.
            EgaisOrganizationInfo shipperInfo = EgaisEntityHandlers.toOrganizationInfo("shipper", Util.requireNonNull(wayBill.getHeader().getShipper(), "shipper must be not null"));
            String shipperRarId = Util.requireNonNull(shipperInfo.getClientRegId(), "shipper clientRegId must be not null");
            EgaisOrganizationInfo recipientInfo = EgaisEntityHandlers.toOrganizationInfo("consignee", Util.requireNonNull(wayBill.getHeader().getConsignee(), "consignee must be not null"));
            String recipientRarId = Util.requireNonNull(recipientInfo.getClientRegId(), "consignee clientRegId must be not null");
            // The consignee id must equal the source RAR id. Example: consignee "A" with source
            // "A" continues; consignee "A" with source "B" raises a displayable error carrying "A"
            // and "B".
            if (!Objects.equals(query.getSourceRarId(), recipientRarId)) {
                throw DisplayableException.error(RestoServerErrors.EgaisDocumentRarIdAndSourceRarIdAreDifferent, new Object[]{recipientRarId, query.getSourceRarId()});
            } else {
                String sourceRarId = Util.requireNonNull(query.getSourceRarId(), String.format("Null utmRarId in %s", query));
                // The sender RAR id is passed on unchecked here; the internal method rejects it if
                // it is null.
                processWayBillV4Internal(identity, wbNumber, wbDate, shipperInfo, shipperRarId, recipientInfo, recipientRarId, sourceRarId, query.getSenderRarId(), wayBill);
            }
        });
    }

    /**
     * Creates the incoming invoice or reuses an existing one, rebuilds its header fields, appends
     * one item per waybill position, then links products, applies any B ticket that arrived
     * earlier, and sends follow-up queries.
     */
    @Transactional
    private static void processWayBillV4Internal(@Nullable String identity, @NotNull String wbNumber, @NotNull Date wbDate, @NotNull EgaisOrganizationInfo shipperInfo, @NotNull String shipperRarId, @NotNull EgaisOrganizationInfo recipientInfo, @NotNull String recipientRarId, @NotNull String sourceRarId, @NotNull String senderRarId, @NotNull WayBillTypeV4 wayBill) {
        // Every @NotNull argument is checked in parameter order, and the first null one raises
        // IllegalArgumentException naming it; identity is nullable and is passed to the lookups as
        // it is.
        if (wbNumber == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "wbNumber", "resto/external/egais/transfer/handlers/EgaisInvoicesV4ProcessorHandlers", "processWayBillV4Internal"));
        } else if (wbDate == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "wbDate", "resto/external/egais/transfer/handlers/EgaisInvoicesV4ProcessorHandlers", "processWayBillV4Internal"));
        } else if (shipperInfo == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "shipperInfo", "resto/external/egais/transfer/handlers/EgaisInvoicesV4ProcessorHandlers", "processWayBillV4Internal"));
        } else if (shipperRarId == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "shipperRarId", "resto/external/egais/transfer/handlers/EgaisInvoicesV4ProcessorHandlers", "processWayBillV4Internal"));
        } else if (recipientInfo == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "recipientInfo", "resto/external/egais/transfer/handlers/EgaisInvoicesV4ProcessorHandlers", "processWayBillV4Internal"));
        } else if (recipientRarId == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "recipientRarId", "resto/external/egais/transfer/handlers/EgaisInvoicesV4ProcessorHandlers", "processWayBillV4Internal"));
        } else if (sourceRarId == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "sourceRarId", "resto/external/egais/transfer/handlers/EgaisInvoicesV4ProcessorHandlers", "processWayBillV4Internal"));
        } else if (senderRarId == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "senderRarId", "resto/external/egais/transfer/handlers/EgaisInvoicesV4ProcessorHandlers", "processWayBillV4Internal"));
        } else if (wayBill == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "wayBill", "resto/external/egais/transfer/handlers/EgaisInvoicesV4ProcessorHandlers", "processWayBillV4Internal"));
        } else {
            // A waybill is matched to a stored invoice by identity, shipper and consignee ids,
            // number and date, so a resent waybill with the same key updates that invoice instead
            // of creating a second one.
            EgaisIncomingInvoice invoice = RestoServiceLocator.get(LoadedEgaisIncomingDocumentsDao.class).getEgaisInvoice(identity, shipperRarId, recipientRarId, wbNumber, wbDate);
            boolean invoiceCreated = false;
            // A repeated waybill rolls the existing invoice back to NO_ACK and RECEIVED through
            // the shared reset, and fires the B ticket unlinked event, because the earlier ticket
            // no longer belongs to this version.
            if (invoice != null) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format("The next version of waybill received. Rolling back invoice statuses to %s, %s: %s", EgaisIncomingInvoiceStatus.NO_ACK, EgaisIncomingInvoiceConfirmStatus.RECEIVED, invoice));
                }

                EgaisInvoicesV1ProcessorHandlers.resetInvoiceStatuses(invoice);
                EgaisDocumentsEvents.fireEgaisInvoiceBTicketUnlinkedEvent(invoice);
            } else {
                // A new invoice is bound to the single department resolved from the source RAR id
                // and is marked as API version 4.
                DepartmentEntity department = EgaisHelper.tryResolveSingleDepartment(sourceRarId);
                invoice = new EgaisIncomingInvoice(EgaisApiVersion.V4, true, department, identity, sourceRarId, senderRarId, wbNumber, wbDate, shipperInfo, recipientInfo);
                invoice.setCreatedInfo(TerminalSessionImpl.getOperationInfo());
                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format("Created %s", invoice));
                }

                // The new invoice is saved before its fields and items are filled; invoiceCreated
                // records this so the supplier-update event further down fires only for resent
                // waybills.
                invoice.save();
                invoiceCreated = true;
            }

            // The packed flag is always null on this path. The same value is stored on the invoice
            // and passed to the primary-unit conversion for every item.
            Boolean isPacked = null;
            invoice.setModifiedInfo(TerminalSessionImpl.getOperationInfo());
            invoice.setPacked(isPacked);
            invoice.setShippingDate(wayBill.getHeader().getShippingDate());
            invoice.setTransportInfo(EgaisEntityHandlers.toTransportInfo(wayBill.getHeader().getTransport()));
            // The shipper user is resolved again on every waybill. It is copied into the supplier
            // only while no supplier info is set, so a supplier already present on the invoice is
            // kept.
            invoice.setShipper(EgaisHelper.tryResolveUser(invoice.getShipperInfo()));
            if (invoice.getSupplierInfo() == null && invoice.getShipper() != null) {
                invoice.setSupplier(invoice.getShipper());
            }

            invoice.setInvoiceBase(wayBill.getHeader().getBase());
            invoice.setConfirmedComment(wayBill.getHeader().getNote());
            // Paired with update() after the item loop; every item change in this method happens
            // between the two calls.
            invoice.updating();
            // A waybill with no content or no position list still updates the header and invoice,
            // just without adding items.
            if (wayBill.getContent() != null && wayBill.getContent().getPosition() != null) {
                for (PositionTypeTtnV4 p : wayBill.getContent().getPosition()) {
                    // Items are numbered from the invoice's current item count. On an empty list
                    // the first position gets 1 and the second gets 2; the number also appears in
                    // the null-check messages.
                    int itemNum = invoice.getItems().size() + 1;
                    String identityId = Util.requireNonNull(p.getIdentity(), String.format("Null identityId, item: %d, invoice: %s", itemNum, invoice));
                    String aRegId = Util.requireNonNull(p.getFARegId(), String.format("Null FARegId, item: %d, invoice: %s", itemNum, invoice));
                    ProductInfoV2 product = Util.requireNonNull(p.getProduct(), "product must be not null");
                    EgaisProductInfo egaisProductInfo = EgaisEntityHandlers.toProductInfo(product);
                    // A product already stored under the same alc code wins over the product
                    // description in the waybill, provided it holds version 2 info. That entity is
                    // also marked not deleted, so receiving it brings it back.
                    EgaisProductEntity egaisProductEntity = RestoServiceLocator.get(LoadedEgaisProductEntitiesDao.class).getByAlcCode(product.getAlcCode());
                    if (egaisProductEntity != null && egaisProductEntity.getProductInfoV2() != null) {
                        egaisProductInfo = egaisProductEntity.getProductInfoV2();
                        egaisProductEntity.setDeleted(false);
                    }

                    EgaisIncomingInvoiceItem item = new EgaisIncomingInvoiceItem(itemNum, identityId, egaisProductInfo, aRegId);
                    item.setPackId(p.getPackID());
                    // Amount and primary-unit amount are set only when the position has a
                    // quantity. Otherwise both stay unset, and so does the actual amount copied
                    // from the amount just below.
                    if (p.getQuantity() != null) {
                        item.setAmount(p.getQuantity());
                        item.setAmountInPrimaryUnit(EgaisHelper.calcAmountInPrimaryUnit(p.getQuantity(), egaisProductInfo, isPacked));
                    }

                    // The actual amount starts equal to the shipped amount; later processing may
                    // change it.
                    item.setActualAmount(item.getAmount());
                    item.setPrice(p.getPrice());
                    item.setParty(p.getParty());
                    // Boxes without an AMC list are skipped. The item always receives a list of
                    // boxes, which is empty when the position has no mark info.
                    List<EgaisMarkBox> markBoxes = new ArrayList<>();
                    if (p.getInformF2().getMarkInfo() != null) {
                        for (BoxamcType box : p.getInformF2().getMarkInfo().getBoxpos()) {
                            if (box.getAmclist() != null) {
                                // Each box keeps its box number and wraps each of its AMC strings
                                // in an EgaisMark, in the order received.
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

            // Closes the change bracket opened by updating(); supplier linking below sees the
            // invoice with all its items.
            invoice.update();
            // Price-list linking needs a supplier, so invoices whose shipper could not be resolved
            // to a user are left unlinked. Linking is dated by the waybill date.
            if (invoice.getSupplier() != null) {
                EgaisInvoiceItemsLinker.linkProductsBySupplierPriceList(invoice, invoice.getWbDate());
            }

            // A B ticket may have been saved before this waybill arrived, under the same key as
            // the invoice. It is applied only now, once the items exist, so the ticket is
            // processed against the filled invoice.
            EgaisBTicket bTicket = RestoServiceLocator.get(LoadedEgaisIncomingDocumentsDao.class).getEgaisBTicket(identity, wbNumber, wbDate, shipperRarId, recipientRarId);
            if (bTicket != null) {
                LOG.info(String.format("EgaisBTicket found in saved tickets for invoice: %s, ticket: %s", invoice, bTicket));
                EgaisInvoicesV1ProcessorHandlers.processWayBillInformBRegForIncomingInvoiceInternal(invoice, bTicket, bTicket.getWbRegId(), wbNumber, wbDate, sourceRarId, recipientRarId, shipperRarId);
            }

            // Only a waybill that updated an existing invoice fires the updated-by-supplier event;
            // a first arrival does not.
            if (!invoiceCreated) {
                EgaisDocumentsEvents.fireEgaisInvoiceUpdatedBySupplierEvent(invoice);
            }

            // The modified info is set again after the ticket handling, before the organization
            // update and the follow-up queries, which run last.
            invoice.setModifiedInfo(TerminalSessionImpl.getOperationInfo());
            EgaisQueryProcessorHandlers.updateOrganizationIfApplicable(invoice);
            EgaisDocumentsService.sendNewQueriesV2(invoice);
        }
    }

    /**
     * Entry point for a version 4 F2 registration (B ticket). Unlike the waybill path, the source
     * RAR id here may be either the shipper or the consignee, so the ticket serves both incoming
     * and outgoing invoices.
     */
    @NotTransacted
    public static void processWayBillInformF2Reg(EgaisReceivedData query, WayBillInformF2RegType wayBillBReg) {
        RestoServiceLocator.get(RestoExecutor.class).assertNotInsideContext();
        // All header reading and required-id checks happen inside the transaction; a missing
        // shipper, consignee or source id throws before anything is stored.
        RestoServiceLocator.get(EntityManager.class).runTransacted(() -> {
            String identity = wayBillBReg.getHeader().getIdentity();
            String wbNumber = wayBillBReg.getHeader().getWBNUMBER();
            Date wbDate = wayBillBReg.getHeader().getWBDate();
            EgaisOrganizationInfo shipperInfo = EgaisEntityHandlers.toOrganizationInfo("shipper", Util.requireNonNull(wayBillBReg.getHeader().getShipper(), "shipper must be not null"));
            String shipperRarId = Util.requireNonNull(shipperInfo.getClientRegId(), "shipper clientRegId must be not null");
            EgaisOrganizationInfo recipientInfo = EgaisEntityHandlers.toOrganizationInfo("consignee", Util.requireNonNull(wayBillBReg.getHeader().getConsignee(), "consignee must be not null"));
            String recipientRarId = Util.requireNonNull(recipientInfo.getClientRegId(), "consignee clientRegId must be not null");
            String sourceRarId = Util.requireNonNull(query.getSourceRarId(), String.format("Null sourceRarId in %s", query));
            processWayBillInformF2RegInternal(identity, wbNumber, wbDate, shipperInfo, shipperRarId, recipientInfo, recipientRarId, sourceRarId, query.getSenderRarId(), wayBillBReg);
        });
    }

    /**
     * Replaces any stored ticket for the same waybill key with a new one, saves it, then applies
     * it to the matching incoming invoice, the matching outgoing invoice, or both.
     */
    @Transactional
    private static void processWayBillInformF2RegInternal(@Nullable String identity, @NotNull String wbNumber, @NotNull Date wbDate, @NotNull EgaisOrganizationInfo shipperInfo, @NotNull String shipperRarId, @NotNull EgaisOrganizationInfo recipientInfo, @NotNull String recipientRarId, @NotNull String sourceRarId, @NotNull String senderRarId, @NotNull WayBillInformF2RegType wayBillBReg) {
        // The same ordered @NotNull checks as for waybills; identity may be null.
        if (wbNumber == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "wbNumber", "resto/external/egais/transfer/handlers/EgaisInvoicesV4ProcessorHandlers", "processWayBillInformF2RegInternal"));
        } else if (wbDate == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "wbDate", "resto/external/egais/transfer/handlers/EgaisInvoicesV4ProcessorHandlers", "processWayBillInformF2RegInternal"));
        } else if (shipperInfo == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "shipperInfo", "resto/external/egais/transfer/handlers/EgaisInvoicesV4ProcessorHandlers", "processWayBillInformF2RegInternal"));
        } else if (shipperRarId == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "shipperRarId", "resto/external/egais/transfer/handlers/EgaisInvoicesV4ProcessorHandlers", "processWayBillInformF2RegInternal"));
        } else if (recipientInfo == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "recipientInfo", "resto/external/egais/transfer/handlers/EgaisInvoicesV4ProcessorHandlers", "processWayBillInformF2RegInternal"));
        } else if (recipientRarId == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "recipientRarId", "resto/external/egais/transfer/handlers/EgaisInvoicesV4ProcessorHandlers", "processWayBillInformF2RegInternal"));
        } else if (sourceRarId == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "sourceRarId", "resto/external/egais/transfer/handlers/EgaisInvoicesV4ProcessorHandlers", "processWayBillInformF2RegInternal"));
        } else if (senderRarId == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "senderRarId", "resto/external/egais/transfer/handlers/EgaisInvoicesV4ProcessorHandlers", "processWayBillInformF2RegInternal"));
        } else if (wayBillBReg == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "wayBillBReg", "resto/external/egais/transfer/handlers/EgaisInvoicesV4ProcessorHandlers", "processWayBillInformF2RegInternal"));
        } else {
            // The source id must be one of the two parties. Example: shipper "S", consignee "C"
            // and source "S" or "C" pass; source "X" fails with "S->C" and "X" in the error.
            if (!Objects.equals(sourceRarId, recipientRarId) && !Objects.equals(sourceRarId, shipperRarId)) {
                throw DisplayableException.error(RestoServerErrors.EgaisDocumentRarIdAndSourceRarIdAreDifferent, new Object[]{String.format("%s->%s", shipperRarId, recipientRarId), sourceRarId});
            } else {
                String wbRegId = wayBillBReg.getHeader().getWBRegId();
                // Only one ticket is kept per waybill key; an older version is deleted before the
                // new one is created.
                EgaisBTicket oldBTicket = RestoServiceLocator.get(LoadedEgaisIncomingDocumentsDao.class).getEgaisBTicket(identity, wbNumber, wbDate, shipperRarId, recipientRarId);
                if (oldBTicket != null) {
                    LOG.info(String.format("The next version of wayBillBReg was got when previous version was not deleted. Deleting previous wayBillBReg: %s", oldBTicket));
                    oldBTicket.delete();
                }

                // The ticket records the receiving and sending RAR ids alongside the waybill
                // number, date, parties and the reg id from the header.
                EgaisBTicket bTicket = new EgaisBTicket(sourceRarId, senderRarId, wbRegId, wbNumber, wbDate, shipperInfo, recipientInfo);
                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format("BTicket received: %s", bTicket));
                }

                bTicket.setIdentity(wayBillBReg.getHeader().getIdentity());
                bTicket.setEgaisFixNumber(wayBillBReg.getHeader().getEGAISFixNumber());
                bTicket.setEgaisFixDate(wayBillBReg.getHeader().getEGAISFixDate());
                // Positions are copied only when both the identity and the F2 reg id are present;
                // others are dropped without an error, so the ticket may have fewer items than the
                // document.
                if (wayBillBReg.getContent() != null && wayBillBReg.getContent().getPosition() != null) {
                    for (InformF2PositionType p : wayBillBReg.getContent().getPosition()) {
                        String identityId = p.getIdentity();
                        String bRegId = p.getInformF2RegId();
                        if (identityId != null && bRegId != null) {
                            EgaisBTicketItem item = new EgaisBTicketItem(identityId, bRegId);
                            bTicket.getItems().add(item);
                        }
                    }
                }

                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format("Saving BTicket: %s", bTicket));
                }

                // The ticket is saved even when no invoice matches yet, so a waybill that arrives
                // later can still find it by the same key.
                bTicket.save();
                // Both stores are searched with the same key, because the source may be the
                // shipper or the consignee. Neither, one or both invoices may be found.
                EgaisIncomingInvoice incomingInvoice = RestoServiceLocator.get(LoadedEgaisIncomingDocumentsDao.class).getEgaisInvoice(identity, shipperRarId, recipientRarId, wbNumber, wbDate);
                EgaisOutgoingInvoice outgoingInvoice = RestoServiceLocator.get(LoadedEgaisOutgoingDocumentsDao.class).getEgaisInvoice(identity, shipperRarId, recipientRarId, wbNumber, wbDate);
                // An incoming invoice gets the full ticket processing that the waybill path also
                // uses.
                if (incomingInvoice != null) {
                    EgaisInvoicesV1ProcessorHandlers.processWayBillInformBRegForIncomingInvoiceInternal(incomingInvoice, bTicket, wbRegId, wbNumber, wbDate, sourceRarId, recipientRarId, shipperRarId);
                }

                // An outgoing invoice receives only the waybill reg id and the per-item F2 reg ids
                // from the ticket.
                if (outgoingInvoice != null) {
                    EgaisInvoicesV1ProcessorHandlers.fillEgaisInvoiceWbRegIdAndBRegIds(outgoingInvoice, bTicket);
                }

            }
        }
    }

    /**
     * Entry point for a version 4 waybill act: the recipient's answer to an invoice this point
     * sent. The act is matched to the outgoing invoice through the source RAR id and the waybill
     * reg id.
     */
    @NotTransacted
    public static void processWayBillActV4(@NotNull EgaisReceivedData query, @NotNull WayBillActTypeV4 wayBillAct) {
        if (query == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "query", "resto/external/egais/transfer/handlers/EgaisInvoicesV4ProcessorHandlers", "processWayBillActV4"));
        } else if (wayBillAct == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "wayBillAct", "resto/external/egais/transfer/handlers/EgaisInvoicesV4ProcessorHandlers", "processWayBillActV4"));
        } else {
            RestoServiceLocator.get(RestoExecutor.class).assertNotInsideContext();
            RestoServiceLocator.get(EntityManager.class).runTransacted(() -> {
                if (wayBillAct == null) {
                    throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "wayBillAct", "resto/external/egais/transfer/handlers/EgaisInvoicesV4ProcessorHandlers", "lambda$processWayBillActV4$2"));
                } else if (query == null) {
                    throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "query", "resto/external/egais/transfer/handlers/EgaisInvoicesV4ProcessorHandlers", "lambda$processWayBillActV4$2"));
                } else {
                    String wbRegId = wayBillAct.getHeader().getWBRegId();
                    String actNumber = wayBillAct.getHeader().getACTNUMBER();
                    Date actDate = wayBillAct.getHeader().getActDate();
                    String sourceRarId = Util.requireNonNull(query.getSourceRarId(), String.format("Null sourceRarId in %s", query));
                    // The outgoing invoice is looked up by source id and waybill reg id, not by
                    // number and date. If none is found, a RestoException quoting the act number
                    // and date is thrown.
                    EgaisOutgoingInvoice outgoingInvoice = RestoServiceLocator.get(LoadedEgaisOutgoingDocumentsDao.class).getEgaisInvoiceByWbRegId(sourceRarId, wbRegId);
                    if (outgoingInvoice == null) {
                        throw RestoException.format("Failed to find outgoing invoice sent with utm: %s, wbRegId: %s. Unable to process wayBillAct number: %s, date: %tF", new Object[]{sourceRarId, wbRegId, actNumber, actDate});
                    } else if (!Objects.equals(outgoingInvoice.getSenderRarId(), sourceRarId)) {
                        throw DisplayableException.error(RestoServerErrors.EgaisDocumentRarIdAndSourceRarIdAreDifferent, new Object[]{outgoingInvoice.getSenderRarId(), sourceRarId});
                    } else if (outgoingInvoice.getConfirmStatus() != EgaisOutgoingInvoiceConfirmStatus.NOT_CONFIRMED && outgoingInvoice.getConfirmStatus() != EgaisOutgoingInvoiceConfirmStatus.REPEALED) {
                        throw RestoException.format("Invoice already confirmed/rejected by recipient: %s", new Object[]{outgoingInvoice});
                    } else {
                        // The listed statuses are accepted and any other status throws.
                        // CONFIRMED_BY_EGAIS is the expected one; the others are processed too,
                        // but with a warning that earlier tickets may have been missed.
                        switch (outgoingInvoice.getStatus()) {
                            case TO_SEND:
                            case SENT:
                            case ERROR_TO_SEND:
                            case CONFIRMED_BY_EGAIS:
                            case REJECTED_BY_EGAIS:
                            case CONFIRMED:
                            case REJECTED:
                            case REPEALED_LATER:
                                if (outgoingInvoice.getStatus() != EgaisOutgoingInvoiceStatus.CONFIRMED_BY_EGAIS) {
                                    EgaisInvoicesV4ProcessorHandlers.LOG.warn.format("WayBillAct received for outgoing invoice in status %s. There may be skipped, non-processed (or processed with errors) tickets for this invoice: %s", new Object[]{outgoingInvoice.getStatus(), outgoingInvoice});
                                }

                                // The resulting status pair is logged after the change, so the log
                                // line shows the new status and confirm status.
                                EgaisInvoicesV4ProcessorHandlers.processWayBillActV4Internal(outgoingInvoice, wayBillAct);
                                EgaisInvoicesV4ProcessorHandlers.LOG.info(String.format("WayBillAct changed status of outgoing invoice to %s/%s: %s", outgoingInvoice.getStatus(), outgoingInvoice.getConfirmStatus(), outgoingInvoice));
                                return;
                            default:
                                throw RestoException.format("Failed to process wayBillAct for outgoing invoice. Bad invoice status: %s. Invoice: %s", new Object[]{outgoingInvoice.getStatus(), outgoingInvoice});
                        }
                    }
                }
            });
        }
    }

    /**
     * Applies the act's verdict to the outgoing invoice: it stores the confirm data and sets the
     * confirm status and status. For differences it also writes the received quantities and
     * unconfirmed marks onto items, then fires the matching event.
     */
    @Transactional
    private static void processWayBillActV4Internal(@NotNull EgaisOutgoingInvoice outgoingInvoice, @NotNull WayBillActTypeV4 wayBillAct) {
        if (outgoingInvoice == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "outgoingInvoice", "resto/external/egais/transfer/handlers/EgaisInvoicesV4ProcessorHandlers", "processWayBillActV4Internal"));
        } else if (wayBillAct == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "wayBillAct", "resto/external/egais/transfer/handlers/EgaisInvoicesV4ProcessorHandlers", "processWayBillActV4Internal"));
        } else {
            // The status is captured before any change, because the rejected and differences
            // branches keep a status the invoice already had.
            EgaisOutgoingInvoiceStatus oldStatus = outgoingInvoice.getStatus();
            // The confirm data from the act is stored before the accept type is read, so it is
            // kept even if the switch below throws.
            outgoingInvoice.setRecipientConfirmData(EgaisConfirmData.of(wayBillAct));
            // An act without an accept flag fails here with a NullPointerException, before the
            // invoice status is changed.
            AcceptTypeV4 acceptType = Objects.requireNonNull(wayBillAct.getHeader().getIsAccept());
            switch (acceptType) {
                case ACCEPTED:
                    outgoingInvoice.setConfirmStatus(EgaisOutgoingInvoiceConfirmStatus.CONFIRMED);
                    outgoingInvoice.setStatus(EgaisOutgoingInvoiceStatus.CONFIRMED);
                    EgaisDocumentsEvents.fireEgaisInvoiceConfirmedEvent(outgoingInvoice);
                    break;
                case REJECTED:
                    outgoingInvoice.setConfirmStatus(EgaisOutgoingInvoiceConfirmStatus.DISCARDED);
                    // An invoice already REJECTED stays REJECTED; any other status becomes
                    // REJECTED_BY_RECIPIENT. The confirm status is DISCARDED in both cases.
                    outgoingInvoice.setStatus(oldStatus == EgaisOutgoingInvoiceStatus.REJECTED ? EgaisOutgoingInvoiceStatus.REJECTED : EgaisOutgoingInvoiceStatus.REJECTED_BY_RECIPIENT);
                    EgaisDocumentsEvents.fireEgaisInvoiceRejectedEvent(outgoingInvoice);
                    break;
                case DIFFERENCES:
                    outgoingInvoice.setConfirmStatus(EgaisOutgoingInvoiceConfirmStatus.CHANGED_BY_RECIPIENT);
                    // An invoice already CONFIRMED stays CONFIRMED; any other status becomes
                    // CONFIRMED_WITH_CHANGES_BY_RECIPIENT, with the confirm status
                    // CHANGED_BY_RECIPIENT.
                    outgoingInvoice.setStatus(oldStatus == EgaisOutgoingInvoiceStatus.CONFIRMED ? EgaisOutgoingInvoiceStatus.CONFIRMED : EgaisOutgoingInvoiceStatus.CONFIRMED_WITH_CHANGES_BY_RECIPIENT);
                    // Opens the change bracket for the item updates, which update() closes below.
                    outgoingInvoice.updating();
                    // Each act position names an item by its F2 reg id, which the B ticket filled
                    // in earlier. Its real quantity replaces the item's actual amount.
                    for (PositionTypeActV4 position : wayBillAct.getContent().getPosition()) {
                        String informBRegId = position.getInformF2RegId();
                        EgaisOutgoingInvoiceItem item = EgaisInvoicesV1ProcessorHandlers.getOutgoingInvoiceItemByRegId(outgoingInvoice, informBRegId);
                        item.setActualAmount(position.getRealQuantity());
                        if (position.getMarkInfo() != null) {
                            // Marks the recipient did not confirm are set only when the position
                            // carries mark info; otherwise the item's existing value is left as it
                            // was.
                            item.setMarksNotConfirmed(position.getMarkInfo().getAmc().stream().map(EgaisMark::new).collect(Collectors.toList()));
                        }
                    }

                    // The confirmed-with-changes event fires only after update(), so listeners see
                    // the changed item amounts.
                    outgoingInvoice.update();
                    EgaisDocumentsEvents.fireEgaisInvoiceConfirmedWithChangesEvent(outgoingInvoice);
                    break;
                default:
                    throw RestoException.format("Accept type not implemented: %s", new Object[]{acceptType});
            }

            // Runs for every accept type handled above; any other type has already thrown. The
            // invoice is marked not deleted and its modified info is refreshed.
            outgoingInvoice.setDeleted(false);
            outgoingInvoice.setModifiedInfo(TerminalSessionImpl.getOperationInfo());
        }
    }
}
