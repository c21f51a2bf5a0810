package com.elrafen.infi.data;

import com.elrafen.infi.model.DirectoryUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The directory of one organisation: its users, and the error text of a failed fetch.
 */
public class GetUsersDetailsData {

    public List<DirectoryUser> users = new ArrayList<>();
    public String message;

    /**
     * Returns the list itself, so callers fill the directory through it.
     */
    public List<DirectoryUser> getUsers() {
        return users;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
