/*
 * Connects to the prod API, version 4, and the image host, sending GET and POST JSON requests and
 * image loads through a single Volley queue built once by a synchronized getInstance. Every URL
 * starts from a base that the system properties "blodkorv.api" and "blodkorv.images" can replace,
 * for example to point the app at a local server. Caller params become HTTP headers. Images go
 * through an LRU cache keyed by full URL. Results and errors come back only through the caller's
 * listeners.
 */
package com.ralrador.cloud.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A connection to the prod server.
 */
public final class BlodkorvProd implements Blodkorv {
    private static final String PROTOCOL = "https";

     private static final String API_LOCATION = "api.tours.example";
    /**
     * Both getResource and postResource put this into the URL as "/v4".
     */
    private static final int API_VERSION = 4;

    private static final String IMAGE_LOCATION = "img.tours.example";

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private static BlodkorvProd instance;

    private BlodkorvProd(Context applicationContext) {
        this.requestQueue = Volley.newRequestQueue(applicationContext);
        this.imageLoader = new ImageLoader(requestQueue, new Cache());
    }

    /**
     * The first caller's application context builds the queue; later calls get the same object and
     * their argument is ignored.
     */
    public static synchronized BlodkorvProd getInstance(Context applicationContext) {
        if(instance == null) {
            instance = new BlodkorvProd(applicationContext.getApplicationContext());
        }

        return instance;
    }


    @Override
    public void getResource(String path,
                            HashMap<String, String> params,
                            Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener) {
        String url = System.getProperty("blodkorv.api", PROTOCOL + "://" + API_LOCATION) + "/v" + API_VERSION + "/" + path;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                url,
                null,
                listener,
                errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The params map is used as request headers, not as query parameters.
                return params;
            }

        };

        // The listener or errorListener is called later by Volley, never inside this method.
        requestQueue.add(request);

    }

    @Override
    public void getVideoURI(String path, Response.Listener<String> listener) {
        // Returns at once with no request made. Unlike the API paths, the path is joined with no
        // separator, so it needs its own leading "/".
        listener.onResponse(System.getProperty("blodkorv.images", PROTOCOL + "://" + IMAGE_LOCATION) + path);
    }

    @Override
    public void postResource(String path,
                             HashMap<String, String> params,
                             JSONObject body,
                             Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        // Built the same way as in getResource, so GET and POST to the same path hit the same URL.
        String url = System.getProperty("blodkorv.api", PROTOCOL + "://" + API_LOCATION) + "/v" + API_VERSION + "/" + path;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                url,
                body,
                listener,
                errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return params;
            }

        };

        requestQueue.add(request);
    }

    @Override
    public void getImage(String path,
                         Response.Listener<Bitmap> resultCallback,
                         Response.ErrorListener errorListener) {
        // The "blodkorv.images" property overrides the base here as for video URIs; the resulting
        // URL is also the cache key.
        String url = System.getProperty("blodkorv.images", PROTOCOL + "://" + IMAGE_LOCATION) + "" + path;
        imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // On a cache miss Volley first calls this with isImmediate true and a null bitmap;
                // resultCallback only gets the bitmap once it is there.
                if (response.getBitmap() != null) {
                    resultCallback.onResponse(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                errorListener.onErrorResponse(error);
            }
        });
    }

    /**
     * Keyed by full URL; the least recently used bitmaps are evicted once the cache is full.
     * ImageLoader only runs on the main thread, so the cache sees one thread.
     */
    private static class Cache implements ImageLoader.ImageCache {
        // Sized in kilobytes: an eighth of the memory the app may use.
        private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String url, Bitmap bitmap) {
                // Sizes are in kilobytes to match the capacity set above, which for a 256 MB heap
                // is 262144 / 8 = 32768 KB.
                return bitmap.getByteCount() / 1024;
            }
        };

        @Override
        public Bitmap getBitmap(String url) {
            return cache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            cache.put(url, bitmap);
        }
    }
}
