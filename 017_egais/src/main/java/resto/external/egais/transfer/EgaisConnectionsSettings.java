package resto.external.egais.transfer;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.DefaultNumber;
import resto.external.egais.EgaisTimeConstants;
import resto.utils.DayTime;

/**
 * Настройки обмена подразделения с ЕГАИС: подключения к УТМ и правила автоматических документов.
 * Подключения, управляемые из RMS, обслуживает сервер ресторана, остальные - сетевой сервер.
 */
@DataClassEntityField
public class EgaisConnectionsSettings {

    /**
     * True: the restaurant server serves these connections; false: the chain server does, which
     * toString shows as "RMS" or "Chain".
     */
    @DefaultBool(false)
    private boolean rmsManagedConnection;

    @NotNull
    private List<EgaisConnectionSettings> connections = new ArrayList<>();

    /** Unsealed marked bottles are written off from the store (register 1) rather than the shop. */
    @DefaultBool(false)
    private boolean unsealMarkedWriteoffFromStore;

    /** Unsealed unmarked goods are written off from the store (register 1) rather than the shop. */
    @DefaultBool(false)
    private boolean unsealUnmarkedWriteoffFromStore;

    /** Time of day after which yesterday's automatic write-offs stop updating; null: the default. */
    @DefaultNull
    @Nullable
    private DayTime stopUpdatingTime;

    /** Automatic write-offs are sent once they stop updating. */
    @DefaultBool(false)
    private boolean autoSend;

    /** Today's automatic write-offs may be sent too. */
    @DefaultBool(false)
    private boolean autoSendToday;

    /** Minutes between the sending of the mark balance queries that wait in turn. */
    @DefaultNumber(10)
    private int pendingDocumentsSendIntervalMinutes = 10;

    @ConstructorWithoutArgs(publicInSharp = true)
    public EgaisConnectionsSettings() {
    }

    /**
     * The list is copied, so later changes to the caller's list do not reach these settings.
     */
    public EgaisConnectionsSettings(boolean rmsManagedConnection, @NotNull List<EgaisConnectionSettings> connections) {
        this.rmsManagedConnection = rmsManagedConnection;
        this.connections = new ArrayList<>(connections);
    }

    public boolean isRmsManagedConnection() {
        return rmsManagedConnection;
    }

    /**
     * Returns the held list itself, not a copy; changing it changes these settings.
     */
    @NotNull
    public List<EgaisConnectionSettings> getConnections() {
        return connections;
    }

    public boolean isUnsealMarkedWriteoffFromStore() {
        return unsealMarkedWriteoffFromStore;
    }

    public boolean isUnsealUnmarkedWriteoffFromStore() {
        return unsealUnmarkedWriteoffFromStore;
    }

    @NotNull
    public LocalTime getStopUpdatingTimeEffective() {
        // Only hour and minute are taken, so seconds are dropped: hour 4 and minute 30 give 04:30.
        // A null value falls back to the default constant.
        return stopUpdatingTime == null ? EgaisTimeConstants.DEFAULT_STOP_UPDATING_TIME.getTime() : LocalTime.of(stopUpdatingTime.getHourOfDay(), stopUpdatingTime.getMinutesOfHour());
    }

    public boolean isAutoSend() {
        return autoSend;
    }

    public boolean isAutoSendToday() {
        return autoSendToday;
    }

    public int getPendingDocumentsSendIntervalMinutes() {
        return pendingDocumentsSendIntervalMinutes;
    }

    @Override
    public String toString() {
        return String.format("%s managed %s", rmsManagedConnection ? "RMS" : "Chain", connections);
    }
}
