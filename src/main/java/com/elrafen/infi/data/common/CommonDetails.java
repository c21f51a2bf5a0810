package com.elrafen.infi.data.common;

/**
 * Values shared between the app and the server.
 */
public class CommonDetails {

    /**
     * Organisation kinds. The constant names are the organisation-type spinner entries and the
     * "type" strings the server stores, so valueOf reads both back.
     */
    public enum OrganisationTypeEnum {
        SCHOOL,
        COLLEGE,
        UNIVERSITY,
        COMPANY,
        OTHER;

        /**
         * valueOf throws IllegalArgumentException for a string that is not a constant name, so
         * renaming a constant breaks reading stored types.
         */
        public String getType() {
            return name();
        }
    }
}
