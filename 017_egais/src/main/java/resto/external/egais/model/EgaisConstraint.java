package resto.external.egais.model;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Ограничения на поля текстовых документов ЕГАИС. Указывается на полях и ссылается на предопределённое значение из {@linkplain EgaisConstraints},
 * соотнося поле с некоторыми количественными параметрами.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.LOCAL_VARIABLE})
public @interface EgaisConstraint {

    // The constraint that applies. There is no default, so every use must name one.
    EgaisConstraints value();
}
