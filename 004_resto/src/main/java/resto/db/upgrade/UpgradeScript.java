package resto.db.upgrade;

import java.sql.Connection;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.db.DBUtil;
import resto.db.Guid;
import resto.db.PredefinedGuids;
import resto.db.QueryBuilder;
import resto.utils.log4j.RestoLogger;

/**
 * Шаг обновления базы данных. Скрипт работает на самом нижнем уровне: с таблицами через JDBC и с
 * сущностями как с XML (XMLEntityDao), пока кэши сущностей ещё не загружены.
 * <p>
 * Скрипты выполняет механизм обновления: каждый скрипт выполняется один раз и запоминается по своему
 * {@link #getId()} (по умолчанию простое имя класса). Все скрипты одного обновления работают в одной
 * транзакции через одно соединение и один XMLEntityDao, который записывает изменения с ревизией этой
 * транзакции.
 */
public abstract class UpgradeScript {

    /**
     * Entities that hold data of users (their supplier) and are sent by the chain together with
     * the users.
     */
    private static final List<String> USER_DEPENDENCIES = Arrays.asList("SupplierInfo", "SupplierPriceList");

    /**
     * Entities that hold data of products (cooking expenses, supplier products) and are sent by
     * the chain together with the products.
     */
    private static final List<String> PRODUCT_DEPENDENCIES = Arrays.asList("ProductCookingExpenses", "SupplierInfo");

    /** The id given by the script, or null: the simple name of its class. */
    private final String id;

    /**
     * Null until execute runs, so getConnection, getXmlDao and every helper using them work only
     * during or after execute.
     */
    private Connection connection;
    private XMLEntityDao xmlDao;

    protected UpgradeScript() {
        this(null);
    }

    /**
     * @param id the id under which the upgrade remembers the script, when it is not the simple
     *           name of its class
     */
    protected UpgradeScript(String id) {
        this.id = id;
    }

    /**
     * Runs the script over the connection and DAO of the upgrade transaction, then logs and
     * resets the DAO's statistics of the entities this script changed.
     */
    public void execute(@NotNull Connection connection, @NotNull XMLEntityDao xmlDao) throws Exception {
        // The fields are set before runUpgradeScript so the script body can use them. If the body
        // throws, the change statistics are neither logged nor reset.
        this.connection = connection;
        this.xmlDao = xmlDao;
        log().info.format("Running upgrade script %s", getId());
        runUpgradeScript();
        xmlDao.logAndResetChangesStatistics(getId());
    }

    public abstract void runUpgradeScript() throws Exception;

    /**
     * Identifies the script to the upgrade: a script whose id has been run is not run again.
     */
    public String getId() {
        // The default id is the simple class name. Renaming the class gives a new id, and the
        // upgrade would run the script again. Classes with the same simple name in different
        // packages share one id.
        return id != null ? id : getClass().getSimpleName();
    }

    @NotNull
    public Connection getConnection() {
        return connection;
    }

    @NotNull
    public XMLEntityDao getXmlDao() {
        return xmlDao;
    }

    @NotNull
    public RestoLogger log() {
        // The logger is taken from the runtime class, so output carries the subclass's name.
        return RestoLogger.getLogger(getClass());
    }

    /**
     * @return the number of rows changed
     */
    public int executeUpdate(@NotNull String sql) {
        log().debug(sql);
        return DBUtil.prepareAndExecuteUpdate(getConnection(), sql);
    }

    /**
     * @return the number of rows changed
     */
    public int executeUpdate(@NotNull QueryBuilder query) {
        log().debug(query.toString());
        return query.executeUpdate(getConnection());
    }

    /**
     * Whether the database is the chain office's: its server instance runs as the chain node.
     */
    public boolean isChain() {
        XMLEntity serverInstance = getXmlDao().tryLoadSingleton("ServerInstance");
        // A database without a ServerInstance is neither chain nor replicating.
        if (serverInstance == null) {
            return false;
        }
        Guid currentNode = getNodeId(serverInstance, "currentNode");
        return currentNode != null && currentNode.equals(getNodeId(serverInstance, "chainNode"));
    }

    /**
     * Whether the database is a restaurant server's connected to a chain office: its server
     * instance runs as a node other than the chain node.
     */
    public boolean isReplicatingRMS() {
        XMLEntity serverInstance = getXmlDao().tryLoadSingleton("ServerInstance");
        if (serverInstance == null) {
            return false;
        }
        Guid currentNode = getNodeId(serverInstance, "currentNode");
        Guid chainNode = getNodeId(serverInstance, "chainNode");
        // Both nodes must be set and differ. With no chain node, the server counts as standalone.
        return currentNode != null && chainNode != null && !currentNode.equals(chainNode);
    }

    private static Guid getNodeId(@NotNull XMLEntity serverInstance, @NotNull String property) {
        XMLValue node = serverInstance.tryGetProperty(property);
        return node == null || node.isNull() ? null : node.getGuidValue();
    }

    /**
     * Queues every entity of the class for replication again: the replication resends the classes
     * listed in ForcedReplicationClass.
     */
    public void addForcedReplicationClass(@NotNull String className) {
        log().info.format("Forced replication of %s", className);
        // Each call inserts a new row with a fresh id and revision 0, so calling it twice for a
        // class adds two rows.
        DBUtil.prepareAndExecuteUpdate(getConnection(),
                "INSERT INTO ForcedReplicationClass(id, revision, className) VALUES (?, ?, ?)",
                Guid.next(), 0, className);
    }

    public void addForcedReplicationUserDependencies() {
        USER_DEPENDENCIES.forEach(this::addForcedReplicationClass);
    }

    /**
     * SupplierInfo is in both lists, so calling both dependency methods inserts it twice.
     */
    public void addForcedReplicationProductDependencies() {
        PRODUCT_DEPENDENCIES.forEach(this::addForcedReplicationClass);
    }

    /**
     * The predefined administrators' role.
     */
    @NotNull
    public Guid getAdminRoleId() {
        return PredefinedGuids.ROLE_ADMIN.getId();
    }
}
