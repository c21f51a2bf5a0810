/*
 * Adds a mutable selected flag, false until set, to the user details inherited from
 * GetUserDetailsData.
 */
package com.elrafen.infi.model;

import com.elrafen.infi.data.GetUserDetailsData;

public class DirectoryUser extends GetUserDetailsData {
    public boolean selected;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
