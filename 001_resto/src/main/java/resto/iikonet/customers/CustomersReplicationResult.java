package resto.iikonet.customers;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.customer.CustomerDto;
import resto.iikonet.ReplicationResult;

public class CustomersReplicationResult extends ReplicationResult {

	private final long revision;

	@Nullable
	private final Collection<CustomerDto> customers;

	@Nullable			
	private final Collection<CustomerBinding> customerBindings;

	@Nullable	
	private final Collection<String> invalidPhones;

	@Nullable
	private final Collection<String> invalidBirthdays;

	/**
	 * Количество пользователей, не попавших в выгрузку в Iiko.net
	 */
	private final int filteredOutCustomersQuantity;

	public CustomersReplicationResult(@NotNull UUID serverId, boolean success, String errorText, long revision) {
		super(serverId, success, errorText);
		// Инициализация всех коллекций пустыми листами
		customers = Lists.newArrayList();
		customerBindings = Lists.newArrayList();
		invalidPhones = Lists.newArrayList();
		invalidBirthdays = Lists.newArrayList();
		this.revision = revision;
		// No constructor sets a nonzero count, so objects built here always report zero
		// filtered-out customers.
		this.filteredOutCustomersQuantity = 0;
	}

	/**
	 * Without a server response the revision is -1, matching the "nothing imported" marker used by
	 * the exchange events.
	 */
	public CustomersReplicationResult() {
		revision = -1;
		customers = Lists.newArrayList();
		customerBindings = Lists.newArrayList();
		invalidPhones = Lists.newArrayList();
		invalidBirthdays = Lists.newArrayList();
		filteredOutCustomersQuantity = 0;
	}

	/**
	 * @return коллеция связок пользователей в RMS с пользователями в iiko.net
	 */
	@Nullable
	public Collection<CustomerBinding> getCustomerBindings() {
		return customerBindings;
	}

	/**
	 * @return коллекция пользователей, переданных RMS в iiko.net
	 */
	@Nullable
	public Collection<CustomerDto> getCustomers() {
		return customers;
	}

	public long getRevision() {
		return revision;
	}

	/**
	 * @return коллекция телефонов пользователей RMS, не принятых iiko.net в
	 *         качестве валидных данных.
	 */
	@Nullable
	public Collection<String> getInvalidPhones() {
		return invalidPhones;
	}

	@Nullable
	public Collection<String> getInvalidBirthdays() {
		return invalidBirthdays;
	}

	public int getFilteredOutCustomersQuantity() {
		return filteredOutCustomersQuantity;
	}

}
