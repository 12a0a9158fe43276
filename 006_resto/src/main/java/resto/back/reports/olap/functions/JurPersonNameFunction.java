/*
 * Finds the legal entity above a department and returns its name. It gives an empty string for a
 * null department and when no such parent exists.
 */
package resto.back.reports.olap.functions;

import com.google.common.base.Function;

import resto.chain.corporation.DepartmentEntity;
import resto.chain.corporation.JurPerson;

public class JurPersonNameFunction implements Function<DepartmentEntity, String>{

    @Override
    public String apply(DepartmentEntity departmentEntity) {
        if (departmentEntity == null){
            return "";
        }
        JurPerson jurPerson = departmentEntity.getParentOfType(JurPerson.class);
        return jurPerson == null ? "" : jurPerson.getName();
    }
}
