/*
 * Describes one customer upload to iiko.net. It carries the inherited client id, known server id
 * and force-reload flag, a revision that can be changed after construction, and a customer list
 * that starts empty and is filled by callers through getCustomers.
 */
package resto.iikonet.customers;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.customer.CustomerDto;
import resto.iikonet.UploadRequest;

public class CustomersUploadRequest extends UploadRequest {

	private long revision;

    @NotNull
	private final Collection<CustomerDto> customers;

	public CustomersUploadRequest(@NotNull String clientId,
			@Nullable UUID knownServerId, long revision, boolean forceReload) {
		super(clientId, knownServerId, forceReload);
		customers = Lists.newArrayList();
		this.revision = revision;
	}

    public long getRevision() {
        return revision;
    }

    public void setRevision(long revision) {
        this.revision = revision;
    }

    /**
	 * Получает коллекцию пользователей, отправляемых в iiko.net.
	 */
	@NotNull
	public Collection<CustomerDto> getCustomers() {
		// Returns the field itself, so customers the caller adds go straight into this request.
		return customers;
	}

}
