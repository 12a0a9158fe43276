package resto.iikonet.protocol;

/** Протокол обмена iiko.Biz */
public interface IikoBizProtocol {
    /**
     * Every protocol enum implements this, so callers can read a level's wire name without knowing
     * which exchange it belongs to.
     */
    public String getName();
}
