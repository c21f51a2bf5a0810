/*
 * Plain holder for a postal address made of nine string fields. It is filled either all at once
 * through the full constructor or one field at a time through the setters, and read back through
 * the matching getters. The fields are public, so other code can also read or write them directly
 * and skip the accessors. The empty constructor leaves every field null, for code that fills the
 * object afterwards.
 */
package com.elrafen.infi.model;

public class Address {

    public String address1;
    public String address2;
    public String address3;
    public String locality;
    public String city;
    public String state;
    public String country;
    public String zip;
    /**
     * Free-form text; nothing here limits which values are allowed.
     */
    public String addressType;

    public Address(){

    }

    /**
     * All nine parameters are strings, so a swapped pair such as city and state, or country and
     * zip, compiles without error; pass them in exactly this order.
     */
    public Address(String address1, String address2, String address3, String locality, String city, String state,
                   String country, String zip, String addressType) {
        this.address1 = address1;
        this.address2 = address2;
        this.address3 = address3;
        this.locality = locality;
        this.city = city;
        this.state = state;
        this.country = country;
        this.zip = zip;
        this.addressType = addressType;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getAddress3() {
        return address3;
    }

    public String getLocality() {
        return locality;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public String getCountry() {
        return country;
    }

    public String getAddressType() {
        return addressType;
    }


    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setAddress3(String address3) {
        this.address3 = address3;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

}
