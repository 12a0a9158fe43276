/*
 * Mutable holder for thirteen nullable transport text fields, each with a plain getter and setter
 * and no validation or defaults. It declares no constructor, so a new instance starts with every
 * field null and is filled through the setters. The fields are protected, so subclasses may also
 * write them directly. equals and hashCode cover all thirteen fields, so changing a field while
 * the object sits in a hash set or serves as a map key changes its hash and can leave it
 * unreachable there.
 */
package resto.external.egais.model;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

import resto.db.DataClassEntityField;

@DataClassEntityField
public class EgaisTransportInfo {

    /**
     * No field is final and none is set by a constructor, so a getter read before its setter is
     * called returns null.
     */
    @Nullable
    protected String changeOwnership;

    @Nullable
    protected String type;

    @Nullable
    protected String company;

    @Nullable
    protected String car;

    @Nullable
    protected String transportType;

    @Nullable
    protected String transportRegNumber;

    @Nullable
    protected String trailer;

    @Nullable
    protected String customer;

    @Nullable
    protected String driver;

    @Nullable
    protected String loadPoint;

    @Nullable
    protected String unloadPoint;

    @Nullable
    protected String redirect;

    @Nullable
    protected String forwarder;

    @Nullable
    public String getChangeOwnership() {
        return changeOwnership;
    }

    /**
     * Each setter stores its argument as given; passing null clears the value.
     */
    public void setChangeOwnership(@Nullable String changeOwnership) {
        this.changeOwnership = changeOwnership;
    }

    @Nullable
    public String getType() {
        return type;
    }

    public void setType(@Nullable String type) {
        this.type = type;
    }

    @Nullable
    public String getCompany() {
        return company;
    }

    public void setCompany(@Nullable String company) {
        this.company = company;
    }

    @Nullable
    public String getCar() {
        return car;
    }

    public void setCar(@Nullable String car) {
        this.car = car;
    }

    @Nullable
    public String getTransportType() {
        return transportType;
    }

    public void setTransportType(@Nullable String transportType) {
        this.transportType = transportType;
    }

    @Nullable
    public String getTransportRegNumber() {
        return transportRegNumber;
    }

    public void setTransportRegNumber(@Nullable String transportRegNumber) {
        this.transportRegNumber = transportRegNumber;
    }

    @Nullable
    public String getTrailer() {
        return trailer;
    }

    public void setTrailer(@Nullable String trailer) {
        this.trailer = trailer;
    }

    @Nullable
    public String getCustomer() {
        return customer;
    }

    public void setCustomer(@Nullable String customer) {
        this.customer = customer;
    }

    @Nullable
    public String getDriver() {
        return driver;
    }

    public void setDriver(@Nullable String driver) {
        this.driver = driver;
    }

    @Nullable
    public String getLoadPoint() {
        return loadPoint;
    }

    public void setLoadPoint(@Nullable String loadPoint) {
        this.loadPoint = loadPoint;
    }

    @Nullable
    public String getUnloadPoint() {
        return unloadPoint;
    }

    public void setUnloadPoint(@Nullable String unloadPoint) {
        this.unloadPoint = unloadPoint;
    }

    @Nullable
    public String getRedirect() {
        return redirect;
    }

    public void setRedirect(@Nullable String redirect) {
        this.redirect = redirect;
    }

    @Nullable
    public String getForwarder() {
        return forwarder;
    }

    public void setForwarder(@Nullable String forwarder) {
        this.forwarder = forwarder;
    }

    @Override
    public boolean equals(Object o) {
        // getClass matching means a subclass instance never equals a plain EgaisTransportInfo,
        // even when all fields match.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EgaisTransportInfo that = (EgaisTransportInfo) o;
        // Compares every one of the thirteen fields with Objects.equals, so two null values count
        // as equal.
        return Objects.equals(changeOwnership, that.changeOwnership)
                && Objects.equals(type, that.type)
                && Objects.equals(company, that.company)
                && Objects.equals(car, that.car)
                && Objects.equals(transportType, that.transportType)
                && Objects.equals(transportRegNumber, that.transportRegNumber)
                && Objects.equals(trailer, that.trailer)
                && Objects.equals(customer, that.customer)
                && Objects.equals(driver, that.driver)
                && Objects.equals(loadPoint, that.loadPoint)
                && Objects.equals(unloadPoint, that.unloadPoint)
                && Objects.equals(redirect, that.redirect)
                && Objects.equals(forwarder, that.forwarder);
    }

    @Override
    public int hashCode() {
        // Hashes the same thirteen fields that equals compares, so equal instances get equal hash
        // codes.
        return Objects.hash(changeOwnership, type, company, car, transportType, transportRegNumber,
                trailer, customer, driver, loadPoint, unloadPoint, redirect, forwarder);
    }
}
