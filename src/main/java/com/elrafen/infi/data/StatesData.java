package com.elrafen.infi.data;

import com.elrafen.infi.model.State;

import java.util.List;

/**
 * The states and their districts, read by Gson from the bundled states data file; the spinners
 * index this list by position.
 */
public class StatesData {

    /**
     * Kept in the file's order, which the spinner positions rely on. Null if the file has no
     * states entry.
     */
    public List<State> states;

    public List<State> getStates() {
        return states;
    }
}
