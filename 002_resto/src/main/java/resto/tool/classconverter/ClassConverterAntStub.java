/*
 * Entry point for an ant task that only logs that the conversion already ran in the ant target.
 */
package resto.tool.classconverter;

import resto.utils.log4j.RestoLogger;

/**
 * Класс-заглушка для имитации вызова Java-класса из ant-задачи.
 */
public class ClassConverterAntStub {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Converts nothing; the log line points readers to the ant output instead.
     */
    public static void main(String[] args) {
        LOG.info("Classes converted using ant target \"convert\". See ant logs for details (\"0: Messages\" tab).");
    }
}
