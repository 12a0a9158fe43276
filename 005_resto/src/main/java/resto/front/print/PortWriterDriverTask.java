/*
 * An agent task that carries the payload for a device as a string, plus a flag that asks the agent
 * to wait for completion, which defaults to false.
 */
package resto.front.print;

import org.apache.commons.codec.binary.Base64;

import resto.db.DataClass;
import resto.db.DefaultBool;
import resto.db.Guid;
import resto.devices.agent.AgentOkResult;
import resto.devices.agent.AgentTask;

@DataClass
@SuppressWarnings("JpaDataSourceORMInspection")
public class PortWriterDriverTask extends AgentTask<AgentOkResult> {
    String byteStream;
    @DefaultBool(false)
    boolean waitForCompletion;

    protected PortWriterDriverTask() {
    }

    public PortWriterDriverTask(String data, boolean isData, Guid deviceId) throws Exception {
        super(deviceId);
        // With isData false the caller's string is stored unchanged. With true the text becomes
        // cp866 bytes and is Base64-encoded, so "A" becomes "QQ==". Base64 output is ASCII, so
        // reading it back as cp866 keeps it intact.
        if (!isData) {
            this.byteStream = data;
        } else {
            Base64 base64 = new Base64();
            this.byteStream = new String(base64.encode(data.getBytes(PortWriterDriver.BASE64_CHARSET)), PortWriterDriver.BASE64_CHARSET);
        }
    }

    public PortWriterDriverTask(String data, boolean isData, Guid deviceId, boolean waitForCompletion) throws Exception {
        this(data, isData, deviceId);
        this.waitForCompletion = waitForCompletion;
    }
}
