/*
 * Holds an organisation's id, title, short description and thumbnail URL as an adapter row. It can
 * be built field by field or copied from an Organisation.
 */
package app.directory.adapter;

import com.elrafen.infi.model.Organisation;

public class OrganisationItem extends ListItem {
    public String id;
    public String title;
    public String description;
    public String imageUrl;

    /**
     * Leaves every field null.
     */
    public OrganisationItem() {
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Returns the same value as getTitle; the adapter shows it as the row name, while filtering
     * reads getTitle.
     */
    public String getLabel(){
        return title;
    }

    public OrganisationItem(String id, String title, String description, String imageUrl) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
    }

    public OrganisationItem(Organisation organisation) {
        this.id = organisation.getId();
        this.title = organisation.getName();
        this.description = organisation.getShortDesc();
        this.imageUrl = organisation.getThumbnail();
    }
}
