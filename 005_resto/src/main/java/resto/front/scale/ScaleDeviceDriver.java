package resto.front.scale;

import resto.db.DataClass;
import resto.devices.agent.Callback;

/**
 * Драйвер весов.
 */
@DataClass
public abstract class ScaleDeviceDriver {

    /**
     * Protected, so only subclasses create drivers.
     */
    protected ScaleDeviceDriver() {
    }

    /** Запрашивает вес; результат или ошибка передаются в callback. */
    public abstract void getWeight(Callback<? super ScaleWeightResult> callback, ScaleDevice device);

    /** Работают ли весы через агента. */
    public abstract boolean isAgentDriver();
}
