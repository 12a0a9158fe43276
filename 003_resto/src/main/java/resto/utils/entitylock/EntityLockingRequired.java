package resto.utils.entitylock;

/**
 * Маркерный интерфейс классов сущностей, которые можно блокировать через EntityLockManager.lockAll.
 */
public interface EntityLockingRequired {
}
