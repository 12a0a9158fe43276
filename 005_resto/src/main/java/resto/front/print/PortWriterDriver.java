/*
 * An abstract base for port-writing printer drivers that fixes the agent model name and reports
 * that logos cannot be printed; BASE64_CHARSET names the charset tasks use to turn text into
 * bytes.
 */
package resto.front.print;

import resto.db.DataClass;

@DataClass
@SuppressWarnings("JpaDataSourceORMInspection")
abstract class PortWriterDriver extends PrinterDriver {

    public static final String BASE64_CHARSET = "cp866";

    protected PortWriterDriver() {
    }

    @Override
    public String getAgentModel() {
        return "PortWriterDriver";
    }

    @Override
    public boolean canPrintLogo() {
        return false;
    }

}
