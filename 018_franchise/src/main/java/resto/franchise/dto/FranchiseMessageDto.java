/*
 * Common base of franchise messages that stamps each one with the current names from
 * Feature.getFeatureSet(), written as a featureSet wrapper of feature elements.
 */
package resto.franchise.dto;

import com.google.common.collect.Sets;

import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import resto.franchise.Feature;

@XmlTransient
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class FranchiseMessageDto {

    @XmlElementWrapper(name = "featureSet")
    @XmlElement(name = "feature")
    private Set<String> featureSet = Sets.newHashSet();

    protected FranchiseMessageDto() {
        refreshFeatureSet();
    }

    /**
     * This is final, so the call from the constructor cannot run subclass code before subclass
     * fields exist; clearing first means a repeated call leaves only the current names.
     */
    public final void refreshFeatureSet() {

        featureSet.clear();
        featureSet.addAll(Feature.getFeatureSet());
    }
}
