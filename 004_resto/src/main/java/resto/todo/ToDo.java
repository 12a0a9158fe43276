/*
 * Marks code with a note; SOURCE retention discards it at compile time.
 */
package resto.todo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ToDo {
	String value();
}
