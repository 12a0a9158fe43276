/*
 * Holds an export copy of an attendance type, built only through the static toExternal, which
 * copies the name, the local id as a text code, the pay rate as a percent and the attendance flag.
 */
package resto.transfer.documents.time;

import resto.back.employees.AttendanceType;
import resto.db.DataClass;
import resto.db.DefaultBool;

@DataClass
public class ExternalAttendanceType {

    private String code;
    private String name;
    private int payRatePercent;
    @DefaultBool(true)
    private boolean isAttendance = true;


    protected ExternalAttendanceType() { }


    public static ExternalAttendanceType toExternal(AttendanceType attendanceType) {
        ExternalAttendanceType extType = new ExternalAttendanceType();
        extType.name = attendanceType.getName();
        extType.code = String.valueOf(attendanceType.getLocalId());
        extType.payRatePercent = attendanceType.getPayKoeffAsPercent();
        // Only an explicit TRUE status counts as attendance; a null or false status yields false,
        // replacing the field's true default.
        extType.isAttendance = Boolean.TRUE.equals(attendanceType.getStatus());
        return extType;
    }
}
