/*
 * Builds the alcohol journal for a date range from the chosen EGAIS shop write-offs and sales
 * documents. The method loads the candidate documents for the period, keeps only the ones whose
 * ids were requested, and splits them by type. Each kept item becomes a journal entry dated by its
 * document's incoming date. The item's quantity comes from first-partial-write-off records read
 * through the DAO, either by document item id or by source RAR id, B-registration id and mark.
 * Items whose quantity cannot be set, or is not positive, are left out.
 */
package resto.external.egais.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import resto.caller.Arg;
import resto.caller.Op;
import resto.core.RestoServiceLocator;
import resto.db.Guid;
import resto.external.egais.dao.LoadedEgaisMarkFirstPartialWriteoffInfoDao;
import resto.external.egais.marktable.EgaisMarkFirstPartialWriteoffInfo;
import resto.external.egais.marktable.EgaisMarkFirstPartialWriteoffInfoKey;
import resto.external.egais.model.EgaisAbstractInternalDocument;
import resto.external.egais.model.journal.AlcoholJournal;
import resto.external.egais.model.journal.AlcoholJournalItem;
import resto.external.egais.model.markinfo.EgaisMark;
import resto.external.egais.model.sales.EgaisSalesDocument;
import resto.external.egais.model.sales.EgaisSalesDocumentItem;
import resto.external.egais.model.shop.EgaisShopWriteoff;
import resto.external.egais.model.shop.EgaisShopWriteoffItem;
import resto.index.IntervalCriteria;
import resto.rpc.RemoteService;
import resto.rpc.UsesDB;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;
import resto.utils.log4j.RestoLogger;

@RemoteService(name = "egaisDeclaration")
public class EgaisDeclarationService {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * The journal bounds come from the business-day criteria for dateFrom..dateTo, while document
     * selection uses the raw dates. Documents of any type other than shop write-off or sales
     * document are ignored.
     */
    @Op
    @UsesDB
    public static AlcoholJournal buildAlcoholSalesReport(@NotNull @Arg("dateFrom") Date dateFrom,
                                                         @NotNull @Arg("dateTo") Date dateTo,
                                                         @NotNull @Arg("egaisDocumentsIds") Set<Guid> egaisDocumentsIds) {
        //собираем необходимые границы дат
        IntervalCriteria<Date> dateCriteria = DateUtils.getBizDaysCriteria(dateFrom, dateTo);
        List<EgaisAbstractInternalDocument> documents = EgaisDocumentsService.getEgaisDocumentsForAlcoholJournal(dateFrom, dateTo, null);

        Collection<EgaisShopWriteoff> egaisShopWriteoffs = new ArrayList<>();
        Collection<EgaisSalesDocument> egaisSalesDocuments = new ArrayList<>();

        LoadedEgaisMarkFirstPartialWriteoffInfoDao dao = RestoServiceLocator.get(LoadedEgaisMarkFirstPartialWriteoffInfoDao.class);

        for (EgaisAbstractInternalDocument doc : documents) {
            Guid documentId = doc.getId();
            // Documents without an id, or whose id is not in egaisDocumentsIds, are dropped, so an
            // empty set yields a journal with no items.
            if (documentId == null || !egaisDocumentsIds.contains(doc.getId())) {
                continue;
            }
            switch (doc.getType()) {
                case EGAIS_SHOP_WRITEOFF:
                    egaisShopWriteoffs.add((EgaisShopWriteoff) doc);
                    break;
                case EGAIS_SALES_DOCUMENT:
                    egaisSalesDocuments.add((EgaisSalesDocument) doc);
                    break;
            }
        }

        AlcoholJournal result = new AlcoholJournal(dateCriteria.getFrom(), dateCriteria.getTo());

        for (EgaisShopWriteoff doc : egaisShopWriteoffs) {
            // Списание без даты поступления не учитывается при построении журнала.
            if (doc.getDateIncoming() == null) {
                continue;
            }

            // Maps this document's first-partial-write-off records by document item id.
            // Collectors.toMap throws IllegalStateException if two records share an item id.
            Map<Guid, EgaisMarkFirstPartialWriteoffInfo> infoByDocumentItemId = dao.getAllInfosByDocumentId(doc.getId())
                                                                                 .stream()
                                                                                 .collect(Collectors.toMap(EgaisMarkFirstPartialWriteoffInfo::getDocumentItemId, i -> i));

            List<EgaisShopWriteoffItem> items = doc.getItems();
            for (EgaisShopWriteoffItem item : items) {
                BigDecimal productAmount;
                EgaisMarkFirstPartialWriteoffInfo info = infoByDocumentItemId.get(item.getId());
                // An item with its own first-partial-write-off record counts as exactly one unit,
                // whatever its amount or volume.
                if (info != null) {
                    productAmount = BigDecimal.ONE;
                } else {
                    // Если позиция содержит объем, то такая позиция не учитывается для прохода в журнал при построении учета.
                    if (item.getVolume() != null) {
                        continue;
                    }

                    // Each mark of the item may already have records under the key (source RAR id,
                    // B-registration id, mark), and every such record lowers the amount by one.
                    // With no marks or no B-registration id, nothing is subtracted. This costs one
                    // DAO call per mark.
                    int badMarks = 0;
                    if (item.getMarks() != null && item.getBRegId() != null) {
                        for (EgaisMark mark : item.getMarks()) {
                            EgaisMarkFirstPartialWriteoffInfoKey key = new EgaisMarkFirstPartialWriteoffInfoKey(doc.getSourceRarId(), item.getBRegId(), mark);
                            List<EgaisMarkFirstPartialWriteoffInfo> allInfosByKey = dao.getAllInfosByKey(key);
                            badMarks += allInfosByKey.size();
                        }
                    }

                    if (item.getAmount() != null) {
                        // Example: an amount of 5 with two marks having one record each gives 5 -
                        // 2 = 3. If the records reach 5 or more, the result is zero or negative
                        // and the item is skipped below.
                        productAmount = item.getAmount().subtract(BigDecimal.valueOf(badMarks));
                    } else {
                        continue;
                    }
                }

                // Keeps only quantities that DecimalUtils reports as non-null and positive, so a
                // fully consumed item adds no line.
                if (!DecimalUtils.isNotNullAndPositive(productAmount)) {
                    continue;
                }

                AlcoholJournalItem reportItem = new AlcoholJournalItem(doc.getDateIncoming(),
                                                                       productAmount,
                                                                       item.getProductInfo(),
                                                                       doc.getSourceRarId());

                //добавляем позицию в результат
                result.getItems().add(reportItem);
            }
        }

        // Sales entries are appended after all write-off entries, so the journal lists write-offs
        // first, each group in document order.
        for (EgaisSalesDocument doc : egaisSalesDocuments) {
            // Документ без даты поступления не учитывается при построении журнала.
            if (doc.getDateIncoming() == null) {
                continue;
            }

            Map<Guid, EgaisMarkFirstPartialWriteoffInfo> infoByDocumentItemId = dao.getAllInfosByDocumentId(doc.getId())
                                                                                 .stream()
                                                                                 .collect(Collectors.toMap(EgaisMarkFirstPartialWriteoffInfo::getDocumentItemId, i -> i));

            for (EgaisSalesDocumentItem item : doc.getItems()) {
                BigDecimal productAmount;

                // Sales items always count as one unit. Items without a volume are taken directly;
                // items with a volume are taken only when a first-partial-write-off record exists
                // for the item id.
                if (item.getVolume() == null) {
                    productAmount = BigDecimal.ONE;
                } else {
                    EgaisMarkFirstPartialWriteoffInfo info = infoByDocumentItemId.get(item.getId());
                    if (info == null) {
                        continue;
                    }
                    productAmount = BigDecimal.ONE;
                }

                AlcoholJournalItem reportItem = new AlcoholJournalItem(doc.getDateIncoming(),
                                                                       productAmount,
                                                                       item.getProductInfo(),
                                                                       doc.getSourceRarId());

                //добавляем позицию в результат
                result.getItems().add(reportItem);
            }
        }
        return result;
    }
}
