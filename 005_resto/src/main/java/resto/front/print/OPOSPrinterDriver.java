/*
 * A printer driver that hands text to a device agent as a queued PortWriterDriverTask built with
 * isData set to true, so the text is Base64-encoded before it is sent. It reports fixed
 * capabilities: barcodes can be printed, logos cannot. Its three font widths come from persisted
 * fields with matching defaults.
 */
package resto.front.print;

import resto.db.DataClass;
import resto.db.DefaultNumber;
import resto.db.Guid;
import resto.devices.agent.AgentOkResult;
import resto.devices.agent.AgentQueue;
import resto.devices.agent.Callback;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerResources;

@DataClass
@SuppressWarnings("JpaDataSourceORMInspection")
public class OPOSPrinterDriver extends PrinterDriver {
    @DefaultNumber(19)
    private int oposFont0Width = 19;
    @DefaultNumber(24)
    private int oposFont1Width = 24;
    @DefaultNumber(48)
    private int oposFont2Width = 48;

    protected void printText(String printTaskRosValues,
        Callback<AgentOkResult> printTaskCallback,
        Guid agentId, Guid deviceId) throws Exception {
        // Passing true as isData makes the task encode the text to cp866 bytes and Base64 before
        // the agent queue receives it together with the caller's callback.
        AgentQueue.getInstance().putTask(agentId, new PortWriterDriverTask(
            printTaskRosValues, true, deviceId), printTaskCallback);
    }    

    @Override
    public String getAgentModel() {
        return "OPOSPrinterDriver";
    }

    @Override
    public int getFont0Width() {
        return oposFont0Width;
    }

    @Override
    public int getFont1Width() {
        return oposFont1Width;
    }

    @Override
    public int getFont2Width() {
        return oposFont2Width;
    }

    @Override
    public boolean canPrintLogo() {
        return false;
    }
    
    @Override
    public boolean canPrintBarCode() {
        return true;
    }

    @Override
    public String getDriverName() {
        return "OPOSPrinterDriver";
    }

    @Override
    public String getFriendlyModel() {
        return LocalizationUtil.getMessage(RestoServerResources.OPOSPrinterDriver);
    }
}
