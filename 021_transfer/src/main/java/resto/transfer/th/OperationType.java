/*
 * Operation kinds with their printed codes; declaration order, not code, sets sort order.
 */
package resto.transfer.th;

enum OperationType {

    SALE((byte) 1),

    WRITEOFF((byte) 8),

    OT13((byte) 13),

    SESSION_CLOSE((byte) 12);

    private final byte id;

    OperationType(byte id) {
        this.id = id;
    }

    public byte getId() {
        return id;
    }

}
