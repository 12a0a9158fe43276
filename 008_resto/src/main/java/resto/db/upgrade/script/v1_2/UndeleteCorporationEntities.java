/*
 * Undeletes the corporate hierarchy of each department still in use and flags the rest deleted,
 * before entities load. A department counts as live if it is not deleted, if it appears in
 * accounting transactions or item sale events, or, on a non-chain edition, if it is the current
 * node's RMS department. Each live department and its chain of parents is undeleted and recorded.
 * One corporation is then chosen and undeleted, every other corporation is deleted outright, and
 * any unrecorded corporated entity is flagged deleted. Throws if no corporation exists.
 */
package resto.db.upgrade.script.v1_2;

import com.google.common.collect.Sets;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

import resto.chain.corporation.CorporatedEntity;
import resto.chain.corporation.Corporation;
import resto.chain.corporation.DepartmentEntity;
import resto.customization.EditionManager;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.db.upgrade.OldUpgradeScript;
import resto.replication.ServerInstance;
import resto.replication.ServerNode;
import resto.utils.Exceptions;

public class UndeleteCorporationEntities extends OldUpgradeScript {
    private static final Object[] NO_ARGS = new Object[0];

    @Override
    public void beforeLoadEntites() throws Exception {
        // Stays null for chain editions; the null is still added to liveDepartments, where it
        // matches no department id.
        Guid currentDepartmentId = null;

        if (!EditionManager.INSTANCE.current().isChain()) {
            ServerInstance instance = getEntityDao().getSingleton(ServerInstance.class);
            ServerNode serverNode = getEntityDao().get(instance.getCurrentNode());
            currentDepartmentId = serverNode.getRmsDepartment() != null ? serverNode.getRmsDepartment().getId() : null;
        }

        final Set<Guid> liveDepartments = Sets.newHashSet();
        // The true flag suppresses close, so the template leaves the shared Hibernate JDBC
        // connection open.
        final JdbcTemplate jdbcTemplate = new JdbcTemplate(
                new SingleConnectionDataSource(HibernateSession.getJDBCConnection(), true)
        );

        liveDepartments.addAll(
                jdbcTemplate.query("select distinct(department) from accountingtransaction", NO_ARGS, new GuidRowMapper())
        );

        liveDepartments.addAll(
                jdbcTemplate.query("select distinct(department) from itemsaleevent", NO_ARGS, new GuidRowMapper())
        );

        liveDepartments.add(currentDepartmentId);

        final Set<Guid> notDeletedEntities = Sets.newHashSet();
        for (DepartmentEntity departmentEntity : getEntityDao().getAll(DepartmentEntity.class)) {

            // Deleted departments are skipped unless transactions, sale events or the current node
            // still reference them; departments that are not deleted always go through.
            if (departmentEntity.isDeleted() && !liveDepartments.contains(departmentEntity.getId())) {
                continue;
            }

            // Walks from the department up through its parents, recording each id and undeleting
            // any deleted link.
            for (CorporatedEntity corporatedEntity = departmentEntity; corporatedEntity != null;
                    corporatedEntity = getEntityDao().get(corporatedEntity.getParent())) {

                notDeletedEntities.add(corporatedEntity.getId());

                if (corporatedEntity.isDeleted()) {
                    corporatedEntity.setDeleted(false);
                    getEntityDao().update(corporatedEntity);
                }
            }
        }

        Guid corporationId = null;

        // The first corporation seen is always taken. Each later one replaces it unless it was not
        // recorded or is named "Моя корпорация". Example: in the order A recorded, B unrecorded, C
        // recorded, the result is C; with a default-named A first and a recorded B next, the
        // result is B.
        for (Corporation corporation : getEntityDao().getAll(Corporation.class)) {
            if (corporationId != null &&
                    (!notDeletedEntities.contains(corporation.getId()) ||
                            "Моя корпорация".equals(corporation.getName()))
            ) {
                continue;
            }

            corporationId = corporation.getId();
        }

        if (corporationId == null) {
            throw Exceptions.illegalState(
                    "No corporation found! It must have been created by RmsChainRegistrationUpgrade."
            );
        }

        {
            // Loaded again by id, so the chosen corporation is undeleted and recorded even if no
            // department led to it.
            Corporation corporation = getEntityDao().get(Corporation.class, corporationId);
            if (corporation.isDeleted()) {
                corporation.setDeleted(false);
                getEntityDao().update(corporation);
            }
            notDeletedEntities.add(corporationId);
        }

        // Corporations other than the chosen one are removed. Other unrecorded entities are only
        // flagged deleted, and ones already deleted are not written again.
        for (CorporatedEntity entity : getEntityDao().getAll(CorporatedEntity.class)) {
            if (entity instanceof Corporation && !corporationId.equals(entity.getId())) {
                getEntityDao().delete(entity);
                continue;
            }

            if (!notDeletedEntities.contains(entity.getId()) && !entity.isDeleted()) {
                entity.setDeleted(true);
                getEntityDao().update(entity);
            }

        }
    }

    @Override
    public void afterLoadEntites() {

    }

    @NotNull
    @Override
    public String getId() {
        return "UndeleteCorporationEntities3";
    }

    /**
     * Reads the first column as raw bytes and turns them into a Guid; both distinct department
     * queries use it.
     */
    private static class GuidRowMapper implements RowMapper {

        @Override
        public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
            byte[] bytes = rs.getBytes(1);
            return Guid.fromByteArray(bytes);
        }
    }
}
