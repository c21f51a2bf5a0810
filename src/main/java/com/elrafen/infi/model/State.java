/*
 * One state with the list of its district names. It is serializable, and toString returns the
 * state name, so adapters show it directly.
 */
package com.elrafen.infi.model;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.List;

public class State implements Serializable {

    public String state;
    public List<String> districts;

    public List<String> getDistricts() {
        return districts;
    }

    public String getState() {
        return state;
    }

    @NonNull
    @Override
    public String toString() {
        return state;
    }
}
