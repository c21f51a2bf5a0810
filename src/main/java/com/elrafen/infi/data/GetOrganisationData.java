package com.elrafen.infi.data;

import app.directory.adapter.OrganisationItem;

import com.elrafen.infi.model.Organisation;

import java.util.ArrayList;
import java.util.List;

/**
 * The organisation list as parsed, plus the rows built from it for the organisation index.
 */
public class GetOrganisationData {

    public List<Organisation> organisations = new ArrayList<>();
    public List<OrganisationItem> organisationItems = new ArrayList<>();

    public void addOrganisation(Organisation organisation) {
        organisations.add(organisation);
    }

    /**
     * Counts organisations, not rows; the two match only after reset().
     */
    public int getCount() {
        return organisations.size();
    }

    /**
     * Rebuilds the rows from the parsed organisations, dropping rows of an earlier build; the
     * organisations themselves are kept.
     */
    public void reset() {
        organisationItems.clear();
        for (Organisation organisation : organisations) {
            organisationItems.add(new OrganisationItem(organisation));
        }
    }

    /**
     * The rows of the last reset(), one per organisation in response order.
     */
    public List<OrganisationItem> getOrganisations() {
        // Empty until reset() has been called at least once.
        return organisationItems;
    }
}
