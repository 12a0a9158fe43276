package resto.back.documents;

import com.google.common.reflect.TypeToken;

import java.lang.reflect.Modifier;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.TransactionType;
import resto.core.RestoServiceLocator;
import resto.db.DataClass;
import resto.db.hibernate.type.EnumeratedAsString;
import resto.db.hibernate.type.WithEnumDbString;
import resto.db.metadata.SetClassRegistry;
import resto.utils.reflect.ReflectionUtil;

/**
 * Тип документа; у каждого типа своя нумерация.
 */
@DataClass
public enum DocumentType implements EnumeratedAsString, WithEnumDbString {
    /** Приходная накладная. */
    INCOMING_INVOICE(TransactionType.INVOICE, TransactionType.INCOMING_SERVICE),
    /** Приказ об изменении прейскуранта. */
    MENU_CHANGE,
    /** Заказ поставщику через ЭДО. */
    EDI_ORDER,
    /** Внутреннее перемещение. */
    INTERNAL_TRANSFER(TransactionType.TRANSFER),
    /** Расходная накладная. */
    OUTGOING_INVOICE(TransactionType.OUTGOING_INVOICE, TransactionType.OUTGOING_INVOICE_REVENUE, TransactionType.OUTGOING_SERVICE),
    /** Заказ на производство (внутренний заказ). */
    PRODUCTION_ORDER,
    /** Возврат поставщику (исходящая накладная ЕГАИС). */
    EGAIS_OUTGOING_INVOICE,
    /** Постановка на баланс торгового зала ЕГАИС. */
    EGAIS_SHOP_INCOMING,
    /** Передача в торговый зал или из него ЕГАИС. */
    EGAIS_SHOP_TRANSFER,
    /** Списание из торгового зала ЕГАИС. */
    EGAIS_SHOP_WRITEOFF,
    /** Продажа чистых порций ЕГАИС. */
    EGAIS_SALES_DOCUMENT,
    /** Запрос на отмену документа ЕГАИС. */
    EGAIS_REQUEST_REPEAL,
    /** Запросы остатков и накладных ЕГАИС. */
    EGAIS_BALANCE,
    /** Запрос к справочнику организаций ЕГАИС. */
    EGAIS_QUERY_ORGANIZATION,
    /** Запрос к справочнику продуктов ЕГАИС. */
    EGAIS_QUERY_PRODUCT,
    /** Запрос справки 1 ЕГАИС. */
    EGAIS_QUERY_FORM_A,
    /** Фиксация штрихкодов ЕГАИС. */
    EGAIS_MARK_FIX,
    /** Отмена фиксации штрихкодов ЕГАИС. */
    EGAIS_MARK_UNFIX,
    /** Акт реализации. */
    SALES_DOCUMENT(TransactionType.SESSION_WRITEOFF, TransactionType.SALES_REVENUE),
    /** Акт оказания услуг (расходный). */
    OUTGOING_SERVICE,
    /** Платёжная ведомость: выплаты сотрудникам. */
    PAYROLL(TransactionType.EMPLOYEE_PAYMENT),
    /** Счёт-фактура. */
    VAT_INVOICE,
    /** Инвентаризация. */
    INCOMING_INVENTORY(TransactionType.INVENTORY_CORRECTION),
    /** Акт списания. */
    WRITEOFF_DOCUMENT(TransactionType.WRITEOFF),
    /** Возвратная накладная (возврат поставщику). */
    RETURNED_INVOICE(TransactionType.RETURNED_INVOICE, TransactionType.RETURNED_INVOICE_REVENUE),
    /** Возврат от покупателя. */
    INCOMING_RETURNED_INVOICE(TransactionType.INCOMING_RETURNED_INVOICE, TransactionType.INCOMING_RETURNED_INVOICE_RETURN_GOOD),
    /** Акт приёма услуг. */
    INCOMING_SERVICE,
    /** Акт приготовления. */
    PRODUCTION_DOCUMENT(TransactionType.PRODUCTION),
    /** Акт переработки. */
    TRANSFORMATION_DOCUMENT(TransactionType.TRANSFORMATION),
    /** Акт разбора. */
    DISASSEMBLE_DOCUMENT(TransactionType.DISASSEMBLE);

    /**
     * Document and item classes of each type, found among the entity classes of a registry on its
     * first use, with that registry: a server of another registry finds them again.
     */
    private static volatile Map.Entry<SetClassRegistry, Map<DocumentType, Class<? extends AbstractDocument>>> documentClasses;

    /** Types of the accounting transactions that documents of this type make. */
    @NotNull
    private final List<TransactionType> transactionTypes;

    DocumentType(@NotNull TransactionType... transactionTypes) {
        this.transactionTypes = Collections.unmodifiableList(Arrays.asList(transactionTypes));
    }

    @NotNull
    public List<TransactionType> getTransactionTypes() {
        return transactionTypes;
    }

    /** The type of the documents that make transactions of the type; null if no documents do. */
    @Nullable
    public static DocumentType fromTransactionType(@NotNull TransactionType transactionType) {
        for (DocumentType type : values()) {
            if (type.transactionTypes.contains(transactionType)) {
                return type;
            }
        }
        return null;
    }

    /** Stored by its name (see {@link DocumentTypeMapping}). */
    @Override
    public String getEnumDbString() {
        return name();
    }

    /**
     * Class of the documents of this type: of the entity classes whose documents have this type,
     * the one the others extend; {@link AbstractDocument} itself while no such class is known.
     */
    @NotNull
    public Class<? extends AbstractDocument> getDocumentClass() {
        SetClassRegistry registry = RestoServiceLocator.get(SetClassRegistry.class);
        Map.Entry<SetClassRegistry, Map<DocumentType, Class<? extends AbstractDocument>>> found = documentClasses;
        Map<DocumentType, Class<? extends AbstractDocument>> classes = found != null && found.getKey() == registry ? found.getValue() : null;
        if (classes == null) {
            classes = new EnumMap<>(DocumentType.class);
            for (Class<?> cls : registry.getClasses()) {
                if (AbstractDocument.class.isAssignableFrom(cls) && !Modifier.isAbstract(cls.getModifiers())) {
                    @SuppressWarnings("unchecked")
                    Class<? extends AbstractDocument> documentClass = (Class<? extends AbstractDocument>) cls;
                    DocumentType type = ReflectionUtil.createInstance(documentClass).getType();
                    Class<? extends AbstractDocument> known = classes.get(type);
                    if (known == null || documentClass.isAssignableFrom(known)) {
                        classes.put(type, documentClass);
                    }
                }
            }
            documentClasses = new AbstractMap.SimpleImmutableEntry<>(registry, classes);
        }
        return classes.getOrDefault(this, AbstractDocument.class);
    }

    /**
     * Class of the lines of the documents of this type: the type argument of the document class.
     */
    @NotNull
    public Class<?> getDocumentItemClass() {
        return TypeToken.of(getDocumentClass()).resolveType(AbstractDocument.class.getTypeParameters()[0]).getRawType();
    }
}
