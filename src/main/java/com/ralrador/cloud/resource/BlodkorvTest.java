package com.ralrador.cloud.resource;

import android.graphics.Bitmap;

import com.android.volley.Response;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * A fake testing implementation of {@link Blodkorv}.
 *
 * Does nothing for all resource requests and never calls its listeners, so that
 * tests don't have to hit the Internet or the servers for resource data.
 */
public final class BlodkorvTest implements Blodkorv {
    private static BlodkorvTest instance;

    private BlodkorvTest() {}

    /**
     * No context is needed because nothing is ever loaded.
     */
    public static synchronized BlodkorvTest getInstance() {
        if(instance == null) {
            instance = new BlodkorvTest();
        }

        return instance;
    }


    /**
     * Neither listener is ever called, so code waiting for a result or an error gets neither, in
     * this and every method below.
     */
    @Override
    public void getResource(String path,
                   HashMap<String, String> params,
                   Response.Listener<JSONObject> listener,
                   Response.ErrorListener errorListener) {

    }

    @Override
    public void getImage(String imageUrl, Response.Listener<Bitmap> resultCallback, Response.ErrorListener errorListener) {

    }

    @Override
    public void getVideoURI(String path, Response.Listener<String> listener) {

    }

    @Override
    public void postResource(String path, HashMap<String, String> params, JSONObject data, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

    }
}
