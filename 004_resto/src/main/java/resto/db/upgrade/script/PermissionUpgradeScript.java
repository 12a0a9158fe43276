package resto.db.upgrade.script;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import resto.db.Guid;
import resto.db.upgrade.UpgradeScript;
import resto.db.upgrade.XMLEntity;
import resto.db.upgrade.XMLEntityDao;
import resto.db.upgrade.XMLValue;

/**
 * Обновление прав: роли и пользователи (владельцы прав) хранят права в свойстве permissions,
 * мапе "право -> состояние". Наследник меняет права всех владельцев, сохраняются только изменённые.
 */
public abstract class PermissionUpgradeScript extends UpgradeScript {

    private static final String PERMISSIONS_PROPERTY = "permissions";

    @Override
    public void runUpgradeScript() throws Exception {
        XMLEntityDao dao = getXmlDao();
        // Roles and users are loaded by type name, and all of them are handed to the subclass.
        List<XMLEntity> permissionOwners = dao.loadAll("Role", "User");

        // The XML is kept as text before any change. An owner whose permissions are changed and
        // then changed back is not saved.
        Map<Guid, String> xmlBefore = new HashMap<>();
        for (XMLEntity owner : permissionOwners) {
            xmlBefore.put(owner.getId(), owner.getXml());
        }

        updatePermissionOwners(permissionOwners);

        for (XMLEntity owner : permissionOwners) {
            // An owner is saved only when its XML text differs from the copy taken before the
            // update.
            if (!owner.getXml().equals(xmlBefore.get(owner.getId()))) {
                dao.update(owner);
            }
        }
    }

    /**
     * Changes the permissions of the roles and users passed in; the base class saves those that
     * changed.
     */
    protected abstract void updatePermissionOwners(Collection<XMLEntity> permissionOwners);

    /**
     * Gives each owner the permissions in the state; a permission the owner already has keeps its
     * state.
     */
    protected void addPermissions(Collection<XMLEntity> permissionOwners, Collection<String> permissions, String state) {
        for (XMLEntity owner : permissionOwners) {
            Map<String, XMLValue> ownerPermissions = getPermissions(owner);
            boolean changed = false;
            for (String permission : permissions) {
                // A permission the owner already has keeps its current state, even if it differs
                // from the one given. New permissions go after the existing ones, in the order
                // given.
                if (!ownerPermissions.containsKey(permission)) {
                    ownerPermissions.put(permission, XMLValue.newStringValue(XMLValue.MAP_VALUE_TAG, state));
                    changed = true;
                }
            }
            if (changed) {
                // The map is written back only when something was added, so untouched owners keep
                // their XML text and are not saved.
                setPermissions(owner, ownerPermissions);
            }
        }
    }

    /**
     * Gives each owner that has the basic permission the new permissions in the same state as the
     * basic one.
     */
    protected void addPermissionsByBasicPermission(Collection<XMLEntity> permissionOwners, String basicPermission,
                                                   Collection<String> newPermissions) {
        for (XMLEntity owner : permissionOwners) {
            XMLValue basicState = getPermissions(owner).get(basicPermission);
            // Owners without the basic permission get nothing. The new permissions take the basic
            // permission's state as text.
            if (basicState != null) {
                addPermissions(Collections.singleton(owner), newPermissions, basicState.getStringValue());
            }
        }
    }

    /**
     * Owners that lack the permission are left untouched and so are not saved.
     */
    protected void removePermission(Collection<XMLEntity> permissionOwners, String permission) {
        for (XMLEntity owner : permissionOwners) {
            Map<String, XMLValue> ownerPermissions = getPermissions(owner);
            if (ownerPermissions.remove(permission) != null) {
                setPermissions(owner, ownerPermissions);
            }
        }
    }

    /**
     * The owner's permissions in their stored order; empty when the owner has none.
     */
    private static Map<String, XMLValue> getPermissions(XMLEntity owner) {
        Map<String, XMLValue> result = new LinkedHashMap<>();
        XMLValue permissions = owner.tryGetProperty(PERMISSIONS_PROPERTY);
        if (permissions != null && !permissions.isNull()) {
            for (Map.Entry<XMLValue, XMLValue> entry : permissions.getMapValue().entrySet()) {
                // Keys are reduced to their string values. If two stored keys give the same
                // string, the later one's state is kept.
                result.put(entry.getKey().getStringValue(), entry.getValue());
            }
        }
        return result;
    }

    private static void setPermissions(XMLEntity owner, Map<String, XMLValue> ownerPermissions) {
        Map<XMLValue, XMLValue> map = new LinkedHashMap<>();
        for (Map.Entry<String, XMLValue> entry : ownerPermissions.entrySet()) {
            map.put(XMLValue.newStringValue(XMLValue.MAP_KEY_TAG, entry.getKey()), entry.getValue());
        }
        // The property is created if the owner had none. The whole map is rebuilt with map-key
        // tags, in the order of the map passed in.
        owner.getOrCreateProperty(PERMISSIONS_PROPERTY).setMapValue(map);
    }
}
