/*
 * Database setup for the chain edition, built on the default setup. After the base createAll it
 * adds chain data such as replication configs, pay-in/outs, delivery, survey and budget settings.
 * It creates the corporation with default currency and date settings and adds a production-blanks
 * role. Document numbering templates get a department id prefix, except for document types
 * numbered globally.
 */
package resto.db.dbsetup;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;

import resto.back.documents.DocumentType;
import resto.back.documents.numbering.DocumentNumberTemplateElement;
import resto.chain.corporation.Corporation;
import resto.db.Guid;
import resto.front.CafeSetup;
import resto.front.Role;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoDbSetupResources;
import resto.permissions.Permission;
import resto.replication.ReplicationConfig;
import resto.replication.ReplicationMode;

public class ChainDBSetup extends DbSetupImpl {

    /**
     * Set by createCorporation.
     */
    private Corporation corporation;
    private Role roleBlanker;

    @Override
    public String getId() {
        return "chain";
    }

    /**
     * The chain-specific records are added after the base setup; pay-in/outs are built from the
     * cafe's current accounts.
     */
    public void createAll(boolean createAssemblyCharts, boolean setupForTests) {
        super.createAll(createAssemblyCharts, setupForTests);
        createReplicationConfigs();
        createPayInOuts(CafeSetup.getCafe().getAccounts());

        createAutoAdditionSettings();

        createDeliveryRestrictions();

        createAutoAssignProperties();

        createDeliveryConfirmationSettings();

        createSurveyItems();

        createIikoCard51Settings();

        createOuterEconomicActivityNomenclatureCodes();

        SetupPlaziusPaymentTypes.createPredefinedPlaziusEntities(measureUnitPieces);

        createBudgetAccounts();
    }

    @Override
    public void createCorporation() {
        // The corporation gets a new Guid, a localized default name, and the default currency and
        // date format; its settings are then adjusted from the regional settings.
        corporation = new Corporation(
                Guid.next(),
                RestoDbSetupResources.DbSetup_CorporationName,
                newDefaultCurrency(),
                newDefaultDateFormatSettings());
        updatePdpSettingsUsingRegionalSettings(corporation);
    }

    @Override
    public void createRolesAndPermissions() {
        super.createRolesAndPermissions();
        // Adds role BL1 with the single permission to access production blanks.
        roleBlanker = createRole("BL1", RestoDbSetupResources.DbSetup_Role_BL1, new Permission[]{
                Permission.CAN_ACCESS_PRODUCTION_BLANKS
        });
    }


    /**
     * Types in this set keep the base numbering template with no department prefix.
     */
    private static final EnumSet<DocumentType> GLOBAL_DOCUMENT_TYPES = EnumSet.of(
            DocumentType.MENU_CHANGE
    );

    /**
     * Creates and immediately saves two replication configs, one incoming and one outgoing, each
     * with a fresh Guid.
     */
    private static void createReplicationConfigs() {
        ReplicationConfig inputConfig = new ReplicationConfig(Guid.next(),
                LocalizationUtil.getMessage(RestoDbSetupResources.DbSetup_ExportFromChain),
                ReplicationMode.INCOMING);
        inputConfig.save();
        ReplicationConfig outputConfig = new ReplicationConfig(Guid.next(),
                LocalizationUtil.getMessage(RestoDbSetupResources.DbSetup_ImportInChain),
                ReplicationMode.OUTGOING);
        outputConfig.save();
    }

    @Override
    protected String getDefaultDocumentNumberingTemplate(@NotNull DocumentType documentType) {
        String numberingTemplate = super.getDefaultDocumentNumberingTemplate(documentType);
        // For a base template T, a non-global type gets the DEPARTMENT_ID symbol followed by T,
        // while MENU_CHANGE keeps T unchanged.
        return GLOBAL_DOCUMENT_TYPES.contains(documentType) ?
                numberingTemplate :
                DocumentNumberTemplateElement.DEPARTMENT_ID.getSymbol() + numberingTemplate;
    }
}
