/*
 * After entities are loaded, converts the cafe's old backup settings into interval entries and a
 * base date on its BackupSchedule. The edits are bracketed by updating() and update() on the
 * CafeSetup.
 */
package resto.db.upgrade.script.v1_3;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import resto.db.maintenance.BackupSettings;
import resto.db.maintenance.backup.DatabaseBackupType;
import resto.db.upgrade.OldUpgradeScript;
import resto.front.CafeSetup;

/**
 * Конвертация старых настроек расписания резервных копий в расписание BackupSchedule.
 */
public class BackupScheduleConversionUpgrade extends OldUpgradeScript {
    @NotNull
    @Override
    public String getId() {
        return "BackupScheduleConversionUpgrade";
    }

    @Override
    public void afterLoadEntites() {
        super.afterLoadEntites();

        final CafeSetup cafe = CafeSetup.getCafe();
        cafe.updating();

        final BackupSettings backupSettings = cafe.getBackupSettings();
        long fullBackupInterval;
        // Any schedule other than weekly or daily yields 0, and then only the full-backup interval
        // is set.
        switch (backupSettings.getSchedule()) {
            case ONE_PER_WEEK:
                // 7 × 24 × 3600 × 1000 milliseconds.
                fullBackupInterval = 604800000L; // неделя
                break;
            case ONE_PER_DAY:
                // 24 × 3600 × 1000 milliseconds.
                fullBackupInterval = 86400000L; // сутки
                break;
            default:
                fullBackupInterval = 0L;
                break;
        }

        backupSettings.getBackupSchedule().setBackupInterval(DatabaseBackupType.DATABASE, fullBackupInterval);

        // Если полные копии включены, включаем также дифференциальные (раз в 6 часов) и копии журнала (раз в 10 минут).
        if (fullBackupInterval > 0) {
            backupSettings.getBackupSchedule().setBackupInterval(DatabaseBackupType.DATABASE_DIFFERENTIAL, 21600000L);
            backupSettings.getBackupSchedule().setBackupInterval(DatabaseBackupType.LOG, 600000L);
        }

        final Date backupBaseDate =
                new LocalDate(2009, 3, 23) // Понедельник.
                        .toDateTimeAtStartOfDay()
                        .toDate();
        // Moving the Monday base forward by getDayOfWeek days gives the backup weekday, so 0 keeps
        // Monday and 2 gives Wednesday.
        Date baseDate = new DateTime(backupBaseDate)
                .plusDays(backupSettings.getDayOfWeek())
                .toDate();
        // Applies the configured backup time of day to that date.
        baseDate = backupSettings.getBackupTime().getTimeForDate(baseDate);

        backupSettings.getBackupSchedule().setBaseDate(baseDate);

        // Completes the updating() call that was made before the settings were changed.
        cafe.update();
    }
}
