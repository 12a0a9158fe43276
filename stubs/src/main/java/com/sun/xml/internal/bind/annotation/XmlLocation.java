/*
 * Stand-in for the JDK 8 internal JAXB annotation com.sun.xml.internal.bind.annotation.XmlLocation,
 * which no registry serves and JDK 17 does not have. It marks the field that holds the parse position.
 */
package com.sun.xml.internal.bind.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface XmlLocation {
}
