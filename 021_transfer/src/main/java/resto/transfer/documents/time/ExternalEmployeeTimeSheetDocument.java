/*
 * Collects employee time data for export and groups it into one document per department and
 * accounting day. getByFilter fills one shared department-to-items map in three passes: schedule
 * items, attendance entries (confirmed and actual sessions), and per-day accounting figures from
 * EmployeeAttendancesInfoBuilder. It then splits each department's items by accounting date,
 * creating a document the first time a department and date pair is seen. exportAttendancesForCom
 * is a separate path that matches attendances to schedules and wraps the resulting virtual
 * attendances as export documents.
 */
package resto.transfer.documents.time;

import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import resto.back.employees.EmployeeAttendanceEntry;
import resto.back.employees.EmployeeScheduleItem;
import resto.back.employees.reports.AttendanceInfoForDay;
import resto.back.employees.reports.EmployeeAttendancesInfoBuilder;
import resto.back.employees.reports.daysNightsAndDinners.AttendanceInfoForCOM;
import resto.back.employees.reports.daysNightsAndDinners.VirtualAttendance;
import resto.chain.corporation.CorporatedHierarchy;
import resto.chain.corporation.Department;
import resto.chain.corporation.DepartmentEntity;
import resto.chain.corporation.JurPerson;
import resto.config.Conception;
import resto.core.RestoServiceLocator;
import resto.customization.EditionManager;
import resto.db.DataClass;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.hibernate.HibernateUtil;
import resto.db.hibernate.PropertyUtil;
import resto.db.hibernate.PropertyValues;
import resto.db.hibernate.TypedCriteria;
import resto.front.User;
import resto.replication.dao.ReplicationDao;
import resto.transfer.documents.DocumentExportFilter;
import resto.transfer.documents.ExternalDocument;
import resto.transfer.documents.ExternalDocumentType;
import resto.utils.DateInfo;
import resto.utils.DateInterval;
import resto.utils.DateUtils;

@DataClass
public class ExternalEmployeeTimeSheetDocument extends ExternalDocument {

    /**
     * Legal-entity and department details are copied by the constructor and stay null when no
     * department or legal entity is found.
     */
    private String jurPersonINN;
    private String jurPersonName;
    private String departmentId;
    private String departmentName;


    protected ExternalEmployeeTimeSheetDocument() { }


    /**
     * Builds one EMPLOYEE_TIME_ACCOUNTING document for a department and date; the given Guid is
     * passed into the header as the document id.
     */
    public ExternalEmployeeTimeSheetDocument(DepartmentEntity departmentEntity, Date date, String number, Conception conception, final Guid rmsDocumentId) {
        super(ExternalDocumentType.EMPLOYEE_TIME_ACCOUNTING, new ExternalDocument.Header(date, number, false, true, rmsDocumentId, conception));
        if (departmentEntity != null) {
            departmentId = departmentEntity.getDepartmentId();
            departmentName = departmentEntity.getName();
            // The legal entity comes from the department's corporate hierarchy; without one the
            // INN and name fields stay null.
            JurPerson jurPerson = CorporatedHierarchy.newInstanceFor(departmentEntity).getJurPerson();
            if (jurPerson != null) {
                jurPersonName = jurPerson.getName();
                jurPersonINN = jurPerson.getInn();
            }
        }
    }

    /**
     * Reads attendances and schedules with the same filter, and AttendanceInfoForCOM matches them
     * to schedules and day/night periods before each virtual attendance is converted.
     */
    public static Collection<VirtualAttendanceExternalDocument> exportAttendancesForCom(DocumentExportFilter filter) {
        Collection<EmployeeAttendanceEntry> attendances = loadAttendancesByFilter(filter);
        Collection<EmployeeScheduleItem> scheduleItems = loadScheduleByFilter(filter);
        return convertCollectionVirtualAttendancesToExternalDocuments(AttendanceInfoForCOM.getAttendancesAssociatedWithSchedulesAndDayNightPeriods(attendances, scheduleItems));
    }

    private static Collection<VirtualAttendanceExternalDocument> convertCollectionVirtualAttendancesToExternalDocuments(Collection<VirtualAttendance> source) {
        // Guava's transform returns a lazy view, so the conversion function runs on every access
        // rather than once.
        return Collections2.transform(source, VirtualAttendanceExternalDocument.FUNCTION_ARRAY_FROM_VITUAL_ATTENDANCES);
    }
    
    @NotNull
    public static List<ExternalEmployeeTimeSheetDocument> getByFilter(@NotNull DocumentExportFilter filter) {
        // Shared accumulator for the three loaders; department entities are hash keys, so their
        // equals and hashCode decide grouping, and a null department is also a valid key.
        Map<DepartmentEntity, List<ExternalEmployeeTimeSheetItem>> itemsByDepartment =
            Maps.newHashMap();
        // The passes only append, so their order only sets the order of items within each
        // department list.
        loadSchedules(itemsByDepartment, filter);
        loadAttedances(itemsByDepartment, filter);
        loadAccountingTimeSheet(itemsByDepartment, filter);

        List<ExternalEmployeeTimeSheetDocument> result = Lists.newArrayList();

        Map<DepartmentEntity, Map<DateInfo, ExternalEmployeeTimeSheetDocument>> docsByDepartment =
            Maps.newHashMap();
        for (Map.Entry<DepartmentEntity, List<ExternalEmployeeTimeSheetItem>> items :
            itemsByDepartment.entrySet()) {

            // Per-department map from accounting date to its document, so each department and date
            // pair gets exactly one document.
            Map<DateInfo, ExternalEmployeeTimeSheetDocument> docsByDates =
                docsByDepartment.get(items.getKey());
            if (docsByDates == null) {
                docsByDates = Maps.newHashMap();
                docsByDepartment.put(items.getKey(), docsByDates);
            }

            for (ExternalEmployeeTimeSheetItem item : items.getValue()) {
                DateInfo dateInfo = item.getAccountingDate();
                ExternalEmployeeTimeSheetDocument doc = docsByDates.get(dateInfo);
                // The number string comes from department and date and is also passed to
                // Guid.named for the new document's id.
                String docNumberDate = generateDocNumberDate(items.getKey(), dateInfo);
                if (doc == null) {
                    doc = new ExternalEmployeeTimeSheetDocument(items.getKey(), dateInfo.toDate(), docNumberDate, null, Guid.named(docNumberDate));
                    docsByDates.put(dateInfo, doc);
                    // Documents are appended in creation order, which follows HashMap iteration,
                    // so departments come out in no defined order; a department with an empty list
                    // yields no document.
                    result.add(doc);
                }
                doc.items.add(item);
            }
        }

        return result;
    }

    /**
     * Each schedule item found for the filter becomes one schedule item under its own department.
     */
    private static void loadSchedules(@NotNull Map<DepartmentEntity, List<ExternalEmployeeTimeSheetItem>> itemsByDepartment,
        @NotNull DocumentExportFilter filter) {

        List<EmployeeScheduleItem> scheduleItems = loadScheduleByFilter(filter);
        for (EmployeeScheduleItem scheduleItem : scheduleItems)
        {
            getDepartmentItems(itemsByDepartment, scheduleItem.getDepartment())
                .add(ExternalEmployeeTimeSheetItem.toExternalScheduleItem(scheduleItem));
        }
    }

    /**
     * Each attendance entry can yield up to two items: a confirmed one from dateFrom/dateTo and an
     * actual one from the personal session.
     */
    private static void loadAttedances(@NotNull Map<DepartmentEntity, List<ExternalEmployeeTimeSheetItem>> itemsByDepartment, 
        final @NotNull DocumentExportFilter filter) {

        List<EmployeeAttendanceEntry> attendanceEntries = loadAttendancesByFilter(filter);
        for (EmployeeAttendanceEntry entry : attendanceEntries) {
            // The list is created before the checks, so an entry yielding no items still leaves an
            // empty list, which later produces no document.
            List<ExternalEmployeeTimeSheetItem> items =
                getDepartmentItems(itemsByDepartment, entry.getDepartment());

            // Without includeUnprocessed only closed intervals pass: an entry with dateFrom and
            // dateTo set whose personal session started without ending gives only the confirmed
            // item.
            if (entry.getDateFrom() != null
                && (filter.isIncludeUnprocessed() || entry.getDateTo() != null)) {

                items.add(ExternalEmployeeTimeSheetItem.toExternalConfirmedAttedanceItem(entry));
            }
            if (entry.getPersonalSessionStart() != null
                && (filter.isIncludeUnprocessed() || entry.getPersonalSessionEnd() != null)) {

                items.add(ExternalEmployeeTimeSheetItem.toExternalActualAttedanceItem(entry));
            }
        }
    }

    /**
     * Queries entries whose DATE_FROM meets the filter's date criterion and whose department is
     * among the filter's departments, stores included.
     */
    public static List<EmployeeAttendanceEntry> loadAttendancesByFilter(DocumentExportFilter filter) {
        Set<DepartmentEntity> departments = filter.getDepartmentsFilterIncludingStores();
        List<EmployeeAttendanceEntry> attendanceEntries =
            PropertyUtil.split1(departments, (PropertyValues departmentsPart) -> {
                TypedCriteria<EmployeeAttendanceEntry> criteria =
                    TypedCriteria.forClass(EmployeeAttendanceEntry.class)
                        .add(filter.getDateCriterion(EmployeeAttendanceEntry.DATE_FROM))
                        .add(EmployeeAttendanceEntry.DEPARTMENT.isIn(departmentsPart));
                // When unprocessed entries are excluded, entries with at least one end time set
                // are kept; loadAttedances then drops the half whose end is missing.
                if (!filter.isIncludeUnprocessed()) {
                    criteria.add(HibernateUtil.or(
                        EmployeeAttendanceEntry.DATE_TO.isNotNull(),
                        EmployeeAttendanceEntry.PERSONAL_SESSION_END.isNotNull()
                    ));
                }

                criteria.addOrder(EmployeeAttendanceEntry.DATE_FROM, false);
                return criteria.list();
            });

        return attendanceEntries;
    }

    /**
     * Loads schedule items with the same date and department restriction as attendances, without
     * any completeness condition.
     */
    public static List<EmployeeScheduleItem> loadScheduleByFilter(DocumentExportFilter filter) {
        Set<DepartmentEntity> departments = filter.getDepartmentsFilterIncludingStores();
        List<EmployeeScheduleItem> scheduleItems =
            PropertyUtil.split1(departments, (PropertyValues departmentsPart) -> {
                TypedCriteria<EmployeeScheduleItem> criteria =
                    TypedCriteria.forClass(EmployeeScheduleItem.class)
                        .add(filter.getDateCriterion(EmployeeAttendanceEntry.DATE_FROM))
                        .add(EmployeeAttendanceEntry.DEPARTMENT.isIn(departmentsPart));
                criteria.addOrder(EmployeeAttendanceEntry.DATE_FROM, false);
                return criteria.list();
            });

        return scheduleItems;
    }

    /**
     * Adds per-day accounting figures that EmployeeAttendancesInfoBuilder computes for every user
     * over the filter's period.
     */
    private static void loadAccountingTimeSheet(@NotNull final Map<DepartmentEntity,List<ExternalEmployeeTimeSheetItem>> itemsByDepartment, @NotNull DocumentExportFilter filter) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        Date dateTo2 = DateUtils.copyDate(filter.getDateTo());
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateTo2);
        // An end time in hour 23 moves the interval end one day later, e.g. 23:30 on the 10th
        // becomes 23:30 on the 11th; earlier end times stay as given.
        if (cal.get(Calendar.HOUR_OF_DAY) > 22) {
            cal.add(Calendar.DATE, 1);
            dateTo2 = cal.getTime();
        }
        DateInterval interval = new DateInterval(filter.getDateFrom(), dateTo2);

        List<User> allUsers = new ArrayList<>(em.getAll(User.class));

        EmployeeAttendancesInfoBuilder builder = new EmployeeAttendancesInfoBuilder(interval, allUsers, null);
        // In a chain edition each filtered department is processed separately, or every department
        // when the filter gives none; entities that are not Department instances are skipped.
        if(EditionManager.INSTANCE.current().isChain()) {
            Set<DepartmentEntity> departmentEntities = filter.getDepartmentsFilterIncludingStores();
            if (departmentEntities == null) {
                departmentEntities = new HashSet<>(em.getAll(DepartmentEntity.class));
            }
            for (DepartmentEntity department : departmentEntities) {
                if(department instanceof Department) {
                    Map<User, List<AttendanceInfoForDay>> times = builder.getEmployeeAttendanceInfosForDepartment(department);
                    addAccountingTimeSheetItems(itemsByDepartment,times,department);
                }
            }

        }
        else {
            // Otherwise the builder runs without a department and every item is filed under the
            // RMS department from ReplicationDao.
            Map<User, List<AttendanceInfoForDay>> times = builder.getEmployeeAttendanceInfosForDepartment(null);
            addAccountingTimeSheetItems(itemsByDepartment,times,RestoServiceLocator.get(ReplicationDao.class).getRmsDepartment());
        }
    }

    /**
     * Flattens the builder's result into one accounting item per user and day, all filed under the
     * department passed in.
     */
    private static void addAccountingTimeSheetItems(@NotNull final Map<DepartmentEntity,List<ExternalEmployeeTimeSheetItem>> itemsByDepartment, Map<User, List<AttendanceInfoForDay>> timeSheetItems,
        DepartmentEntity department)
    {
        for(Iterator<Entry<User, List<AttendanceInfoForDay>>> userIterator = timeSheetItems.entrySet().iterator() ; userIterator.hasNext() ; ) {
            Entry<User, List<AttendanceInfoForDay>> userKey = userIterator.next();
            for (Iterator<AttendanceInfoForDay> attendanceIterator = userKey.getValue().iterator() ; attendanceIterator.hasNext() ; ) {
                AttendanceInfoForDay attendanceInfoForDay = attendanceIterator.next();
                getDepartmentItems(itemsByDepartment, department)
                    .add(ExternalEmployeeTimeSheetItem.toExternalAccountingSheetItem(attendanceInfoForDay,userKey.getKey()));
            }
        }
    }

    /**
     * Get-or-create for a department's list, stored in the map before it is returned so callers
     * can append directly.
     */
    @NotNull
    private static List<ExternalEmployeeTimeSheetItem> getDepartmentItems(
        @NotNull Map<DepartmentEntity, List<ExternalEmployeeTimeSheetItem>> itemsByDepartment,
        DepartmentEntity departmentEntity) {

        List<ExternalEmployeeTimeSheetItem> items = itemsByDepartment.get(departmentEntity);
        if (items == null) {
            items = Lists.newArrayList();
            itemsByDepartment.put(departmentEntity, items);
        }
        return items;
    }
}
