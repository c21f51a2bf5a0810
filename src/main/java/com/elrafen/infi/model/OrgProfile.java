/*
 * Models a user's membership in an organisation: admission year, batch, course and duration, plus
 * verified and private flags, as an item in a directory list. Both toString and getTitle return
 * the name, so list adapters and widgets label the entry by name. The constructor sets every
 * field. Later setters can change all fields except id and verified.
 */
package com.elrafen.infi.model;

import androidx.annotation.NonNull;

import app.directory.adapter.ListItem;

public class OrgProfile extends ListItem {
    public String id;
    public String name;
    public int admissionYear;
    public int batch;
    public String course;
    public int duration;
    /**
     * The field carries an m prefix because private is a Java keyword; read it with isPrivate and
     * change it with setPrivate.
     */
    public boolean mPrivate;
    public boolean verified;

    /**
     * The last two parameters are verified then mPrivate, the reverse of the field order; passing
     * two booleans in field order silently swaps the flags.
     */
    public OrgProfile( String id, String name, int admissionYear, int batch, String course, int duration, boolean verified, boolean mPrivate) {
        this.id = id;
        this.name = name;
        this.admissionYear = admissionYear;
        this.batch = batch;
        this.course = course;
        this.duration = duration;
        this.verified = verified;
        this.mPrivate = mPrivate;
    }

    public void setAdmissionYear(int admissionYear) {
        this.admissionYear = admissionYear;
    }


    public void setName(String name) {
        this.name = name;
    }

    public int getAdmissionYear() {
        return admissionYear;
    }

    public int getBatch() {
        return batch;
    }

    public String getCourse() {
        return course;
    }

    public int getDuration() {
        return duration;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }


    public boolean isPrivate() {
        return mPrivate;
    }

    @Override
    @NonNull
    public String toString() {
        // Array-backed adapters and spinners display toString, so the organisation's name appears
        // as the item text.
        return name;
    }

    @Override
    public String getTitle() {
        return name;
    }

    public void setBatch(int batch) {
        this.batch=batch;
    }

    public void setCourse(String course) {
        this.course= course;
    }

    public void setDuration(int duration) {
        this.duration=duration;
    }

    public void setPrivate(boolean mPrivate) {
        this.mPrivate=mPrivate;
    }
}
