/*
 * Process-wide static slots for an organisation's name, descriptions, type, numeric code and start
 * year. Every caller reads and writes the same values, and they last only as long as the process.
 */
package com.elrafen.infi.model;

import com.elrafen.infi.data.common.CommonDetails;

public class OrganisationData {

    public static String mOrganisationName;
    public static String mOrganisationShortDescription;
    public static String mOrganisationLongDescription;
    public static CommonDetails.OrganisationTypeEnum mOrganisationType;
    public static int mOrganisationCode;
    public static String mOrganisationStartYear;

}
