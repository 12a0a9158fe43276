/*
 * Copies the cafe's name, department id, NDS account and legal details, plus the corporation
 * currency, onto the RMS corporate hierarchy after entities load. In DB mode it only logs a
 * warning and returns. For chain editions it changes nothing. The department, legal person and
 * corporation are each edited only if the hierarchy has them, and each inside its own
 * updating/update pair, so a missing one does not stop the others.
 */
package resto.db.upgrade.script.v1_2;

import org.jetbrains.annotations.NotNull;

import resto.chain.corporation.CorporatedHierarchy;
import resto.chain.corporation.Corporation;
import resto.chain.corporation.CorporationService;
import resto.chain.corporation.DepartmentEntity;
import resto.chain.corporation.JurPerson;
import resto.core.RestoServiceLocator;
import resto.customization.EditionManager;
import resto.db.upgrade.OldUpgradeScript;
import resto.front.CafeSetup;

/**
 * Миграция данных об юр. лице, корпорации и подразделении с данными РМС
 */
public class RmsCorporationInfoMigration extends OldUpgradeScript {

    @Override
    public void afterLoadEntites() {
        if (RestoServiceLocator.DB_MODE) {
            log().warn.format("RmsCorporationInfoMigration is disabled in DB mode");
            return;
        }

        // Only non-chain editions get here; for a chain edition the hierarchy is left as it is.
        if (!EditionManager.INSTANCE.current().isChain()) {
            CorporatedHierarchy corporatedHierarchy = CorporationService.getRMSCorporatedHierarchy();
            CafeSetup cafe = CafeSetup.getCafe();

            final DepartmentEntity department = corporatedHierarchy.getDepartment();
            if (department != null) {
                department.updating();
                department.setName(CafeSetup.getCompanyName());
                department.setDepartmentId(CafeSetup.getDepartmentId());
                // The department's VAT accumulator is taken from the cafe's NDS account.
                department.setVatAccumulator(cafe.getNdsAccount());
                department.update();
            }

            final JurPerson jurPerson = corporatedHierarchy.getJurPerson();
            if (jurPerson != null) {
                jurPerson.updating();
                jurPerson.setName(cafe.getLegalName());
                jurPerson.setInn(cafe.getTaxId());
                jurPerson.setAddress(cafe.getLegalAddress());
                jurPerson.update();
            }

            final Corporation corporation = corporatedHierarchy.getCorporation();
            if (corporation != null) {
                corporation.updating();
                // The currency comes from CorporationService's corporation, not from the cafe
                // setup, and is copied as is, null included.
                corporation.setCurrencyNullable(CorporationService.getCorporation().getCurrencyNullable());
                corporation.update();
            }
        }
    }

    @NotNull
    @Override
    public String getId() {
        return "RmsCorporationInfoMigration";
    }
}
