/*
 * Fills every field but message through the single constructor, in parameter order, and exposes
 * them through getters; message alone has a setter and stays null until the reply sets it.
 */
package com.elrafen.infi.data;

/**
 * A new user and their first organisation membership, and the server's reply message.
 */
public class SignUpData {

    public String name;
    public String countryCode;
    public String mobileNumber;
    public String emailId;
    public String password;
    public String orgId;
    /**
     * startYear, batch and durations are primitives, so the constructor cannot be given null for
     * an unknown value.
     */
    public int startYear;
    public int batch;
    public String course;
    /**
     * The course's length in years, from the organisation's course-to-term map.
     */
    public int durations;
    /**
     * True when the mobile number is hidden from other members.
     */
    public boolean mPrivate;
    public String message;

    /**
     * No value is checked here; a null name, number or password is held as given.
     */
    public SignUpData(String name, String countryCode, String mobileNumber, String emailId, String password,
                      String orgId, int startYear, int batch, String course, int durations, boolean mPrivate) {
        this.name = name;
        this.countryCode = countryCode;
        this.mobileNumber = mobileNumber;
        this.emailId = emailId;
        this.password = password;
        this.orgId = orgId;
        this.startYear = startYear;
        this.batch = batch;
        this.course = course;
        this.durations = durations;
        this.mPrivate = mPrivate;
    }

    public String getName() {
        return name;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getPassword() {
        return password;
    }

    public String getOrgId() {
        return orgId;
    }

    public int getStartYear() {
        return startYear;
    }

    public int getBatch() {
        return batch;
    }

    public String getCourse() {
        return course;
    }

    public int getDurations() {
        return durations;
    }

    /**
     * Reads the flag described on the field; the getter name drops the m prefix.
     */
    public boolean isPrivate() {
        return mPrivate;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
