/*
 * Holds the message, status and untyped data fields that Gson maps from same-named JSON keys in a
 * server reply; getters exist only for message and status.
 */
package com.elrafen.infi.services.helper;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommonResponse implements Serializable {

    @SerializedName("message")
    public String message;

    @SerializedName("data")
    public Object data;

    public String getMessage() {
        return message;
    }

    @SerializedName("status")
    public String status;

    public String getStatus() {
        return status;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
