/*
 * User record that Google Maps Android clustering can place on a map: getPosition returns the
 * stored location and getTitle returns the name. All fields are filled through setters after
 * construction, so the position stays null until setLocation is called. Snippet and z-index are
 * returned as null, so no snippet text and no explicit z-order are supplied to the clusterer.
 */
package com.elrafen.infi.model;

import com.google.maps.android.clustering.ClusterItem;

import com.google.android.gms.maps.model.LatLng;

public class NearMeUser implements ClusterItem {
    public String id;
    public String name;
    public String thumbnailPicUrl;
    public String actualPicUrl;
    public String mailId;
    public String activeMobileNumber;
    public String countryCode;
    public String userId;
    /**
     * Map coordinates the clusterer reads through getPosition to decide which cluster the user
     * falls into.
     */
    public LatLng location;

    public void setActiveMobileNumber(String activeMobileNumber) {
        this.activeMobileNumber = activeMobileNumber;
    }

    public void setActualPicUrl(String actualPicUrl) {
        this.actualPicUrl = actualPicUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMailId(String mailId) {
        this.mailId = mailId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThumbnailPicUrl(String thumbnailPicUrl) {
        this.thumbnailPicUrl = thumbnailPicUrl;
    }

    @Override
    public String getTitle() {
        return name;
    }


    @Override
    public String getSnippet() {
        return null;
    }

    @Override
    public Float getZIndex() {
        return null;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Call this before adding the user to a cluster manager, since getPosition returns exactly
     * this value.
     */
    public void setLocation(LatLng location) {
        this.location = location;
    }

    @Override
    public LatLng getPosition() {
        return location;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getName() {
        return name;
    }

    public String getThumbnailPicUrl() {
        return thumbnailPicUrl;
    }
}
