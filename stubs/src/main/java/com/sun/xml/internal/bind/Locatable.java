/*
 * Stand-in for the JDK 8 internal JAXB interface com.sun.xml.internal.bind.Locatable, which no registry
 * serves and JDK 17 does not have. Generated XML types implement it to expose where they were parsed.
 */
package com.sun.xml.internal.bind;

import org.xml.sax.Locator;

public interface Locatable {
    Locator sourceLocation();

    /** The generated types declare this setter as an override. */
    void setSourceLocation(Locator newLocator);
}
