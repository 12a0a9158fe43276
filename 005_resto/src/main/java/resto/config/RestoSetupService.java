package resto.config;

import org.jetbrains.annotations.NotNull;

import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.watchdog.notification.NotificationConfiguration;

/**
 * Settings of the server as a whole.
 */
public final class RestoSetupService {

    private RestoSetupService() {
    }

    /**
     * Takes the limits of the notifications of problems into the configuration of the database
     * (made when there is none), in a transaction of its own.
     */
    public static void updateErrorNotificationConfiguration(@NotNull NotificationConfiguration configuration) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        em.runTransacted(() -> {
            // The first not-deleted configuration is used; any others are left unchanged.
            NotificationConfiguration current = em.getAll(NotificationConfiguration.class).stream()
                    .filter(config -> !config.isDeleted()).findFirst().orElse(null);
            // With none found, a new one is saved first, so the update below changes a stored
            // entity.
            if (current == null) {
                current = new NotificationConfiguration();
                current.save();
            }
            current.updating();
            // Clear, then copy: keys absent from the given configuration are dropped rather than
            // kept from the old values.
            current.getMaximumNotificationsPerDay().clear();
            current.getMaximumNotificationsPerDay().putAll(configuration.getMaximumNotificationsPerDay());
            current.getMinimumPeriod().clear();
            current.getMinimumPeriod().putAll(configuration.getMinimumPeriod());
            current.update();
        });
    }
}
