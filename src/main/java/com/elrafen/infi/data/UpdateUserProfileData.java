/*
 * Plain holder filled through setters after the no-arg constructor; nothing here checks a value,
 * so nulls go on to the request, where JSONObject.put drops their keys.
 */
package com.elrafen.infi.data;

import com.elrafen.infi.model.Address;

import java.util.List;

/**
 * The editable profile fields sent by ProfileUpdateRequest.
 */
public class UpdateUserProfileData {

    public String name;
    /**
     * Sent under the key "mailId"; no format check is made here.
     */
    public String email;
    public String fatherName;
    /**
     * about goes out as "aboutMe", workLocation as "workingIn" and workingProfile as
     * "workProfile".
     */
    public String about;
    public String workLocation;
    public String workingProfile;
    /**
     * Sent as the "hobbies" JSON array, in list order.
     */
    public List<String> tags;
    /**
     * Must be set before ProfileUpdateRequest is built, because its constructor reads each part of
     * the address without a null check.
     */
    public Address address;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFatherName() {
        return fatherName;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getWorkLocation() {
        return workLocation;
    }

    public void setWorkLocation(String workLocation) {
        this.workLocation = workLocation;
    }

    public String getWorkingProfile() {
        return workingProfile;
    }

    public void setWorkingProfile(String workingProfile) {
        this.workingProfile = workingProfile;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }
}
