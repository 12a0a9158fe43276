package resto.front.print;

/**
 * Вид проверки устройства, запрошенной с клиента.
 */
public enum DeviceTestKind {
}
