/*
 * Stores the debit and credit 1C accounts for each Export1COperationType in an EnumMap that is
 * kept as one persisted entity. createDefault builds the entity under the fixed DEFAULT_ID and
 * fills in an entry for each of the thirteen operation types. getMapping and isIncluded then read
 * the map; a missing entry means the operation has no accounts and is not exported.
 */
package resto.back.reports.export1c;

import java.util.EnumMap;
import java.util.Map;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;

/**
 * How the restaurant's operations are exported to 1C: the accounts of each operation. The user
 * edits the default mapping and it is kept on the server.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class Export1CMapping extends PersistedEntity {

    /**
     * Every mapping made by createDefault gets this same id.
     */
    private static final Guid DEFAULT_ID = Guid.named("Export1CMapping_default");

    /**
     * The EnumMap keeps entries in the declaration order of Export1COperationType and does not
     * accept null keys.
     */
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Map<Export1COperationType, Export1COperationMapping> mappings = new EnumMap<>(Export1COperationType.class);

    @ConstructorWithoutArgs(publicInSharp = true)
    protected Export1CMapping() {
    }

    private Export1CMapping(Guid id) {
        super(id);
    }

    /** The mapping to the accounts of the standard 1C chart of accounts. */
    @org.jetbrains.annotations.NotNull
    public static Export1CMapping createDefault() {
        // Each put below takes the debit account first and the credit account second. For example,
        // PRODUCTS_WRITEOFF debits "44.01" and credits "41.01".
        Export1CMapping mapping = new Export1CMapping(DEFAULT_ID);
        mapping.put(Export1COperationType.INCOMING_INVOICE_PRODUCTS, "41.01", "60.01");
        mapping.put(Export1COperationType.INCOMING_INVOICE_NDS, "19.03", "60.01");
        mapping.put(Export1COperationType.PRODUCTS_WRITEOFF, "44.01", "41.01");
        mapping.put(Export1COperationType.INVENTORY_SURPLUS, "41.01", "91.01");
        mapping.put(Export1COperationType.INVENTORY_SHORTAGE, "94", "41.01");
        mapping.put(Export1COperationType.SALES_PRODUCTS, "90.02.1", "41.01");
        mapping.put(Export1COperationType.SALES_REVENUE_CASH, "50.01", "90.01.1");
        mapping.put(Export1COperationType.SALES_REVENUE_CARD, "57.03", "90.01.1");
        mapping.put(Export1COperationType.SALES_REVENUE_CREDIT, "62.01", "90.01.1");
        mapping.put(Export1COperationType.SALES_REVENUE_PREPAY, "62.02", "90.01.1");
        mapping.put(Export1COperationType.SALES_NDS, "90.03", "68.02");
        mapping.put(Export1COperationType.INTERNAL_TRANSFER, "41.01", "41.01");
        mapping.put(Export1COperationType.PRODUCTION_DOCUMENT, "43", "20.01");
        return mapping;
    }

    /**
     * Replaces any earlier entry for the type. Each new Export1COperationMapping starts as
     * included.
     */
    private void put(Export1COperationType type, String accountDebit, String accountCredit) {
        mappings.put(type, new Export1COperationMapping(accountDebit, accountCredit));
    }

    @Nullable
    public Export1COperationMapping getMapping(@org.jetbrains.annotations.NotNull Export1COperationType type) {
        // Returns null when the type has no entry.
        return mappings.get(type);
    }

    /** Whether the operation is exported: it has a mapping that is not switched off. */
    public boolean isIncluded(@org.jetbrains.annotations.NotNull Export1COperationType type) {
        Export1COperationMapping mapping = mappings.get(type);
        // A missing entry counts as not exported; no exception is raised.
        return mapping != null && mapping.isIncluded();
    }
}
