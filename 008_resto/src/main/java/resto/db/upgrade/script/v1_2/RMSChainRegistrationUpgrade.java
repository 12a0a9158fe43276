/*
 * Moves the stored XML entities to a scheme where every kept department, and the corporation, gets
 * its own ServerNode. The script first makes sure one live Corporation and one live JurPerson
 * exist. It marks placeholder corporated entities with default names as deleted, attaches
 * parentless departments to the JurPerson and indexes departments by their departmentId text. In a
 * non-chain edition it settles on one current department and deletes the others. It then saves the
 * nodes, points the ServerInstance at them, and rewrites ReplicationConfig and ReplicationState,
 * which named departments by code, to hold references. getNode and getServerNode rely on the two
 * maps that runUpgradeScript fills before the replication fixes.
 */
package resto.db.upgrade.script.v1_2;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.customization.EditionManager;
import resto.db.Guid;
import resto.db.upgrade.UpgradeScript;
import resto.db.upgrade.XMLEntity;
import resto.db.upgrade.XMLEntityDao;
import resto.db.upgrade.XMLValue;
import resto.utils.Exceptions;

/**
 * Обновить базу до новой схемы регистрации в RMS сети.
 */
public class RMSChainRegistrationUpgrade extends UpgradeScript {

    /**
     * Departments keyed by their departmentId text. The map is filled while scanning
     * CorporatedEntity and, in a non-chain edition, narrowed to the current department; it later
     * turns codes in replication records into entities.
     */
    private Map<String, XMLEntity> departmentByCode;
    /**
     * Maps each kept department's id to the ServerNode saved for it, so getServerNode can go from
     * code to department to node.
     */
    private Map<Guid, XMLEntity> departmentIdToServerNode;
    /**
     * Node saved for the corporation with the chain flag set; getNode returns it for the code
     * "chain".
     */
    private XMLEntity chainNode;

    /**
     * Concrete class names counted as departments: these get their parent fixed, are indexed by
     * code and, in a non-chain edition, are deleted unless current.
     */
    private static final Set<String> DEPARTMENT_CLASSES =
            Collections.unmodifiableSet(Sets.newHashSet(
                    "Department",
                    "CentralOffice",
                    "CentralStore",
                    "Manufacture"
            ));

    /**
     * Default names. A live CorporatedEntity carrying one of them is marked deleted unless it is
     * the Corporation or JurPerson kept by this script.
     */
    private static final Set<String> NAMES_TO_DELETE =
            Sets.newHashSet(
                    "Мой ресторан",
                    "Моя корпорация",
                    "OOO \"Мой ресторан\""
            );

    @Override
    public void runUpgradeScript() throws Exception {
        // Decides whether every department keeps a node (chain) or only one current department
        // survives.
        final boolean chain = EditionManager.getInstance().current().isChain();

        departmentByCode = Maps.newHashMap();
        departmentIdToServerNode = Maps.newHashMap();

        departmentByCode.clear();

        XMLEntityDao dao = getXmlDao();



        // создаем корпорацию, если ее нет
        XMLEntity corporation = findFirstNotDeleted(dao, "CorporatedEntity", "Corporation");

        // findFirstNotDeleted revives a deleted Corporation if that is all it finds, so null here
        // means no entity of that class exists at all; only then is a new one built with a RUB
        // currency and saved.
        if (corporation == null) {
            log().warn.format("No Corporation found, creating new");
            corporation = newEntity("CorporatedEntity", "Corporation", Guid.next());
            corporation.createProperty("name").setText("Моя корпорация");
            XMLValue currency = corporation.createProperty("currency");
            currency.createProperty("isoName").setText("RUB");
            currency.createProperty("shortNameForGui").setText("р.");
            currency.createProperty("shortName").setText("руб.");
            currency.createProperty("centName").setText("коп.");
            dao.save(corporation);
        }

        // создаем юр лицо, если его нет
        XMLEntity jurPerson = findFirstNotDeleted(dao, "CorporatedEntity", "JurPerson");

        // Same rule as for the Corporation; a newly created JurPerson is placed under the
        // Corporation found or made above.
        if (jurPerson == null) {
            log().warn.format("No JurPerson found, creating new");
            jurPerson = newEntity("CorporatedEntity", "JurPerson", Guid.next());
            jurPerson.createProperty("name").setText("OOO \"Мой ресторан\"");
            jurPerson.createProperty("parent").setReferenceValue(corporation);
            dao.save(jurPerson);
        }

        // The kept pair may itself carry a default name, for example a JurPerson just created as
        // OOO "Мой ресторан", so its ids are excluded from the deletion sweep.
        final Set<Guid> noDeleteIds = Sets.newHashSet(corporation.getId(), jurPerson.getId());

        // удаляем "Мой ресторан", "Моя корпорация" и OOO "Мой ресторан"
        for (XMLEntity entity : dao.loadAll("CorporatedEntity")) {
            // Entities that are already deleted, or are deleted in this pass, skip only the name
            // check. They still reach the department branch below, so they are reparented and
            // indexed too.
            boolean deleted = entity.isDeleted();
            if (!deleted && !noDeleteIds.contains(entity.getId())) {
                final String name = entity.getProperty("name").getText();

                if (NAMES_TO_DELETE.contains(name)) {
                    log().info("Marking object as deleted: " + entity);
                    entity.setDeleted(true);
                    dao.update(entity);
                }
            }
            // подразделения без родителя подчиняем юр лицу
            if (DEPARTMENT_CLASSES.contains(entity.getConcreteClassName())) {
                // A missing property and a property holding a null reference both count as having
                // no parent.
                final XMLValue parent = entity.tryGetProperty("parent");
                if (parent == null || parent.isNull()) {
                    log().warn.format("DepartmentEntity has null parent, fixing: %s", entity);
                    entity.getOrCreateProperty("parent").setReferenceValue(jurPerson);
                    dao.update(entity);
                }
                // Two departments with the same code text leave only the one seen later in the
                // map.
                departmentByCode.put(entity.getProperty("departmentId").getText(), entity);
            }
        }

        // если это обычная редакция, то подразделение должно быть ровно одно
        XMLEntity currentDepartment;
        if (chain) {
            currentDepartment = null;
        } else {
            // A non-chain edition with no department gets one named after the CafeSetup
            // companyName, with code "1", so the map then holds exactly that department.
            if (departmentByCode.isEmpty()) {
                log().warn.format("No DepartmentEntity found, creating new");
                String companyName = dao.loadSingleton("CafeSetup").getProperty("companyName").getText();
                currentDepartment = newEntity("CorporatedEntity", "Department", Guid.next());
                currentDepartment.createProperty("name").setText(companyName);
                currentDepartment.createProperty("parent").setReferenceValue(jurPerson);
                String departmentId = "1";
                currentDepartment.createProperty("departmentId").setText(departmentId);
                departmentByCode.put(departmentId, currentDepartment);
                dao.save(currentDepartment);
            } else {
                currentDepartment = null;

                // пытаемся определить текущее подразд., считывая его из ServerInstance
                XMLEntity serverInstance = findFirstNotDeleted(dao, "ServerInstance", "ServerInstance");

                // The first source is the department reference on the live or revived
                // ServerInstance; its guid is loaded directly from the dao rather than taken from
                // the map.
                if (serverInstance != null && serverInstance.hasProperty("department")) {
                    XMLValue departmentProperty = serverInstance.getProperty("department");
                    final Guid departmentId =
                            departmentProperty.getGuidValue();
                    if (departmentId != null) {
                        currentDepartment = dao.load(departmentId);
                    }
                }

                // Если определить текущее подразд из ServerInstance не удалось,
                // пытаемся определить его из CafeSetup
                if (currentDepartment == null) {
                    // Теоретически возможна ситуация, когда департамента, который прописан в CafeSetup нет
                    XMLEntity cafeSetup = dao.loadSingleton("CafeSetup");
                    // The CafeSetup code is looked up in the map; a code with no indexed
                    // department leaves currentDepartment null.
                    final String depId = cafeSetup.getProperty("departmentId").getText();
                    currentDepartment = departmentByCode.get(depId);
                }

                // Если ServerInstance и CafeSetup не помогает, берем единственный прописанный депармент.
                if (currentDepartment == null && departmentByCode.size() == 1) {
                    currentDepartment = departmentByCode.values().iterator().next();
                }

                if (currentDepartment == null) {
                    throw Exceptions.illegalState("Cannot determine current department neither from CafeSetup, nor ServerInstance");
                }

                // остальные удаляем
                for (XMLEntity department : dao.loadAll("CorporatedEntity")) {
                    // Every department entity except the current one is deleted, including ones
                    // already marked deleted.
                    if (DEPARTMENT_CLASSES.contains(department.getConcreteClassName())) {
                        if (!currentDepartment.getId().equals(department.getId())) {
                            dao.delete(department);
                        }
                    }
                }

                // оставляем в мапе только текущее подразделение
                Iterator<XMLEntity> iter = departmentByCode.values().iterator();
                // Keeps only the entry whose entity is the current department. If that department
                // came from ServerInstance and was not in the map, the map is left empty here.
                while (iter.hasNext()) {
                    final XMLEntity department = iter.next();
                    if (!currentDepartment.getId().equals(department.getId())) {
                        iter.remove();
                    }
                }

                // мапим текущее подразделение по его коду
                final String currentDepartmentId = currentDepartment.getProperty("departmentId").getStringValue();
                // Re-adds the current department under its own code, which covers the empty-map
                // case above; a null code skips the put.
                if (currentDepartmentId != null) {
                    departmentByCode.put(currentDepartmentId, currentDepartment);
                }
            }
        }

        departmentIdToServerNode.clear();

        // In a chain edition every indexed department gets a node; otherwise only the current one
        // does. The node id comes from the department id through getServerNodeId.
        for (XMLEntity department : departmentByCode.values()) {
            final XMLEntity serverNode = newServerNode(department.getId(), false);
            serverNode.createProperty("rmsDepartment").setReferenceValue(department);
            dao.save(serverNode);

            XMLValue registered = department.tryGetProperty("registered");
            // A missing registered property and a false value both lead to setting true and
            // updating; a true value causes no write.
            if (registered == null || !registered.getBooleanValue()) {
                department.getOrCreateProperty("registered").setBooleanValue(true);
                dao.update(department);
            }
            departmentIdToServerNode.put(department.getId(), serverNode);
        }

        // The chain node's id comes from the corporation id the same way that department node ids
        // come from department ids.
        chainNode = newServerNode(corporation.getId(), true);
        dao.save(chainNode);

        // The ServerInstance is found or revived; if none exists, one is created with only a base
        // class name, through the two-argument newEntity.
        XMLEntity serverInstance = findFirstNotDeleted(dao, "ServerInstance", "ServerInstance");
        if (serverInstance == null) {
            serverInstance = newEntity("ServerInstance", Guid.next());
            dao.save(serverInstance);
        }

        // Filled only in a chain edition; in a non-chain edition an empty map is still stored.
        Map<XMLValue, XMLValue> departmentToNode = Maps.newHashMap();

        // In a chain edition the chain node is the current node, and each department reference is
        // mapped to its node reference.
        if (chain) {
            serverInstance.getOrCreateProperty("currentNode").setReferenceValue(chainNode);

            for (Map.Entry<Guid, XMLEntity> entry : departmentIdToServerNode.entrySet()) {
                // Reloads the department by its id to build the reference value from a loaded
                // entity.
                XMLEntity departmentEntity = dao.load(entry.getKey());
                departmentToNode.put(
                        XMLValue.newReferenceValue(departmentEntity),
                        XMLValue.newReferenceValue(entry.getValue()));
            }
        } else {
            // In a non-chain edition the current node is the node saved for the current department
            // in the loop above.
            final XMLEntity currentNode = departmentIdToServerNode.get(currentDepartment.getId());
            serverInstance.getOrCreateProperty("currentNode").setReferenceValue(currentNode);
        }

        serverInstance.getOrCreateProperty("chainNode").setReferenceValue(chainNode);
        serverInstance.getOrCreateProperty("departmentToNode").setMapValue(departmentToNode);
        dao.update(serverInstance);

        // fix ReplicationConfig
        for (XMLEntity config : dao.loadAll("ReplicationConfig")) {
            // slaveDepartments held department codes as text. Each one is turned in place into a
            // reference when its code is indexed, or removed otherwise. For example, in a
            // non-chain edition whose current code is "1", an entry "2" is dropped.
            final Collection<XMLValue> slaveDepartments = config.getProperty("slaveDepartments").getCollectionValue();
            for (Iterator<XMLValue> iterator = slaveDepartments.iterator(); iterator.hasNext(); ) {
                XMLValue slaveDepartment = iterator.next();
                final XMLEntity department = departmentByCode.get(slaveDepartment.getText());
                if (department != null) {
                    // Заменяем код подразделения ссылкой на подразделение
                    slaveDepartment.setReferenceValue(department);
                } else {
                    iterator.remove();
                }
            }
            dao.update(config);
        }

        // fix ReplicationState
        for (XMLEntity state : dao.loadAll("ReplicationState")) {
            // lastSuccess keys are source/target pairs of codes, and getNode resolves "chain" to
            // the chain node. A pair whose source or target does not resolve is dropped; the
            // others are rebuilt as reference pairs under lastRevisions, and lastSuccess is
            // removed.
            final Map<XMLValue, XMLValue> lastSuccess = state.getProperty("lastSuccess").getMapValue();
            final Map<XMLValue, XMLValue> lastRevisions = Maps.newHashMap();
            for (Map.Entry<XMLValue, XMLValue> entry : lastSuccess.entrySet()) {
                final XMLValue oldSourceTargetPair = entry.getKey();

                XMLEntity sourceNode = getNode(oldSourceTargetPair.getProperty("source").getText());
                XMLEntity targetNode = getNode(oldSourceTargetPair.getProperty("target").getText());

                if (sourceNode != null && targetNode != null) {
                    final XMLValue sourceTargetPair = XMLValue.newEmptyValue("r");
                    sourceTargetPair.createProperty("source").setReferenceValue(sourceNode);
                    sourceTargetPair.createProperty("target").setReferenceValue(targetNode);
                    lastRevisions.put(sourceTargetPair, entry.getValue());
                }
            }
            state.deleteProperty("lastSuccess");
            state.createProperty("lastRevisions").setMapValue(lastRevisions);
            dao.update(state);
        }
    }

    /**
     * Builds an entity of the base class and sets the concrete class, as the Corporation,
     * JurPerson and Department creations need.
     */
    private static XMLEntity newEntity(String baseClassName, String className, Guid id) {
        final XMLEntity entity = newEntity(baseClassName, id);
        entity.setConcreteClassName(className);
        return entity;
    }

    private static XMLEntity newEntity(String className, Guid id) {
        return XMLEntity.newEntity(className, id);
    }

    @Nullable
    private XMLEntity getNode(String departmentId) {
        if ("chain".equals(departmentId)) {
            return chainNode;
        }
        return getServerNode(departmentId);
    }

    @Nullable
    private XMLEntity getServerNode(String departmentId) {
        // Returns null when the code is not indexed, or when the department got no node, for
        // example a deleted non-current department in a non-chain edition.
        XMLEntity department = departmentByCode.get(departmentId);
        if (department == null) return null;
        return departmentIdToServerNode.get(department.getId());
    }

    @Nullable
    private static XMLEntity findFirstNotDeleted(XMLEntityDao dao, String baseClassName, String concreteClassName) {
        XMLEntity found = null;
        for (XMLEntity entity : dao.loadAll(baseClassName)) {
            if (concreteClassName.equals(entity.getConcreteClassName()) && (found == null || found.isDeleted())) {
                found = entity;
            }
        }
        if (found != null && found.isDeleted()) {
            found.setDeleted(false);
            dao.update(found);
        }
        return found;
    }

    private static XMLEntity newServerNode(@NotNull Guid departmentId, boolean chain) {
        // The chain flag tells the corporation's node apart from department nodes.
        XMLEntity entity = newEntity("ServerNode", getServerNodeId(departmentId));
        entity.createProperty("chain").setBooleanValue(chain);
        return entity;
    }

    private static Guid getServerNodeId(@NotNull Guid departmentId) {
        // Names the guid with the prefix "ServerNode" plus the department id.
        return Guid.named("ServerNode" + departmentId);
    }

    @NotNull
    @Override
    public String getId() {
        return "RMSChainRegistrationUpgrade";
    }
}
