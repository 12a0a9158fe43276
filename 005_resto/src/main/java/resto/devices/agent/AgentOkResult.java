package resto.devices.agent;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;

/**
 * Успешный результат задания агента. Задания, возвращающие данные, возвращают наследников.
 */
@DataClass
public class AgentOkResult {

    /**
     * Result of a task that returns no data. The constructor sets nothing.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    public AgentOkResult() {
    }
}
