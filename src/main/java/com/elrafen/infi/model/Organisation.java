/*
 * Organisation record holding identity, location, a short and a long description, a type from
 * CommonDetails.OrganisationTypeEnum, a nested Address and a string-to-integer map named
 * coursesTerm. It has only the implicit no-argument constructor and is filled through setters or
 * by direct field access. The boxed Integer and Double fields stay null when unset, so code that
 * unboxes establishedYear, latitude or longitude into primitives must check for null first. The
 * getters return the stored references, so changes made through the returned map or Address alter
 * this organisation.
 */
package com.elrafen.infi.model;

import com.elrafen.infi.data.common.CommonDetails;

import java.util.HashMap;

public class Organisation {

    public String id;
    public String name;
    public String city;
    public String country;
    public String image;
    /**
     * Boxed, so a missing year stays null instead of defaulting to 0.
     */
    public Integer establishedYear;


    public CommonDetails.OrganisationTypeEnum type;
    public String thumbnail;
    public String shortDesc;
    public String longDesc;
    /**
     * Latitude and longitude are separate nullable values with separate setters; both must be set
     * before the pair forms a usable position.
     */
    public Double latitude;
    public HashMap<String, Integer> coursesTerm;
    public Address address;
    public Double longitude;

    public void setType(CommonDetails.OrganisationTypeEnum type) {
        this.type = type;
    }

    public void setLongitude(Double longitude) {
        this.longitude=longitude;
    }

    public void setId(String id) {
        this.id = id;
    }

    public HashMap<String, Integer> getCoursesTerm() {
        return coursesTerm;
    }

    public void setLongDesc(String longDesc) {
        this.longDesc=longDesc;
    }

    public String getId() {
        return id;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc= shortDesc;
    }

    public Double getLatitude() {
        return latitude;
    }

    public String getLongDesc() {
        return longDesc;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public CommonDetails.OrganisationTypeEnum getType() {
        return type;
    }

    public void setLatitude(Double latitude) {
        this.latitude= latitude;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public void setImage(String image) {
        this.image=image;
    }

    public Integer getEstablishedYear() {
        return establishedYear;
    }

    public void setName(String name) {
        this.name=name;
    }

    public String getImage() {
        return image;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail= thumbnail;
    }

    public void setEstablishedYear(Integer establishedYear) {
        this.establishedYear=establishedYear;
    }

    public void setCountry(String country) {
        this.country= country;
    }

    /**
     * Stores the caller's map itself, so later changes the caller makes to that map show up here
     * too.
     */
    public void setCoursesTerm(HashMap<String, Integer> coursesTerm) {
        this.coursesTerm=coursesTerm;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address=address;
    }


    public void setCity(String city) {
        this.city = city;
    }

}
