/*
 * Plain holder with an implicit no-arg constructor, public fields and accessors. Since Gson maps
 * JSON keys to these field names, a key missing from the stored JSON leaves the default: null for
 * references and the boxed coordinates, false for verified and mPrivate. Renaming a field changes
 * its key, so a session saved under the old name reads back without that value.
 */
package com.elrafen.infi.data;

import com.elrafen.infi.model.Address;
import com.elrafen.infi.model.OrgProfile;

import java.util.List;

/**
 * A user's details as the account requests parse them; SessionManager keeps the signed-in user's
 * copy as Gson JSON, so every field here is part of the stored session.
 */
public class GetUserDetailsData {

    /**
     * id and userId are separate fields, each with its own key in the stored JSON.
     */
    public String id;
    public String userId;
    public String name;
    public String fatherName;
    public String activeMobileNumber;
    public String mailId;
    public String workingIn;
    public String workProfile;
    public String aboutMe;
    /**
     * Has a setter but no getter here; countryCode, latitude, longitude, verified and accessToken
     * are reached through their public fields.
     */
    public String countryCode;
    /**
     * Matches the "hobbies" key that ProfileUpdateRequest writes from the UpdateUserProfileData
     * tags.
     */
    public List<String> hobbies;
    /**
     * Same Address model the profile update sends; getAddress returns the object held here, not a
     * copy.
     */
    public Address address;
    /**
     * Boxed, so a user without a known location keeps null rather than zero.
     */
    public Double latitude;
    /**
     * Boxed like latitude and set separately, so either may be null on its own.
     */
    public Double longitude;
    public String thumbnailPicUrl;
    public String actualPicUrl;
    public boolean verified;
    public boolean mPrivate;
    public List<OrgProfile> orgProfiles;
    public String accessToken;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFatherName() {
        return fatherName;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public String getActiveMobileNumber() {
        return activeMobileNumber;
    }

    public void setActiveMobileNumber(String activeMobileNumber) {
        this.activeMobileNumber = activeMobileNumber;
    }

    public String getMailId() {
        return mailId;
    }

    public void setMailId(String mailId) {
        this.mailId = mailId;
    }

    public String getWorkingIn() {
        return workingIn;
    }

    public void setWorkingIn(String workingIn) {
        this.workingIn = workingIn;
    }

    public String getWorkProfile() {
        return workProfile;
    }

    public void setWorkProfile(String workProfile) {
        this.workProfile = workProfile;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public List<String> getHobbies() {
        return hobbies;
    }

    public void setHobbies(List<String> hobbies) {
        this.hobbies = hobbies;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getThumbnailPicUrl() {
        return thumbnailPicUrl;
    }

    public void setThumbnailPicUrl(String thumbnailPicUrl) {
        this.thumbnailPicUrl = thumbnailPicUrl;
    }

    public String getActualPicUrl() {
        return actualPicUrl;
    }

    public void setActualPicUrl(String actualPicUrl) {
        this.actualPicUrl = actualPicUrl;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    /**
     * True when the user hides their mobile number from others.
     */
    public boolean isPrivate() {
        return mPrivate;
    }

    public void setPrivate(boolean mPrivate) {
        this.mPrivate = mPrivate;
    }

    public List<OrgProfile> getOrgProfiles() {
        // Returns the list itself, so edits through it change this object.
        return orgProfiles;
    }

    public void setOrgProfiles(List<OrgProfile> orgProfiles) {
        this.orgProfiles = orgProfiles;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
