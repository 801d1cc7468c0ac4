/*
 * Gson target for the version JSON; each annotation maps one JSON key onto the field below it.
 */
package de.pelriza.updatereminder.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class CurrentVersionInfo {
    @SerializedName("VersionName")
    public String Name;
    @SerializedName("VersionNumber")
    public int VersionNumber;
    @SerializedName("AvailableFrom")
    public Date From;
}
