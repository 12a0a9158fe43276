/*
 * Builds a per-employee report over a date range. The constructor trims the period to whole days,
 * registers the report columns, and then build() fills the rows from the PersonalReportRow list
 * that PersonalReportBuilder returns. The first and last builder rows become opening and closing
 * boundary rows, each with a name and a total sum. Every row between them is one business day, and
 * it expands into one leaf row per attendance carrying role, schedule, attendance and money cells.
 * Minutes, counts and money are added up during the day loop and written to a grand-total row just
 * before the closing boundary.
 */
package resto.back.employees.reports;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.persistence.Transient;

import org.apache.commons.lang3.time.FastDateFormat;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;

import resto.RestoException;
import resto.back.employees.EmployeeIntervalEntry;
import resto.back.employees.EmployeeTransactionsAggregatedInfo;
import resto.back.employees.ScheduleType;
import resto.back.reports.BusinessDateSettings;
import resto.back.reports.Divider;
import resto.back.reports.ReportRow;
import resto.back.reports.ReportRowType;
import resto.back.reports.RestoReport;
import resto.back.reports.TextAligment;
import resto.chain.corporation.CorporationService;
import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoServiceLocator;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.front.Role;
import resto.front.User;
import resto.localization.LocalizationUtil;
import resto.localization.RestoMessageSourceAccessor;
import resto.localization.generated.RestoReportResources;
import resto.utils.ColumnType;
import resto.utils.DateInfo;
import resto.utils.DateInterval;
import resto.utils.DecimalUtils;
import resto.utils.Exceptions;

/**
 * Column handles are kept as fields, so the fill methods and the public getters all refer to the
 * same columns.
 */
@DataClass
public class PersonalReport extends RestoReport {

    private User user;
	/**
	 * Период, за который сформирован отчёт.
	 */
    private DateInterval dateInterval;
    /**
     * Подразделения для фильтрации
     */
    @DefaultNull
    private Set<DepartmentEntity> departments;
    private BusinessDateSettings bizDateSettings;

    /**
     * Marked transient, so it is not stored. The protected no-argument constructor leaves it null,
     * and both schedule and attendance formatting depend on it.
     */
    @Transient
    private AttendanceTimeFormatter attendanceFormatter;
    
	/**
	 * Label column: it holds the formatted date on day rows, the builder row's name on boundary
	 * rows, and the grand-total caption.
	 */
	private EmployeeReportColumn columnRowName;
	/**
	 * Hidden column with no title. It keeps the raw business date of every leaf row and the report
	 * start date on the total row.
	 */
	private EmployeeReportColumn columnBizDate;
	private EmployeeReportColumn columnAttendance;
	/**
	 * Hidden column holding the attendance entry id of each leaf row.
	 */
	private EmployeeReportColumn columnAttendanceId;
	private EmployeeReportColumn columnScheduleItemName;
	private EmployeeReportColumn columnRoleName;
	/**
	 * Hidden column holding the role id next to the visible role name.
	 */
	private EmployeeReportColumn columnRoleId;
	private EmployeeReportColumn columnDepartment;

	private EmployeeReportColumn columnTimeCounted;
	private EmployeeReportColumn columnSumCounted;
	private EmployeeReportColumn columnIncentivePayments;
	private EmployeeReportColumn columnDishReceiptsSum;
	private EmployeeReportColumn columnOrderReceiptsSum;
	
	private EmployeeReportColumn columnLateComingTime;
	private EmployeeReportColumn columnEarlyLeavingTime;
	private EmployeeReportColumn columnAdditions;
	private EmployeeReportColumn columnDeductions;
	private EmployeeReportColumn columnCash;
	private EmployeeReportColumn columnMoneyTotal;
	
	/**
	 * Used for loading stored instances: it registers no columns, builds no rows and sets no
	 * formatter.
	 */
	protected PersonalReport() { 
	}

	/**
	 * 
	 * @param dateInterval период, за который формируется отчет
	 * @param bizDateSettings - настройки бизнес даты
	 */
	public PersonalReport(User user, @Nullable Set<DepartmentEntity> departments, DateInterval dateInterval,
                          BusinessDateSettings bizDateSettings) {
		super(new Date(), PersonalReport.class.getSimpleName());
		this.user = user;
		this.departments = departments;
		// Joda LocalDate cuts both ends to midnight of their day, so a period from 14:30 on the
		// first day to 09:00 on the last keeps only the two calendar dates. The total row later
		// shows this trimmed start date.
		this.dateInterval = new DateInterval(new LocalDate(dateInterval.getDateFrom()).toDate(), new LocalDate(dateInterval.getDateTo()).toDate()); //вычистим время
		this.bizDateSettings = bizDateSettings;
		this.attendanceFormatter = new AttendanceTimeFormatter(bizDateSettings);
		// Columns are registered before build() runs, because every fill method writes into these
		// fields. A null title makes a column hidden (see the four-argument addCol).
		columnRowName = addCol(LocalizationUtil.getMessage(RestoReportResources.PersonalReport_date), ColumnType.STRING, null, EmployeeReportColumnGroup.NONE, "date");
        columnBizDate = addCol(null, ColumnType.OBJECT, null, EmployeeReportColumnGroup.NONE, "date");//техническая колонка, где хранится бизнес-дата
        columnScheduleItemName = addCol(LocalizationUtil.getMessage(RestoReportResources.PersonalReport_sessionName), ColumnType.STRING, TextAligment.CENTER, EmployeeReportColumnGroup.SCHEDULE, "sessionName");
        columnAttendance = addCol(LocalizationUtil.getMessage(RestoReportResources.PersonalReport_interval), ColumnType.STRING, TextAligment.CENTER, EmployeeReportColumnGroup.ATTENDANCE,"interval" );
        columnAttendanceId = addCol(null, ColumnType.STRING, null, EmployeeReportColumnGroup.ATTENDANCE);//техническая
		columnDepartment = addCol(LocalizationUtil.getMessage(RestoReportResources.PersonalReport_department), ColumnType.STRING, TextAligment.CENTER, EmployeeReportColumnGroup.NONE, "department");
        columnRoleName = addCol(LocalizationUtil.getMessage(RestoReportResources.PersonalReport_role), ColumnType.STRING, TextAligment.LEFT, EmployeeReportColumnGroup.ROLE, "role");
        columnRoleId = addCol(null, ColumnType.ID, null, EmployeeReportColumnGroup.ROLE);//техническая
        columnTimeCounted = addCol(LocalizationUtil.getMessage(RestoReportResources.PersonalReport_timeCounted), ColumnType.STRING, TextAligment.CENTER, EmployeeReportColumnGroup.TRANSACTIONS, "timeCounted");
		// The currency short name is passed as a message argument into the title of every money
		// column.
		String currencyName = CorporationService.getCurrencyShortName();
		columnSumCounted = addCol(LocalizationUtil.getMessage(RestoReportResources.PersonalReport_sumCounted, currencyName), ColumnType.MONEY, null, EmployeeReportColumnGroup.TRANSACTIONS, "sumCounted");
		columnDishReceiptsSum = addCol(LocalizationUtil.getMessage(RestoReportResources.PersonalReport_sumDishReceipts, currencyName), ColumnType.MONEY, null, EmployeeReportColumnGroup.SALES, "sumReceipts");
		columnOrderReceiptsSum = addCol(LocalizationUtil.getMessage(RestoReportResources.PersonalReport_sumOrderReceipts, currencyName), ColumnType.MONEY, null, EmployeeReportColumnGroup.SALES, "sumOrderReceipts");
		columnIncentivePayments = addCol(LocalizationUtil.getMessage(RestoReportResources.PersonalReport_bonuses, currencyName), ColumnType.MONEY, null, EmployeeReportColumnGroup.TRANSACTIONS, "incentivePayment");
		columnLateComingTime = addCol(LocalizationUtil.getMessage(RestoReportResources.PersonalReport_lateComingTime), ColumnType.STRING, TextAligment.CENTER, EmployeeReportColumnGroup.ATTENDANCE, "lateComingTime");
		columnEarlyLeavingTime = addCol(LocalizationUtil.getMessage(RestoReportResources.PersonalReport_earlyLeavingTime), ColumnType.STRING, TextAligment.CENTER, EmployeeReportColumnGroup.ATTENDANCE, "earlyLeavingTime");
		columnAdditions = addCol(LocalizationUtil.getMessage(RestoReportResources.PersonalReport_userAdditions, currencyName), ColumnType.MONEY, null, EmployeeReportColumnGroup.ADDITIONS, "userAdditions");
		columnDeductions = addCol(LocalizationUtil.getMessage(RestoReportResources.PersonalReport_userDeductions, currencyName), ColumnType.MONEY, null, EmployeeReportColumnGroup.DEDUCTIONS, "userDeductions");
		// The cash column is the only visible column created without a code.
		columnCash = addCol(LocalizationUtil.getMessage(RestoReportResources.PersonalReport_deductions, currencyName), ColumnType.MONEY, null, EmployeeReportColumnGroup.DEDUCTIONS);
		columnMoneyTotal = addCol(LocalizationUtil.getMessage(RestoReportResources.PersonalReport_dayTotal, currencyName), ColumnType.MONEY, null, EmployeeReportColumnGroup.TRANSACTIONS, "dayTotal");
		// Rows are filled last, once every column field has been assigned.
		build();
	}

	/**
	 * Adds the column through the overload below, then tags it with the given code.
	 */
	private EmployeeReportColumn addCol(@Nullable String name, ColumnType type, @Nullable TextAligment aligment, EmployeeReportColumnGroup columnGroup, String code) {
		EmployeeReportColumn column = addCol(name, type, aligment, columnGroup);
		column.setCode(code);
		return column;
	}

	/**
	 * Creates the column in its group, hides it when it has no title, applies the alignment (which
	 * may be null) and returns the result of addColumn.
	 */
	private EmployeeReportColumn addCol(@Nullable String name, ColumnType type, @Nullable TextAligment aligment, EmployeeReportColumnGroup columnGroup) {
		EmployeeReportColumn column = new EmployeeReportColumn(name, type, columnGroup);
		if (name == null) { // колонки без названия не отображаются
			column.setDisplayable(false);
		}
		column.setAligment(aligment);
		return addColumn(column);
	}

	public User getUser() {
		return user;
	}

	/**
	 * Writes the role name and the role id, or null into both cells when the attendance has no
	 * role.
	 */
	private void setRowRole(@NotNull ReportRow reportRow, @Nullable Role role) {
		assert reportRow != null;
		set(reportRow, columnRoleName, role == null ? null : role.getName());
		set(reportRow, columnRoleId, role == null ? null : role.getId());
	}

	private void build() {
		final PersonalReportBuilder personalReportBuilder =
				new PersonalReportBuilder(user, departments, dateInterval);
		// The list must hold at least one row. Index 0 is the opening boundary, the last index is
		// the closing boundary, and only the rows strictly between them are treated as days.
		List<PersonalReportRow> rows = personalReportBuilder.buildRows();

		drawBoundaryRow(rows.get(0));

		ReportRow reportRow = null;

		// Running totals for the grand-total row: counted minutes, the number of attendances that
		// had a schedule item or an attendance interval, and the summed money of each day.
		long totalCountedMinutes = 0;
		int totalSchedule = 0;
		int totalAttendance = 0;
		EmployeeTransactionsAggregatedInfo sumTotal = new EmployeeTransactionsAggregatedInfo();

		// формируем строки в периоде
		for (int i = 1; i < rows.size() - 1; ++i) {
			PersonalReportRow row = rows.get(i);
			// Day rows need a business date, because it drives the date label, the weekday divider
			// and the interval formatting. A missing date aborts the whole build and reports the
			// row index.
			if (row.getBizDate() == null) {
				throw RestoException.format("The biz date must be set at least in the rows except the first and the last ones," +
								" however it wasn't set in row #%d: %s",
						i, row);
			}
			DateInfo dateInfo = new DateInfo(row.getBizDate());
			// This first leaf row of the day carries the date label. Extra attendance rows added
			// below get only the business date.
			reportRow = addRow(new ReportRow(0, 0, ReportRowType.LEAF));
			set(reportRow, columnBizDate, row.getBizDate());

			// The date label uses the default locale of the message accessor with the day-month
			// pattern of ColumnType.
			RestoMessageSourceAccessor mc = RestoServiceLocator.get(RestoMessageSourceAccessor.class);
			Locale clientLocale = mc.getDefaultLocale();
			final FastDateFormat dateMonthFormat = FastDateFormat.getInstance(ColumnType.DATE_MONTH_FORMAT.getPattern(),
					clientLocale);
			set(reportRow, columnRowName, dateMonthFormat.format(row.getBizDate()));
			// Joda numbers Monday as 1 and Sunday as 7, so the first row of each Sunday gets a
			// bottom divider.
			if (dateInfo.toLocalDate().getDayOfWeek() == 7) {
				reportRow.setDivider(Divider.BOTTOM);
			}
			// When there is no per-attendance money, the day's aggregated money goes straight onto
			// the day row. The map lookups below then return null, and fillTransactionData leaves
			// these cells unchanged.
			if (row.attendanceMoneyInfos.isEmpty()) {
				//если строка не содержит смен за день, то фигачим сумы сразу на нее
				fillTransactionData(reportRow, row.getMoneyInfo());
			}
			// Only the day's own money feeds the grand total, so the total does not depend on how
			// the day is split among attendances.
			sumTotal.addFrom(row.getMoneyInfo());

			boolean isFirstRow = true;
			//для каждой смены добивим соответствующие строки
			for (AttendanceInfoForPeriod info : row.attendancesInfo) {
				// The first attendance reuses the day row, and each further attendance gets a new
				// leaf row. For example, a day with two attendances yields two leaf rows, and the
				// second has no date label.
				if (isFirstRow) {
					setRowRole(reportRow, info.getRole());
					fillTransactionData(reportRow, row.attendanceMoneyInfos.get(info));
				} else {
					reportRow = addRow(new ReportRow(0, 0, ReportRowType.LEAF));
					set(reportRow, columnBizDate, row.getBizDate());
					setRowRole(reportRow, info.getRole());
					fillTransactionData(reportRow, row.attendanceMoneyInfos.get(info));
				}
				isFirstRow = false;
				fillScheduleItemData(reportRow, info, dateInfo);
				fillAttendanceInfoData(reportRow, info, dateInfo);

				// Example: three attendances with a schedule type and two with an actual interval
				// give totals of 3 and 2, shown in the total row.
				if (info.getScheduleItemType() != null) {
					++totalSchedule;
				}
				if (info.getAttendanceInterval() != null) {
					++totalAttendance;
				}
				totalCountedMinutes += info.getCountedMinutes();
			}
		}
		// Stays null when there are no day rows. Otherwise the last leaf row gets a divider before
		// the total.
		if (reportRow != null) {
			reportRow.setDivider(Divider.BOTTOM);
		}
		// The total row is added after the days and before the closing boundary, and then receives
		// the summed money.
		ReportRow totalRow = fillTotalRow(totalCountedMinutes, totalSchedule, totalAttendance);
		fillTransactionData(totalRow, sumTotal);

		drawBoundaryRow(rows.get(rows.size() - 1));
	}

	/**
	 * Leaves the schedule cell empty when the attendance has no schedule type. Otherwise the text
	 * is the type's local notation, a colon, and the formatted schedule interval. A trailing space
	 * is added when that interval starts at a time other than the type's start on the current
	 * date, or when its length in minutes differs from the type's length.
	 */
	private void fillScheduleItemData(@NotNull ReportRow reportRow,
									  @NotNull AttendanceInfoForPeriod attendanceInfo, @NotNull DateInfo currentDate) {
		assert reportRow != null;
		assert attendanceInfo != null;
		assert currentDate != null;

		ScheduleType type = attendanceInfo.getScheduleItemType();
		if (type != null) {
			StringBuilder scheduleItemName = new StringBuilder();
			scheduleItemName.append(type.getNotationLocal());
			Date typeStartDate = currentDate.toDate(type.getStart());
			DateInterval schedItemInterval = attendanceInfo.getScheduleItemInterval();

			if (schedItemInterval == null) {
				// A schedule type without a schedule interval is rejected with an illegal-argument
				// exception.
				throw Exceptions.illegalArgument();
			}

			long schedItemLengthMins = schedItemInterval.getLengthMinutesForLocalTimes();
			scheduleItemName.append (": ");
			scheduleItemName.append(attendanceFormatter.format( schedItemInterval, currentDate));
			if (!schedItemInterval.getDateFrom().equals(typeStartDate) ||
					schedItemLengthMins != type.getLengthInMinutes()) {
				scheduleItemName.append(" ");
			}
			set(reportRow, columnScheduleItemName, scheduleItemName.toString());
		}
	}

	/**
	 * Fills the attendance interval text, counted time, entry id, early leaving and late coming.
	 * The department is set only when an attendance entry exists.
	 */
	private void fillAttendanceInfoData(ReportRow row, AttendanceInfoForPeriod attendanceInfo, DateInfo currentDate) {
		set(row, columnAttendance, attendanceFormatter.format(attendanceInfo, currentDate));
		set(row, columnTimeCounted, attendanceInfo.getTimeCounted());
		set(row, columnAttendanceId, attendanceInfo.getAttendanceEntryId());
		set(row, columnEarlyLeavingTime, attendanceInfo.getEarlyLeaving());
		set(row, columnLateComingTime, attendanceInfo.getLateComming());
		EmployeeIntervalEntry entryInfo = attendanceInfo.getAttendanceEntry();
		if (entryInfo != null) {
			set(row, columnDepartment, entryInfo.getDepartment().getName());
		}
	}

	/**
	 * Appends a GROUP_TOTAL row. Zero counts leave an empty cell: 0 attendances gives an empty
	 * string and 4 gives "4". Counted minutes are formatted with
	 * AttendanceInfoForPeriod.formatTimeString.
	 */
	private ReportRow fillTotalRow(long totalCountedMinutes, int totalSchedule, int totalAttendance) {
		ReportRow totalRow = new ReportRow(0,0, ReportRowType.GROUP_TOTAL);
		addRow(totalRow);
		set(totalRow, columnRowName, LocalizationUtil.getMessage(RestoReportResources.Report_grand_total));
		set(totalRow, columnBizDate, dateInterval.getDateFrom()); // для тотала оставим дату начала отчета
		set(totalRow, columnTimeCounted, AttendanceInfoForPeriod.formatTimeString(totalCountedMinutes));
		set(totalRow, columnScheduleItemName, totalSchedule == 0 ? "" : Integer.toString(totalSchedule));
		set(totalRow, columnAttendance, totalAttendance == 0 ? "" : Integer.toString(totalAttendance));
		return totalRow;
	}


	/**
	 * Appends a GROUP_ROOT row with a bottom divider, showing the builder row's name and total
	 * sum. Unlike on leaf rows, this total is written as it is, even when zero. A row without
	 * money info aborts the build.
	 */
	private void drawBoundaryRow(@NotNull PersonalReportRow row) {
		assert row != null;
		if (row.getMoneyInfo() == null) {
			throw RestoException.format("The money info is not set for row %s", row);
		}

		ReportRow openingRow = addRow(new ReportRow(0,0, ReportRowType.GROUP_ROOT));
		openingRow.setDivider(Divider.BOTTOM);

		set(openingRow, columnRowName, row.getName());
		set(openingRow, columnMoneyTotal, row.getMoneyInfo().getTotalSum());
	}

	/**
	 * Copies the eight money values into their columns, each turned to null when zero. A null info
	 * leaves the row untouched, so callers can pass map lookups that may find nothing.
	 */
	private void fillTransactionData(ReportRow row, @Nullable EmployeeTransactionsAggregatedInfo moneyInfo) {
		if (moneyInfo != null) {
			set(row, columnSumCounted, getNullIfZero(moneyInfo.getSchedulePayments()));
            set(row, columnIncentivePayments, getNullIfZero(moneyInfo.getIncentiveSum()));
            set(row, columnDishReceiptsSum, getNullIfZero(moneyInfo.getDishReceiptsSum()));
            set(row, columnOrderReceiptsSum, getNullIfZero(moneyInfo.getOrderReceiptsSum()));
			
			set(row, columnAdditions, getNullIfZero(moneyInfo.getTotalAddictionsSum()));
            set(row, columnDeductions, getNullIfZero(moneyInfo.getTotalDeductionSum()));
            set(row, columnCash, getNullIfZero(moneyInfo.getCashSum()));
            set(row, columnMoneyTotal, getNullIfZero(moneyInfo.getTotalSum()));
		}
	}

	/**
	 * Returns null for any sum that DecimalUtils.isNullOrZero accepts, so the cell stays unset
	 * instead of showing a zero amount.
	 */
	@Nullable
	private static BigDecimal getNullIfZero(BigDecimal sum) {

		return DecimalUtils.isNullOrZero(sum) ? null : sum;
	}

	/**
	 * Column handles exposed so callers can read cells of the built report by column.
	 */
	public EmployeeReportColumn getColumnRowName() {
		return columnRowName;
	}

	public EmployeeReportColumn getColumnBizDate() {
		return columnBizDate;
	}

	public EmployeeReportColumn getColumnDeductions() {
		return columnDeductions;
	}

	public EmployeeReportColumn getColumnAdditions() {
		return columnAdditions;
	}

	public EmployeeReportColumn getColumnSumCounted() {
		return columnSumCounted;
	}

	public EmployeeReportColumn getColumnMoneyTotal() {
		return columnMoneyTotal;
	}
}
