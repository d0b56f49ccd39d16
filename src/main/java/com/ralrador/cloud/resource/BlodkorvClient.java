/*
 * Turns app requests into calls on a Blodkorv instance and parses the JSON replies into resource
 * objects handed to Consumer callbacks. Most paths start with the current school's sid, so
 * setCurrentSchool must run before those calls; getAllSchools, postRequestSchool and
 * getPreviewImages build their paths without it. Every call sends the headers from getHeader,
 * which add the user sid once postUserInfo has stored it. A missing key or malformed reply usually
 * reaches the callback as null, but getFeatures and getQuestions report a missing key to
 * errorListener instead.
 */
package com.ralrador.cloud.resource;

import android.graphics.Bitmap;
import android.util.Log;

import com.ralrador.cloud.Lib;
import com.ralrador.cloud.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import kotlin.NotImplementedError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BlodkorvClient {

    /**
     * Receives every path, header map and listener built in this class.
     */
    private Blodkorv blodkorv;
    /**
     * "-1" marks that there is no user yet; postUserInfo replaces it with the server's user_sid.
     */
    private String userId = "-1";
    private String platform = "android";
    /**
     * Null until setCurrentSchool is called. The methods that build paths from the sid dereference
     * it, so they throw while it is null.
     */
    private BlodkorvSchool currentSchool = null;

    public BlodkorvClient(Blodkorv blodkorv) {
        this.blodkorv = blodkorv;
    }

    public void setCurrentSchool(BlodkorvSchool school) {
        this.currentSchool = school;
    }

    public BlodkorvSchool getCurrentSchool() {
        return currentSchool;
    }

    /**
     * Picks a style from the current school's sid. A fixed set of sids each map to their own
     * style, and the aggregate style is used when there is no school or the sid is not one of
     * them.
     */
    public int getTheme() {
        if (currentSchool == null) {
            return R.style.aggregate;
        } else if (currentSchool.getSid().equals("s_6kyb1wshygwjwb4dtf9ybfb8")) {
            return R.style.princeton;
        } else if (currentSchool.getSid().equals("s_yh8lzw38q0dwj7qbx3trwmrm")) {
            return R.style.ndsu;
        } else if (currentSchool.getSid().equals("s_ckbdvmcs3tcsdkfrplydg0w2")) {
            return R.style.clu;
        } else if (currentSchool.getSid().equals("s_rqxjcbfxzrhzdjwlgv5swfyt")) {
            return R.style.presbyterian;
        } else if (currentSchool.getSid().equals("s_tv4bxc9gnc178t8ttt5krytr")) {
            return R.style.pitzer;
        } else if (currentSchool.getSid().equals("s_c2lzgpwlt8fdknmfrgfmgmdv")) {
            return R.style.columbia;
        } else if (currentSchool.getSid().equals("s_dkkdchybpqlxcrx05qbn9qpy")) {
            return R.style.washu;
        } else {
            return R.style.aggregate;
        }
    }

    /**
     * Builds a fresh map on each call. X-User-Sid is included only after postUserInfo has
     * succeeded.
     */
    private HashMap<String, String> getHeader() {
        HashMap<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        header.put("X-Platform", platform);
        if (!userId.equals("-1")) {
            header.put("X-User-Sid", userId);
        }
        return header;
    }

    /**
     * Builds one typed resource from one JSON entry; getResources keys the result by that entry's
     * id.
     */
    private interface ResourceFactory<T> {
        T makeResource(JSONObject json) throws JSONException;
    }

    /**
     * Shared GET for list endpoints. It fetches sid + path, reads the array under rootKey, and
     * maps each entry's id to the factory's result. A missing rootKey, or any single malformed
     * entry, drops the whole result and passes null. When ids repeat, the last entry is kept.
     */
    private <T> void getResources(
            Consumer<HashMap<Integer, T>> callback,
            Response.ErrorListener errorListener,
            String path,
            String rootKey,
            ResourceFactory<T> factory) {
        System.out.println("ADORA: getResources path: " + path + ". rootKey: " + rootKey);
        this.blodkorv.getResource(
                currentSchool.getSid() + path,
                this.getHeader(),
                response -> {
                    JSONArray resources = response.optJSONArray(rootKey);
                    if (resources == null) {
                        Log.e("BlodkorvClient", "Server response did not contain " + rootKey + " key.");
                        callback.accept(null);
                        return;
                    }
                    HashMap<Integer, T> resourceMap = new HashMap<>();
                    for (int i = 0; i < resources.length(); i++) {
                        try {
                            JSONObject rawResource = resources.getJSONObject(i);
                            // getInt throws when an entry has no id, which is handled as a
                            // malformed entry.
                            resourceMap.put(rawResource.getInt("id"), factory.makeResource(rawResource));
                        } catch (JSONException e) {
                            Log.d("BlodkorvClient", "Malformed resource returned from server. " + e.getMessage());
                            callback.accept(null);
                            return;
                        }
                    }
                    callback.accept(resourceMap);
                },
                errorListener);
    }

    /**
     * On success the returned user_sid becomes userId, so later requests carry it. A reply without
     * user_sid leaves userId unchanged.
     */
    public void postUserInfo(JSONObject userInfo, Response.ErrorListener errorListener) {
        this.blodkorv.postResource(
                currentSchool.getSid() + "/user",
                this.getHeader(),
                userInfo,
                response -> {
                    try {
                        System.out.println("User id: " + response.getString("user_sid"));
                        userId = response.getString("user_sid");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                errorListener);
    }

    /**
     * listener runs once the server has taken the question; failures reach errorListener.
     */
    public void postAskQuestion(JSONObject askInfo, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this.blodkorv.postResource(
                currentSchool.getSid() + "/ask",
                this.getHeader(),
                askInfo,
                listener,
                errorListener);
    }

    /**
     * Posted to "school" with no sid prefix, so it works before a school is set. The reply is
     * ignored.
     */
    public void postRequestSchool(JSONObject requestInfo, Response.ErrorListener errorListener) {
        this.blodkorv.postResource(
                "school",
                this.getHeader(),
                requestInfo,
                response -> {

                },
                errorListener);
    }

    /**
     * The reply is ignored; only failures are reported, through errorListener.
     */
    public void postEmailSummary(JSONObject emailInfo, Response.ErrorListener errorListener) {
        this.blodkorv.postResource(
                currentSchool.getSid() + "/summary",
                this.getHeader(),
                emailInfo,
                response -> {

                },
                errorListener);
    }

    /**
     * A leading slash is added to url before it is passed on.
     */
    public void getImage(String url, Consumer<Bitmap> callback, Response.ErrorListener errorListener) {
        this.blodkorv.getImage("/" + url, callback::accept, errorListener);
    }

    /**
     * Also adds a leading slash, and takes no error listener.
     */
    public void getVideoURI(String url, Consumer<String> callback) {
        this.blodkorv.getVideoURI("/" + url, callback::accept);
    }

    public void getFeature(Consumer<Feature> callback, Response.ErrorListener errorListener) {
        throw new NotImplementedError();
    }

    /**
     * Unlike getResources, a missing features key goes to errorListener rather than to a null
     * callback. Entries are built by BlodkorvFeature's fromJsonObject with false as its second
     * argument and are keyed by id.
     */
    public void getFeatures(Consumer<HashMap<Integer, BlodkorvFeature>> callback, Response.ErrorListener errorListener) {
        this.blodkorv.getResource(
                currentSchool.getSid() + "/features",
                this.getHeader(),
                response -> {
                    JSONArray fs = response.optJSONArray("features");
                    if (fs == null) {
                        errorListener.onErrorResponse(new VolleyError("Server response did not contain features key."));
                        return;
                    }
                    HashMap<Integer, BlodkorvFeature> map = new HashMap<>();
                    for (int i=0; i < fs.length(); i++) {
                        JSONObject f = fs.optJSONObject(i);
                        BlodkorvFeature feature = BlodkorvFeature.Companion.fromJsonObject(f, false);
                        map.put(feature.getId(), feature);
                    }
                    callback.accept(map);
                    System.out.println(fs);
                },
                errorListener
        );
    }

    /**
     * Uses getResources, so any bad category entry yields a null map.
     */
    public void getCategories(Consumer<HashMap<Integer, BlodkorvCategory>> callback,
                              Response.ErrorListener errorListener) {
        this.getResources(callback, errorListener, "/categories", "categories", BlodkorvCategory::fromJsonObject);
    }

    /**
     * Same shape as getFeatures: a missing questions key is reported to errorListener, and entries
     * are keyed by question id.
     */
    public void getQuestions(Consumer<HashMap<Integer, BlodkorvQuestion>> callback,
                             Response.ErrorListener errorListener) {
        this.blodkorv.getResource(
                currentSchool.getSid() + "/questions",
                this.getHeader(),
                response -> {
                    JSONArray qs = response.optJSONArray("questions");
                    if (qs == null) {
                        errorListener.onErrorResponse(new VolleyError("Server response did not contain questions key."));
                        return;
                    }
                    HashMap<Integer, BlodkorvQuestion> map = new HashMap<>();
                    for (int i=0; i < qs.length(); i++) {
                        BlodkorvQuestion question = BlodkorvQuestion.Companion.fromJsonObject(qs.optJSONObject(i));
                        map.put(question.getId(), question);
                    }
                    callback.accept(map);
                },
                errorListener
        );
    }

    /**
     * Builds the query from lat, lng and the feature ids joined by Lib.commaSeparated. For
     * example, lat "38.6" and lng "-90.3" give
     * "/tour/from/features?latitude=38.6&longitude=-90.3&feature_ids=" followed by the joined ids.
     * The callback receives feature ids in the order the server returned them, or null when the
     * key is missing or an entry is malformed.
     */
    public void getTourFromFeatures(String lat, String lng, int[] feature_ids, Consumer<int[]> callback,
                                               Response.ErrorListener errorListener) {
        String path =  "/tour/from/features?";
        path += "latitude=" + lat + "&";
        path += "longitude=" + lng + "&";
        path += "feature_ids=" + Lib.commaSeparated(feature_ids);

        this.blodkorv.getResource(
                currentSchool.getSid() + path,
                this.getHeader(),
                response -> {
                    JSONArray resources = response.optJSONArray("features");
                    if (resources == null) {
                        Log.e("BlodkorvClient", "Server response did not contain features key.");
                        callback.accept(null);
                        return;
                    }
                    // Sized from the reply, so the result may hold more or fewer ids than were
                    // sent.
                    int[] orderedFeatureIds = new int[resources.length()];
                    for (int i = 0; i < resources.length(); i++) {
                        try {
                            JSONObject rawResource = resources.getJSONObject(i);
                            orderedFeatureIds[i] = rawResource.getInt("id");
                        } catch (JSONException e) {
                            Log.d("BlodkorvClient", "Malformed resource returned from server.");
                            callback.accept(null);
                            return;
                        }
                    }
                    callback.accept(orderedFeatureIds);
                },
                errorListener);
    }

    /**
     * stopCount is sent as the count parameter. Only the first returned tour is used, so the list
     * passed on holds exactly one tour. An empty or non-object first entry gives null instead.
     */
    public void getToursCustom(int[] tag_ids, int stopCount,
                               String lat, String lng,
                               Consumer<List<BlodkorvTour>> callback,
                               Response.ErrorListener errorListener) {
        // Parameters are sent as count, tag_ids, latitude and longitude. lat and lng are appended
        // exactly as given.
        String path =  "/tours/custom?count=" + stopCount ;
        path += "&tag_ids=";
        path += Lib.commaSeparated(tag_ids);
        path += "&latitude=" + lat;
        path += "&longitude=" + lng;
        System.out.println("ADORA: using path " + path);

        this.blodkorv.getResource(
                currentSchool.getSid() + path,
                this.getHeader(),
                response -> {
                    JSONArray resources = response.optJSONArray("tours");
                    // A reply with no tours array also gives null.
                    if (resources == null) {
                        Log.d("BlodkorvClient", "Malformed resource returned from server.");
                        callback.accept(null);
                        return;
                    }
                    List<BlodkorvTour> ts = new ArrayList<>();
                    JSONObject t = resources.optJSONObject(0);
                    if (t == null) {
                        Log.d("BlodkorvClient", "Malformed resource returned from server.");
                        callback.accept(null);
                        return;
                    }
                    ts.add(BlodkorvTour.Companion.fromJsonObject(t));
                    callback.accept(ts);
                },
                errorListener);
    }

    /**
     * The tour id is appended as a path segment. The reply must hold a single object under tour,
     * or the callback receives null.
     */
    public void getTour(int tour_id, Consumer<BlodkorvTour> callback,
                        Response.ErrorListener errorListener) {
        String path =  "/tours/" + tour_id;
        System.out.println("ADORA: using path " + path);

        this.blodkorv.getResource(
                currentSchool.getSid() + path,
                this.getHeader(),
                response -> {
                    JSONObject t = response.optJSONObject("tour");
                    if (t == null) {
                        Log.d("BlodkorvClient", "Malformed resource returned from server.");
                        callback.accept(null);
                        return;
                    }
                    callback.accept(BlodkorvTour.Companion.fromJsonObject(t));
                },
                errorListener);
    }

    /**
     * Lists every tour of the current school, each built by BlodkorvTour's fromJsonObject. Only a
     * missing tours key gives null.
     */
    public void getAllToursBasicInfo(Consumer<List<BlodkorvTour>> callback,
                                     Response.ErrorListener errorListener) {

        this.blodkorv.getResource(
                currentSchool.getSid() + "/tours",
                this.getHeader(),
                response -> {
                    JSONArray resources = response.optJSONArray("tours");
                    if (resources == null) {
                        Log.d("BlodkorvClient", "Malformed resource returned from server.");
                        callback.accept(null);
                        return;
                    }
                    List<BlodkorvTour> ts = new ArrayList<>();
                    for (int i=0; i<resources.length(); i++) {
                        ts.add(BlodkorvTour.Companion.fromJsonObject(resources.optJSONObject(i)));
                    }
                    callback.accept(ts);
                },
                errorListener);
    }


    /**
     * Fetches "schools" with no sid prefix, so it needs no current school.
     */
    public void getAllSchools(Consumer<List<BlodkorvSchool>> callback,
                              Response.ErrorListener errorListener) {

        this.blodkorv.getResource(
                "schools",
                this.getHeader(),
                response -> {
                    JSONArray resources = response.optJSONArray("schools");
                    if (resources == null) {
                        Log.d("BlodkorvClient", "Malformed resource returned from server.");
                        callback.accept(null);
                        return;
                    }
                    List<BlodkorvSchool> ts = new ArrayList<>();
                    for (int i=0; i<resources.length(); i++) {
                        ts.add(BlodkorvSchool.Companion.fromJsonObject(resources.optJSONObject(i)));
                    }
                    callback.accept(ts);
                },
                errorListener);
    }

    /**
     * The path starts at carouselUrlSuffix instead of the school sid, and count is fixed at 12. A
     * missing images key gives null.
     */
    public void getPreviewImages(Consumer<List<BlodkorvImage>> callback,
                              Response.ErrorListener errorListener, String carouselUrlSuffix) {

        this.blodkorv.getResource(
                carouselUrlSuffix + "/images?count=12",
                this.getHeader(),
                response -> {
                    JSONArray resources = response.optJSONArray("images");
                    if (resources == null) {
                        Log.d("BlodkorvClient", "Malformed resource returned from server.");
                        callback.accept(null);
                        return;
                    }
                    List<BlodkorvImage> ts = new ArrayList<>();
                    for (int i=0; i<resources.length(); i++) {
                        ts.add(BlodkorvImage.Companion.fromJsonObject(resources.optJSONObject(i)));
                    }
                    callback.accept(ts);
                },
                errorListener);
    }

}
