/*
 * Holds one delivery order as a mutable bean: identifiers, status, contact details, sums, address,
 * timeline timestamps, assigned people, ratings and several child lists. Scalar fields change
 * through setters. The child lists are final, start empty and change only through the live lists
 * their getters return. Identity for equals and hashCode rests solely on deliveryId. Two methods
 * compute something: mayBeBilled derives a yes/no from the current status, and getProducts
 * resolves each order item's product id to a Product entity through an EntityManager fetched from
 * RestoServiceLocator.
 */
package resto.frontDelivery.dto.order;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.core.RestoServiceLocator;
import resto.db.DataClass;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.frontDelivery.dto.DeliveryExternalCourierServiceDataDto;
import resto.frontDelivery.dto.conception.ConceptionDto;
import resto.frontDelivery.dto.customer.CustomerDto;
import resto.frontDelivery.dto.deliveryDiscount.DeliveryDiscountDto;
import resto.frontDelivery.dto.marketing.MarketingSourceDto;
import resto.frontDelivery.dto.paymentitem.DeliveryPaymentItemDto;
import resto.frontDelivery.dto.user.UserDto;
import resto.utils.DateUtils;

@SuppressWarnings({"ConstantConditions", "NullableProblems"})
@DataClass
public class DeliveryOrderDto {
	// This is the only field equals and hashCode read. Changing it through setDeliveryId while the
	// instance sits in a HashSet or is a HashMap key leaves the entry filed under the old hash, so
	// lookups miss it.
	@NotNull
	private Guid deliveryId;
	@Nullable
	@DefaultNull
    private Guid sourceId;
	// Nothing in this class ties this field to movedFromDeliveryId or to the terminal-group pair
	// below. Each of the four is set independently and stays null until a setter runs.
	@Nullable
	@DefaultNull
    private Guid movedToDeliveryId;
	@Nullable
	@DefaultNull
    private Guid movedFromDeliveryId;
    @Nullable
    @DefaultNull
    private Guid movedToTerminalGroupId;
    @Nullable
    @DefaultNull
    private Guid movedFromTerminalGroupId;
    @Nullable
    @DefaultNull
    private Guid orderId;

	// Kept beside the discounts list but never synchronised with it. A value written here does not
	// appear in getDiscounts(), and list changes do not touch this field.
	@Nullable
	@Deprecated
	@DefaultNull
	private DeliveryDiscountDto discount;
	// Marked @NotNull, yet only the full constructor or setDiscountOrIncreaseSum assigns it. After
	// the no-arg constructor it is null until set.
	@NotNull
    @Deprecated
	private BigDecimal discountOrIncreaseSum;
    // Final, created empty and without a setter. Callers add or remove entries through
    // getDiscounts(), so the reference never changes and is never null.
    @org.hibernate.validator.NotNull
    @NotNull
    private final List<DeliveryDiscountDto> discounts = Lists.newArrayList();
    @NotNull
    private DeliveryStatusDto deliveryStatus;
    @Nullable
    private ConceptionDto conception;
	@NotNull
	private String phoneNumber;
    @Nullable
    @DefaultNull
    private String phoneExtension;
    @Nullable
	@DefaultNull
    private String emailAddress;
    @Nullable
	@DefaultNull
    private String comment;
    // Stored exactly as passed. No code here recomputes it from the item or payment lists, so
    // keeping it in step with them is the caller's job.
    @NotNull
	private BigDecimal orderSum;

    @Deprecated
    @Nullable
    @DefaultNull
    private BigDecimal sumToPay;

    @Nullable
    private DeliveryAddressDto address;
	// Both the constructor and setDeliveryDate route this through DateUtils.copyDateNotNull. The
	// getter returns the stored field itself.
	@NotNull
    private Date deliveryDate;
	// A three-state flag: null means never set, distinct from false.
	@Nullable
    private Boolean isDeliveryDateSelectedManuallyForExternalOrder;
    @Nullable
	private String deliveryNumber;
	@Nullable
    private CustomerDto customer;
	@Nullable
    private String customerName;
	@Nullable
	private List<CustomerDto> customersWithOrganizationDetailsInfo;
    // A primitive, so it defaults to 0. Nothing here increments it; only setRevision changes it.
    private int revision;
    // This is the one @NotNull reference the no-arg constructor fills. getProblem() therefore
    // returns an object even on an otherwise empty instance, unless setProblem replaces it.
    @NotNull
    private DeliveryProblemDto problem;

    @Nullable
    private DeliveryCancelCauseDto deliveryCancelCause;
    @Nullable
    private String deliveryCancelComment;

	@DefaultNull
	@Nullable
	private OrderTypeDto orderType;

    // A primitive defaulting to false. Unlike the nullable Boolean flags, it can never be null.
    @DefaultBool(false)
    private boolean isSelfService;

	@Nullable
	@DefaultNull
	private UserDto courier;
    @Nullable
    @DefaultNull
    private DeliveryExternalCourierServiceDataDto ecsData;
    @DefaultBool(false)
    private boolean isCourierSelectedManually;

	@Nullable
	@DefaultNull
	private UserDto deliveryOperator;

    @Nullable
	@DefaultNull
	@Deprecated
	private Date cookingStartedTime;
    @Nullable
	@DefaultNull
    private Date createdTime;
	@Nullable
	@DefaultNull
    private Date confirmTime;
    @Nullable
	@DefaultNull
    private Date printTime;
    @Nullable
	@DefaultNull
    private Date packedTime;
	@Nullable
	@DefaultNull
    private Date cookingFinishTime;
	@Nullable
	@DefaultNull
    private Date sendTime;
	@Nullable
	@DefaultNull
    private Date billTime;
    @Nullable
	@DefaultNull
    private Date actualTime;
	@Nullable
	@DefaultNull
    private Date closeTime;
	@Nullable
	@DefaultNull
    private Date cancelTime;
    @Nullable
	@DefaultNull
    private Date predictedCookingCompleteTime;
    @Nullable
	@DefaultNull
    private Date predictedDeliveryTime;


	@Nullable
	@DefaultNull
	private Long deliveryDurationInMinutes;
    // Deprecated but still read and written through isOrderDeleted and setOrderDeleted. As a
    // primitive, it starts false.
    @Deprecated
    private boolean isOrderDeleted;

    @Nullable
	@DefaultNull
    protected String sourceKey;

	@Nullable
	@DefaultNull
	private MarketingSourceDto marketingSource;

    // Defaults to 0, and setPersonsCount accepts any int, including zero or negatives, without a
    // check.
    private int personsCount;
    private boolean splitBetweenPersons;

    @Nullable
	@DefaultNull
    private OrderLocationDto location;

	@Nullable
	@DefaultNull
    private String zone;

	@Nullable
	@DefaultNull
    private Integer indexInCourierRoute;

    @DefaultBool(false)
    private boolean isCustomerAuthorizedInIikoBiz;

    // Carries no nullability annotation, but nothing initialises it, so getOpinionComment()
    // returns null until setOpinionComment runs.
    private String opinionComment;

    @Nullable
    @DefaultNull
    private Double avgMark;
    @Nullable
	@DefaultNull
    private Double avgCourierMark;
    @Nullable
	@DefaultNull
    private Double avgOperatorMark;
    @Nullable
	@DefaultNull
    private Double avgFoodMark;

    // getProducts walks this list. Every element must return a non-null getProduct(), or that
    // method throws a NullPointerException.
    @org.hibernate.validator.NotNull
    @NotNull
    private final List<DeliveryOrderItemDto> deliveryOrderItems = Lists.newArrayList();
    @org.hibernate.validator.NotNull
    @NotNull
    private final List<DeliveryPaymentItemDto> paymentItems = Lists.newArrayList();
    @org.hibernate.validator.NotNull
    @NotNull
    private final List<DeliveryOrderGuestDto> deliveryGuestItems = Lists.newArrayList();
    @org.hibernate.validator.NotNull
    @NotNull
    private final List<DeliveryOrderComboDto> deliveryComboItems = Lists.newArrayList();
    @org.hibernate.validator.NotNull
    @NotNull
    private final List<SurveyItemResponseDto> opinionMarks = Lists.newArrayList();

    // Backed by an ArrayList, so the same Guid can be added twice. Nothing here removes
    // duplicates.
    @org.hibernate.validator.NotNull
    @NotNull
    private final List<Guid> appliedManualConditions = Lists.newArrayList();

    @Nullable
    @DefaultNull
    private String lastVerifiedDeliveryRestrictionsHash;
    @Nullable
    @DefaultNull
    private Long lastDefaultTerminalDeliveryDurationInMinutes;

    // A null value here means never set. Code that unboxes isAsap() into a boolean throws a
    // NullPointerException in that state.
    @Nullable
    @DefaultNull
    private Boolean isAsap;

	@Nullable
	@DefaultNull
    private String iikoCard5Coupon;

	@Nullable
	@DefaultNull
    private Guid referrerId; //идентификатор клиента, который является источником поступления заказа

	@Nullable
	@DefaultNull
	private String customApiData; /*!< Пользовательская информация */

	// Fills only problem and the final lists. deliveryId, deliveryStatus, phoneNumber, orderSum,
	// discountOrIncreaseSum and deliveryDate stay null despite their @NotNull marks, so equals and
	// hashCode throw until setDeliveryId runs.
	public DeliveryOrderDto() {
        problem = new DeliveryProblemDto();
	}

    // Runs this() first so problem exists before the assignments below. deliveryDate and
    // createdTime go through DateUtils.copyDateNotNull, and every other reference is stored as
    // given. Fields outside the parameter list keep their defaults; for example, sourceId stays
    // null, revision 0 and isSelfService false.
    public DeliveryOrderDto(@NotNull Guid deliveryId, @NotNull OrderTypeDto orderType, @NotNull DeliveryStatusDto deliveryStatus, @NotNull String phoneNumber, @NotNull BigDecimal orderSum, @NotNull BigDecimal discountOrIncreaseSum, @NotNull DeliveryAddressDto address, @NotNull Date deliveryDate, @NotNull Date createdTime, @Nullable String deliveryNumber, @NotNull CustomerDto customer, @Nullable String iikoCard5Coupon, @Nullable String customApiData) {
        this();
        this.deliveryId = deliveryId;
        this.orderType = orderType;
        this.deliveryStatus = deliveryStatus;
        this.phoneNumber = phoneNumber;
        this.orderSum = orderSum;
        this.discountOrIncreaseSum = discountOrIncreaseSum;
        this.address = address;
        this.deliveryDate = DateUtils.copyDateNotNull(deliveryDate);
        this.createdTime = DateUtils.copyDateNotNull(createdTime);
        this.deliveryNumber = deliveryNumber;
        this.customer = customer;
        this.iikoCard5Coupon = iikoCard5Coupon;
        this.customApiData = customApiData;
    }

    @Override
    public boolean equals(Object o) {
        // Same reference short-circuits to true before any field is read.
        if (this == o) return true;
        // Compares exact runtime classes rather than using instanceof. A subclass instance is
        // therefore never equal to a plain DeliveryOrderDto with the same deliveryId, which keeps
        // equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        DeliveryOrderDto that = (DeliveryOrderDto) o;

        // Only the id is compared. Two instances with the same deliveryId but different status,
        // sums or items count as equal. If this.deliveryId is null, this line throws a
        // NullPointerException.
        return deliveryId.equals(that.deliveryId);
    }

    @Override
    public int hashCode() {
        // Must stay consistent with equals, so it also hashes deliveryId alone. It throws when
        // deliveryId is null.
        return deliveryId.hashCode();
    }

	@Nullable
    public DeliveryCancelCauseDto getDeliveryCancelCause() {
        return deliveryCancelCause;
    }

    public void setDeliveryCancelCause(@Nullable DeliveryCancelCauseDto deliveryCancelCause) {
        this.deliveryCancelCause = deliveryCancelCause;
    }

	@Nullable
	public String getDeliveryCancelComment() {
        return deliveryCancelComment;
    }

    public void setDeliveryCancelComment(@Nullable String deliveryCancelComment) {
        this.deliveryCancelComment = deliveryCancelComment;
    }

	@Nullable
    public ConceptionDto getConception() {
        return conception;
    }

    public void setConception(@Nullable ConceptionDto conception) {
        this.conception = conception;
    }

    public int getRevision() {
        return revision;
    }

    // Stores the value as given, with no comparison against the current revision.
    public void setRevision(int revision) {
        this.revision = revision;
    }

    @NotNull
    public Guid getDeliveryId() {
        return deliveryId;
    }

    public void setDeliveryId(@NotNull Guid deliveryId) {
        this.deliveryId = deliveryId;
    }

    @Nullable
    public Guid getSourceId() {
        return sourceId;
    }

    public void setSourceId(@Nullable Guid sourceId) {
        this.sourceId = sourceId;
    }

    @Nullable
    public Guid getMovedToDeliveryId() {
        return movedToDeliveryId;
    }

    public void setMovedToDeliveryId(@Nullable Guid movedToDeliveryId) {
        this.movedToDeliveryId = movedToDeliveryId;
    }

    @Nullable
    public Guid getMovedFromDeliveryId() {
        return movedFromDeliveryId;
    }

    public void setMovedFromDeliveryId(@Nullable Guid movedFromDeliveryId) {
        this.movedFromDeliveryId = movedFromDeliveryId;
    }

    // Returns a boxed Boolean that may be null. Callers should test against Boolean.TRUE rather
    // than auto-unbox.
    @Nullable
    public Boolean isAsap() {
        return isAsap;
    }

    public void setAsap(@Nullable Boolean asap) {
        isAsap = asap;
    }

    @Nullable
    public Guid getMovedToTerminalGroupId() {
        return movedToTerminalGroupId;
    }

    public void setMovedToTerminalGroupId(@Nullable Guid movedToTerminalGroupId) {
        this.movedToTerminalGroupId = movedToTerminalGroupId;
    }

    @Nullable
    public Guid getMovedFromTerminalGroupId() {
        return movedFromTerminalGroupId;
    }

    public void setMovedFromTerminalGroupId(@Nullable Guid movedFromTerminalGroupId) {
        this.movedFromTerminalGroupId = movedFromTerminalGroupId;
    }

    @Nullable
    public Guid getOrderId() {
        return orderId;
    }

    public void setOrderId(@Nullable Guid orderId) {
        this.orderId = orderId;
    }

	@NotNull
	public DeliveryStatusDto getDeliveryStatus() {
		return deliveryStatus;
	}

	public void setDeliveryStatus(@NotNull DeliveryStatusDto deliveryStatus) {
		this.deliveryStatus = deliveryStatus;
	}

	@NotNull
	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(@NotNull String phoneNumber) {
        this.phoneNumber = phoneNumber;
	}

    @Nullable
    public String getPhoneExtension() {
        return phoneExtension;
    }

    public void setPhoneExtension(@Nullable String phoneExtension) {
        this.phoneExtension = phoneExtension;
    }

	@Nullable
    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(@Nullable String emailAddress) {
        this.emailAddress = emailAddress;
    }

	@Nullable
	public String getComment() {
		return comment;
	}

	public void setComment(@Nullable String comment) {
		this.comment = comment;
	}

	@NotNull
	public BigDecimal getOrderSum() {
		return orderSum;
	}

	public void setOrderSum(@NotNull BigDecimal orderSum) {
        this.orderSum = orderSum;
	}

	@NotNull
	public BigDecimal getDiscountOrIncreaseSum() {
		return discountOrIncreaseSum;
	}

	public void setDiscountOrIncreaseSum(@NotNull BigDecimal discountOrIncreaseSum) {
        this.discountOrIncreaseSum = discountOrIncreaseSum;
	}

    @Nullable
    public DeliveryAddressDto getAddress() {
        return address;
    }

    public void setAddress(@Nullable DeliveryAddressDto address) {
        this.address = address;
    }

    @NotNull
    public Date getDeliveryDate() {
        return deliveryDate;
    }

    // Unlike the other timestamp setters, which call DateUtils.copyDate, this one calls
    // copyDateNotNull, matching the @NotNull contract on deliveryDate.
    public void setDeliveryDate(@NotNull Date deliveryDate) {
        this.deliveryDate = DateUtils.copyDateNotNull(deliveryDate);
    }

    // May return null when never set. Unboxing that into a boolean condition throws a
    // NullPointerException.
    @Nullable
    public Boolean isDeliveryDateSelectedManuallyForExternalOrder() {
        return isDeliveryDateSelectedManuallyForExternalOrder;
    }

    public void setDeliveryDateSelectedManuallyForExternalOrder(@Nullable Boolean deliveryDateSelectedManuallyForExternalOrder) {
        isDeliveryDateSelectedManuallyForExternalOrder = deliveryDateSelectedManuallyForExternalOrder;
    }

	@Nullable
	public String getDeliveryNumber() {
        return deliveryNumber;
	}

    public void setDeliveryNumber(@Nullable String deliveryNumber) {
        this.deliveryNumber = deliveryNumber;
    }

	@Nullable
	public CustomerDto getCustomer() {
		return customer;
	}

	public void setCustomer(@Nullable CustomerDto customer) {
		this.customer = customer;
	}

	@Nullable
	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(@Nullable String customerName) {
		this.customerName = customerName;
	}

	@Nullable
	public List<CustomerDto> getCustomersWithOrganizationDetailsInfo() {
		return customersWithOrganizationDetailsInfo;
	}

	// Stores the caller's list reference itself. Later changes the caller makes to that list are
	// visible through the getter.
	public void setCustomersWithOrganizationDetailsInfo(@Nullable List<CustomerDto> customersWithOrganizationDetailsInfo) {
		this.customersWithOrganizationDetailsInfo = customersWithOrganizationDetailsInfo;
	}

	// Returns the live backing list, not a snapshot. Adding or removing through it changes this
	// order and what getProducts sees.
	@NotNull
	public List<DeliveryOrderItemDto> getDeliveryOrderItems() {
		return deliveryOrderItems;
	}

	@NotNull
	public List<DeliveryPaymentItemDto> getPaymentItems() {
		return paymentItems;
	}

	@NotNull
	public List<DeliveryOrderGuestDto> getDeliveryGuestItems() {
		return deliveryGuestItems;
	}

	@NotNull
	public DeliveryProblemDto getProblem() {
		return problem;
	}

	public void setProblem(@NotNull DeliveryProblemDto problem) {
		this.problem = problem;
	}

	@Nullable
	public OrderTypeDto getOrderType() {
		return orderType;
	}

	public void setOrderType(@Nullable OrderTypeDto orderType) {
		this.orderType = orderType;
	}

    public boolean isSelfService() {
        return isSelfService;
    }

    public void setSelfService(boolean selfService) {
        isSelfService = selfService;
    }

	@Nullable
	public UserDto getCourier() {
		return courier;
	}

	public void setCourier(@Nullable UserDto courier) {
		this.courier = courier;
	}

	public boolean isCourierSelectedManually() {
		return isCourierSelectedManually;
	}

	public void setCourierSelectedManually(boolean courierSelectedManually) {
		isCourierSelectedManually = courierSelectedManually;
	}

	@Nullable
	public Date getSendTime() {
		return sendTime;
	}

	// Like the other nullable timestamp setters, this passes the value through DateUtils.copyDate,
	// and the getter returns the stored field itself.
	public void setSendTime(@Nullable Date sendTime) {
        this.sendTime = DateUtils.copyDate(sendTime);
	}

	@Nullable
	public Date getConfirmTime() {
		return confirmTime;
	}

	public void setConfirmTime(@Nullable Date confirmTime) {
        this.confirmTime = DateUtils.copyDate(confirmTime);
	}

	@Nullable
	public Date getPrintTime() {
		return printTime;
	}

	public void setPrintTime(@Nullable Date printTime) {
        this.printTime = DateUtils.copyDate(printTime);
	}

    @Nullable
    public Date getPackedTime() {
        return packedTime;
    }

    public void setPackedTime(@Nullable Date packedTime) {
        this.packedTime = DateUtils.copyDate(packedTime);
    }

    @Nullable
	public Date getCreatedTime() {
		return createdTime;
	}

	// Accepts null here, whereas the full constructor goes through copyDateNotNull. createdTime is
	// therefore non-null after that constructor but can be cleared later.
	public void setCreatedTime(@Nullable Date createdTime) {
        this.createdTime = DateUtils.copyDate(createdTime);
	}

	@Nullable
	public Date getBillTime() {
		return billTime;
	}

	public void setBillTime(@Nullable Date billTime) {
        this.billTime = DateUtils.copyDate(billTime);
	}

    @Nullable
    public Date getActualTime() {
        return actualTime;
    }

    public void setActualTime(@Nullable Date actualTime) {
        this.actualTime = DateUtils.copyDate(actualTime);
    }

    @Nullable
	public Date getCloseTime() {
		return closeTime;
	}

	public void setCloseTime(@Nullable Date closeTime) {
        this.closeTime = DateUtils.copyDate(closeTime);
	}

	@Nullable
	public Date getCancelTime() {
		return cancelTime;
	}

	public void setCancelTime(@Nullable Date cancelTime) {
        this.cancelTime = DateUtils.copyDate(cancelTime);
	}

	// Returns the single deprecated discount, which is independent of getDiscounts(). An order may
	// hold a value here and an empty list, or the reverse.
	@Nullable
	public DeliveryDiscountDto getDiscount() {
		return discount;
	}

	public void setDiscount(@Nullable DeliveryDiscountDto discount) {
		this.discount = discount;
	}

    // The returned list is the field itself. Mutating it is the only way to change the discounts.
    @NotNull
    public List<DeliveryDiscountDto> getDiscounts() {
        return discounts;
    }

	@Nullable
	public String getSourceKey() {
		return sourceKey;
	}

	public void setSourceKey(@Nullable String sourceKey) {
		this.sourceKey = sourceKey;
	}

    @Nullable
    public UserDto getDeliveryOperator() {
        return deliveryOperator;
    }

    public void setDeliveryOperator(@Nullable UserDto deliveryOperator) {
        this.deliveryOperator = deliveryOperator;
    }

	@Nullable
	public MarketingSourceDto getMarketingSource() {
		return marketingSource;
	}

	public void setMarketingSource(@Nullable MarketingSourceDto marketingSource) {
		this.marketingSource = marketingSource;
	}

    // A plain int with no link to deliveryGuestItems. The two can disagree, for example a count of
    // 3 with two guest entries.
    public int getPersonsCount() {
        return personsCount;
    }

    public void setPersonsCount(int personsCount) {
        this.personsCount = personsCount;
    }

    public boolean isSplitBetweenPersons() {
        return splitBetweenPersons;
    }

    public void setSplitBetweenPersons(boolean splitBetweenPersons) {
        this.splitBetweenPersons = splitBetweenPersons;
    }

    @Nullable
    public OrderLocationDto getLocation() {
        return location;
    }

    public void setLocation(@Nullable OrderLocationDto location) {
        this.location = location;
    }

    @Nullable
    public String getZone() {
        return zone;
    }

    public void setZone(@Nullable String zone) {
        this.zone = zone;
    }

    @Nullable
    public Integer getIndexInCourierRoute() {
        return indexInCourierRoute;
    }

    public void setIndexInCourierRoute(@Nullable Integer indexInCourierRoute) {
        this.indexInCourierRoute = indexInCourierRoute;
    }

    public boolean isCustomerAuthorizedInIikoBiz() {
        return isCustomerAuthorizedInIikoBiz;
    }

    public void setCustomerAuthorizedInIikoBiz(boolean isCustomerAuthorizedInIikoBiz) {
        this.isCustomerAuthorizedInIikoBiz = isCustomerAuthorizedInIikoBiz;
    }

	@Nullable
	public Long getDeliveryDurationInMinutes() {
		return deliveryDurationInMinutes;
	}

	public void setDeliveryDurationInMinutes(@Nullable Long deliveryDurationInMinutes) {
		this.deliveryDurationInMinutes = deliveryDurationInMinutes;
	}

    // Reads the deprecated flag. It returns false on a fresh instance because the field is a
    // primitive.
    public boolean isOrderDeleted() {
        return isOrderDeleted;
    }

    public void setOrderDeleted(boolean orderDeleted) {
        isOrderDeleted = orderDeleted;
    }

	@Nullable
	public Date getPredictedDeliveryTime() {
		return predictedDeliveryTime;
	}

	public void setPredictedDeliveryTime(@Nullable Date predictedDeliveryTime) {
		this.predictedDeliveryTime = DateUtils.copyDate(predictedDeliveryTime);
	}

	@Nullable
    public Date getPredictedCookingCompleteTime() {
        return predictedCookingCompleteTime;
    }

	public void setPredictedCookingCompleteTime(@Nullable Date predictedCookingCompleteTime) {
        this.predictedCookingCompleteTime = DateUtils.copyDate(predictedCookingCompleteTime);
	}

	@Nullable
	public Double getAvgMark() {
		return avgMark;
	}

	public void setAvgMark(@Nullable Double avgMark) {
		this.avgMark = avgMark;
	}

    @Nullable
    public Double getAvgCourierMark() {
        return avgCourierMark;
    }

    public void setAvgCourierMark(@Nullable Double avgCourierMark) {
        this.avgCourierMark = avgCourierMark;
    }

    @Nullable
    public Double getAvgOperatorMark() {
        return avgOperatorMark;
    }

    public void setAvgOperatorMark(@Nullable Double avgOperatorMark) {
        this.avgOperatorMark = avgOperatorMark;
    }

    @Nullable
    public Double getAvgFoodMark() {
        return avgFoodMark;
    }

    public void setAvgFoodMark(@Nullable Double avgFoodMark) {
        this.avgFoodMark = avgFoodMark;
    }

	// True for any status other than UNCONFIRMED, NEW and CANCELLED. For example, UNCONFIRMED
	// gives false, while any status outside those three gives true. If deliveryStatus is still
	// null, all three inequalities hold, so this also returns true.
	public boolean mayBeBilled() {
		return deliveryStatus != DeliveryStatusDto.UNCONFIRMED && deliveryStatus != DeliveryStatusDto.NEW && deliveryStatus != DeliveryStatusDto.CANCELLED;
	}

    // Looks each order item's product up by id and collects the entities found into a set. It
    // reads deliveryOrderItems at call time, so changes to that list affect the next call.
    public Set<Product> getProducts() {
		// Fetched on every call, not cached. The locator must already have an EntityManager
		// registered before this method runs.
		EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
		Set<Product> products = Sets.newHashSet();
		for (DeliveryOrderItemDto item : getDeliveryOrderItems()) {
			// item.getProduct() is dereferenced without a check, so every item needs a product.
			// The lookup may yield null for an id it cannot resolve, and such items are skipped
			// below.
			Product product = entityManager.get(Product.class, item.getProduct().getProductId());
			// Null results are dropped. The contains check and the set itself keep one entry per
			// product as judged by Product's equals and hashCode, so two items sharing a product
			// add it once.
			if (product != null && !products.contains(product)) {
				products.add(product);
			}
		}
		// Returns a new HashSet with no defined order each time. It is empty when there are no
		// items or none resolve.
		return products;
	}

    @NotNull
    public List<SurveyItemResponseDto> getOpinionMarks() {
        return opinionMarks;
    }

    // Has no @Nullable mark, though it returns null until setOpinionComment is called.
    public String getOpinionComment() {
        return opinionComment;
    }

    public void setOpinionComment(@Nullable String opinionComment) {
        this.opinionComment = opinionComment;
    }

	@Nullable
	public String getLastVerifiedDeliveryRestrictionsHash() {
        return lastVerifiedDeliveryRestrictionsHash;
    }

    public void setLastVerifiedDeliveryRestrictionsHash(@Nullable String lastVerifiedDeliveryRestrictionsHash) {
        this.lastVerifiedDeliveryRestrictionsHash = lastVerifiedDeliveryRestrictionsHash;
    }

    // Pairs with the getter below. Both read and write the same field with no validation of the
    // minute count.
    public void setLastDefaultTerminalDeliveryDurationInMinutes(@Nullable Long lastDefaultTerminalDeliveryDurationInMinutes) {
        this.lastDefaultTerminalDeliveryDurationInMinutes = lastDefaultTerminalDeliveryDurationInMinutes;
    }

    @Nullable
    public Long getLastDefaultTerminalDeliveryDurationInMinutes() {
        return lastDefaultTerminalDeliveryDurationInMinutes;
    }

    @Nullable
    public Date getCookingFinishTime() {
        return cookingFinishTime;
    }

    // Goes through DateUtils.copyDate like the other nullable timestamps.
    public void setCookingFinishTime(@Nullable Date cookingFinishTime) {
        this.cookingFinishTime = DateUtils.copyDate(cookingFinishTime);
    }

    @NotNull
    public List<DeliveryOrderComboDto> getDeliveryComboItems() {
        return deliveryComboItems;
    }

    // Returns the live list of Guids. Callers change the applied conditions by mutating it
    // directly.
    @NotNull
    public List<Guid> getAppliedManualConditions() {
        return appliedManualConditions;
    }

    @Nullable
    public String getIikoCard5Coupon() {
		return iikoCard5Coupon;
	}

    @Nullable
    public Guid getReferrerId() {
        return referrerId;
    }

    // Stored as given. The full constructor also sets this field, so later calls here overwrite
    // that value.
    public void setIikoCard5Coupon(@Nullable String iikoCard5Coupon) {
		this.iikoCard5Coupon = iikoCard5Coupon;
    }

    public void setReferrerId(@Nullable Guid referrerId) {
        this.referrerId = referrerId;
    }

    @Nullable
    public String getCustomApiData() {
        return customApiData;
    }

    // Stored verbatim as a string, with no parsing or size check in this class.
    public void setCustomApiData(@Nullable String customApiData) {
        this.customApiData = customApiData;
    }


    //ECS capabilities as an entry into external courier service (ECS)
    @Nullable
    public DeliveryExternalCourierServiceDataDto getEcsData() {
        return ecsData;
    }

    // This is the only writer of ecsData, the field getEcsData returns. The setter's name does not
    // mirror the getter's, so search for this method rather than a setEcsData when tracing where
    // the data is filled.
    public void setExternalCourierService(@Nullable DeliveryExternalCourierServiceDataDto externalCourierServiceHolder) {
        this.ecsData = externalCourierServiceHolder;
    }

}
