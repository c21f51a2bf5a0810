package com.elrafen.infi.data;

import com.elrafen.infi.model.NearMeUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Users found near a location, in response order, and the error text of a failed search.
 */
public class GetNearMeUserData {

    /**
     * Only appended to, and duplicates are kept.
     */
    public List<NearMeUser> users = new ArrayList<>();
    /**
     * Stays null until setErrorMessage is called.
     */
    public String message;

    public void addUser(NearMeUser user) {
        users.add(user);
    }

    public List<NearMeUser> getUsers() {
        return users;
    }

    public void setErrorMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
