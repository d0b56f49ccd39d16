/*
 * Holds one map point, with id, coordinates, title, short text and a stop flag, built either from
 * values or from a JSON object. Coordinates and altitude stay strings exactly as given, with no
 * parsing. The fields are never changed after construction.
 */
package com.ralrador.cloud.resource;

import org.json.JSONException;
import org.json.JSONObject;

public final class Feature {
    private int id;
    private String latitude;
    private String longitude;
    private String altitude;
    private String title;
    private String tldr;
    /**
     * Read from the JSON key "tourable", not "stop".
     */
    private boolean stop;

    public Feature(int id, String latitude, String longitude, String altitude, String title, String tldr, boolean stop) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.title = title;
        this.tldr = tldr;
        this.stop = stop;
    }

    /**
     * Every key is required, and a missing key throws JSONException. org.json also turns the
     * strings "1" and "true" into 1 and true. Coordinates are read as strings, so a numeric 38.9
     * becomes "38.9".
     */
    public Feature(JSONObject json) throws JSONException {
        this(json.getInt("id"),
                json.getString("latitude"),
                json.getString("longitude"),
                json.getString("altitude"),
                json.getString("title"),
                json.getString("tldr"),
                json.getBoolean("tourable"));
    }





    public int getId() {
        return id;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getAltitude() {
        return altitude;
    }

    public String getTitle() {
        return title;
    }

    public String getTldr() {
        return tldr;
    }

    /**
     * Holds the value the JSON constructor read from "tourable".
     */
    public boolean getStop() {
        return stop;
    }

    @Override
    public String toString() {
        return "Feature{" +
                "id=" + id +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", altitude='" + altitude + '\'' +
                ", title='" + title + '\'' +
                ", tldr='" + tldr + '\'' +
                ", stop='" + stop + '\'' +
                '}';
    }
}
