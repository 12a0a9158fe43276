/*
 * Moves the legal-entity fields out of the CafeSetup XML in two phases. Before entities load, the
 * single CafeSetup row is read and six tags are cut from its XML, with their text kept in instance
 * fields. Then legalEntitySettings is removed and the XML is written back with a raw UPDATE. After
 * entities load, non-chain editions copy the kept values into the hierarchy's legal person and
 * department, filling only fields that are still empty. The second phase depends on the first
 * having run on the same instance; otherwise every kept value is empty and nothing is filled.
 */
package resto.db.upgrade.script.v1_3;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.back.accounting.Account;
import resto.chain.corporation.CorporationService;
import resto.chain.corporation.DepartmentEntity;
import resto.chain.corporation.JurPerson;
import resto.core.RestoServiceLocator;
import resto.customization.EditionManager;
import resto.db.DBUtil;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.db.upgrade.OldUpgradeScript;
import resto.utils.log4j.RestoLogger;

/**
 * Признаки юр. лица вынесены из <i>CafeSetup</i>
 * в отдельную сущность и привязаны к подразделению.
 */
public class DeleteCorporationFieldsFromCafeSetupUpgrade extends OldUpgradeScript {
    private final static RestoLogger LOG = RestoLogger.getLogger();
    private static final String SELECT_CAFE_SETUP = "select id,xml from entity where type = 'CafeSetup'";
    /**
     * These fields carry values from beforeLoadEntites to afterLoadEntites. An empty string means
     * the tag was absent or malformed, and its target is then skipped.
     */
    private String companyName = "";
    private String legalName = "";
    private String legalAddress = "";
    private String taxId = "";
    private String ndsAccount = "";
    private String departmentId = "";

    @Override
    public void beforeLoadEntites() throws Exception {
        LOG.info(SELECT_CAFE_SETUP);
        final Map<Guid, String> result = new HashMap<>();
        DBUtil.executeQuery(HibernateSession.getJDBCConnection(),
                SELECT_CAFE_SETUP,
                resultSet -> {
                    try {
                        while (resultSet.next()) {
                            result.put(Guid.parseUUID(resultSet.getString("id")), resultSet.getString("xml"));
                        }
                    } catch (SQLException e) {
                        throw RestoException.rethrow(e);
                    }

        });

        // Exactly one CafeSetup row is required; zero or several rows fail the step before any XML
        // is changed.
        if (result.size() == 1) {
            final Guid id = result.keySet().iterator().next();
            updateCafeSetup(id, result.get(id));
        } else {
            throw RestoException.format("CafeSetup have not only one instance", new Object[0]);
        }
    }

    @Override
    public void afterLoadEntites() {
        // для сетей не выполняется
        if (EditionManager.INSTANCE.current().isChain()) {
            return;
        }

        // Either object may be null, and each null one is skipped on its own.
        final JurPerson jurPerson = CorporationService.getRMSCorporatedHierarchy().getJurPerson();
        final DepartmentEntity department = CorporationService.getRMSCorporatedHierarchy().getDepartment();

        if (jurPerson != null) {
            // не будем ничего заполнять, если значения пустые

            if (!legalName.isEmpty() && StringUtils.isEmpty(jurPerson.getName())) {
                jurPerson.setName(legalName);
            }

            if (!legalAddress.isEmpty() && StringUtils.isEmpty(jurPerson.getAddress())) {
                jurPerson.setAddress(legalAddress);
            }

            if (!taxId.isEmpty() && StringUtils.isEmpty(jurPerson.getInn())) {
                jurPerson.setInn(taxId);
            }
        }

        if (department != null) {
            if (!companyName.isEmpty() && StringUtils.isEmpty(department.getName())) {
                department.setName(companyName);
            }

            if (!departmentId.isEmpty() && StringUtils.isEmpty(department.getDepartmentId())) {
                department.setDepartmentId(departmentId);
            }

            // ndsAccount holds an account id. The loop compares it with every Account and sets the
            // VAT accumulator on a match, parsing the id again on each pass.
            if (!ndsAccount.isEmpty() && department.getVatAccumulator() == null) {
                for (Account account : RestoServiceLocator.get(EntityManager.class).getAll(Account.class)) {
                    if (account.getId().compareTo(Guid.parseUUID(ndsAccount)) == 0) {
                        department.setVatAccumulator(account);
                    }
                }
            }
        }
    }

    @NotNull
    @Override
    public String getId() {
        return "DeleteCorporationFieldsFromCafeSetupUpgrade";
    }

    /**
     * The six values are taken before legalEntitySettings is removed, so any of them that lies
     * inside that element is captured first.
     */
    private void updateCafeSetup(Guid id, String xml) {
        final StringBuffer xmlField = new StringBuffer(xml);

        // удалим лишние теги с одновременным сохранением их в память
        companyName = deleteField(xmlField, "companyName");
        legalName = deleteField(xmlField, "legalName");
        legalAddress = deleteField(xmlField, "legalAddress");
        taxId = deleteField(xmlField, "taxId");
        ndsAccount = deleteField(xmlField, "ndsAccount");
        departmentId = deleteField(xmlField, "departmentId");

        // удалим вообще
        deleteField(xmlField, "legalEntitySettings");

        // сохраним измененный CafeSetup в базе (одинарные кавычки экранируются для строкового литерала SQL)
        String updateCafeSetup = String.format("UPDATE entity SET xml='%s' WHERE id = '%s'",
                xmlField.toString().replace("'", "''"), id.toString());
        LOG.info(updateCafeSetup);
        DBUtil.execute(HibernateSession.getJDBCConnection(), updateCafeSetup);
    }

    /**
     * Вырезает из заданного xml поле с указанным именем.
     *
     * @param xmlField - xml
     * @param fieldName - имя тега
     * @return значение удаленного тега
     */
    private static String deleteField(StringBuffer xmlField, String fieldName) {
        // The search finds the first occurrence of the opening-tag text, whether or not the tag
        // has attributes.
        final String fieldTag = "<" + fieldName;
        final int indexOfTag = xmlField.indexOf(fieldTag);

        // нет тега - возвращаем пустую строку
        if (indexOfTag == -1) {
            return "";
        }

        int index = xmlField.indexOf(">", indexOfTag);

        if (index == -1) {
            // открывающий тег не завершён: <NameField
            return "";
        }

        // </NameField>
        final String fieldCloseTag = "</" + fieldName;
        final int indexOfCloseTag = xmlField.indexOf(fieldCloseTag, index);

        // A self-closing <taxId/> finds no close tag unless one appears later in the XML, so it is
        // normally left in place and yields an empty value.
        if (indexOfCloseTag == -1) {
            // нет закрывающего тега
            return "";
        }

        int indexOfEnd = xmlField.indexOf(">", indexOfCloseTag);

        if (indexOfEnd == -1) {
            // закрывающий тег не завершён: </NameField
            return "";
        }

        // <NameField>VALUEFIELD</NameField>
        index++;

        // Example: in <a><taxId>123</taxId></a>, the tag starts at 3, its '>' is at 9, the close
        // tag starts at 13 and its '>' is at 20. The value is the raw text from 10 to 13, "123",
        // and deleting 3 up to 21 leaves <a></a>.
        String result = new String(xmlField.toString().substring(index, indexOfCloseTag));

        // все верно, удаляем
        indexOfEnd++;
        // This is the only place the buffer changes: the whole element, from '<' through the close
        // tag's '>', is removed. Every early return therefore leaves the XML untouched.
        xmlField.delete(indexOfTag, indexOfEnd);

        LOG.info("Field <" + fieldName + "/> was deleted from xml");
        LOG.info("Stored value = " + result);

        return result;
    }
}
