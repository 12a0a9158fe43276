package resto.delivery.terminal.dao;

import java.util.Collection;
import java.util.List;

import org.hibernate.criterion.Criterion;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.CachedEntity;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.HibernateUtil;
import resto.db.hibernate.TypedCriteria;
import resto.delivery.terminal.DeliveryTerminal;
import resto.delivery.terminal.DeliveryTerminalExchangeState;
import resto.devices.Terminal;

/**
 * Delivery terminals and their exchange states in the database, read and written in the
 * Hibernate session of the current thread (the one a {@code @UsesDB} call runs in, whatever entity
 * manager the server uses).
 */
public class DeliveryTerminalDao {

    /** Terminals changed after the revision (all of them for -1), deleted ones too. */
    @NotNull
    public Collection<DeliveryTerminal> getAllDeliveryTerminals(int revision) {
        return HibernateUtil.getAllByRevision(DeliveryTerminal.class, revision);
    }

    /** Registered terminals that are not deleted. */
    @NotNull
    public Collection<DeliveryTerminal> getActiveDeliveryTerminals() {
        // Both filters apply: a registered but deleted terminal, or an unregistered one, is left
        // out.
        return TypedCriteria.forClass(DeliveryTerminal.class)
                .add(DeliveryTerminal.REGISTERED.isEqualTo(true))
                .add(DeliveryTerminal.DELETED.isEqualTo(false))
                .list();
    }

    /** The active terminal when there is exactly one, else null. */
    @Nullable
    public DeliveryTerminal getSingleActiveDeliveryTerminal() {
        Collection<DeliveryTerminal> terminals = getActiveDeliveryTerminals();
        // Null both for no active terminal and for two or more; callers cannot tell these apart.
        return terminals.size() == 1 ? terminals.iterator().next() : null;
    }

    /** The terminal with the id; fails when there is none. */
    @NotNull
    public DeliveryTerminal getDeliveryTerminalById(@NotNull Guid id) {
        return HibernateUtil.fetchByIdStrict(DeliveryTerminal.class, id);
    }

    /**
     * Null when there is no such terminal, unlike getDeliveryTerminalById.
     */
    @Nullable
    public DeliveryTerminal tryGetDeliveryTerminalById(@NotNull Guid id) {
        return HibernateUtil.getById(DeliveryTerminal.class, id);
    }

    /** The delivery terminal of a front terminal, or null. */
    @Nullable
    public DeliveryTerminal tryGetByTerminal(@Nullable Terminal terminal) {
        // A null terminal gives null without a query.
        return terminal == null ? null : getUnique(DeliveryTerminal.TERMINAL.isEqualTo(terminal));
    }

    /** The one terminal that matches, or null; fails when several match. */
    @Nullable
    public DeliveryTerminal getUnique(@NotNull Criterion criterion) {
        return TypedCriteria.forClass(DeliveryTerminal.class).add(criterion).uniqueResult();
    }

    public void saveOrUpdate(@NotNull DeliveryTerminal deliveryTerminal) {
        // Attaches the terminal to the session; Hibernate writes the row when the session flushes.
        HibernateSession.get().saveOrUpdate(deliveryTerminal);
    }

    @Nullable
    public DeliveryTerminalExchangeState getDeliveryTerminalExchangeState(@NotNull DeliveryTerminal deliveryTerminal) {
        // A list rather than a unique result, so a second row for the terminal does not fail; the
        // query sets no order, so which row comes first is not fixed.
        List<DeliveryTerminalExchangeState> states = TypedCriteria.forClass(DeliveryTerminalExchangeState.class)
                .add(DeliveryTerminalExchangeState.DELIVERY_TERMINAL.isEqualTo(deliveryTerminal))
                .list();
        return states.isEmpty() ? null : states.get(0);
    }

    /** Exchange states changed after the revision. */
    @NotNull
    public Collection<DeliveryTerminalExchangeState> getDeliveryTerminalExchangeStates(int revision) {
        // Strictly greater: a client that passes the last revision it has gets only newer rows.
        return TypedCriteria.forClass(DeliveryTerminalExchangeState.class)
                .add(CachedEntity.REVISION_PROPERTY.greaterThan(revision))
                .list();
    }

    public void saveDeliveryTerminalExchangeState(@NotNull DeliveryTerminalExchangeState state) {
        HibernateSession.get().saveOrUpdate(state);
    }
}
