/*
 * Sends JSON GET and POST requests and loads images for the app through one Volley request queue,
 * which a synchronized getInstance builds once per process from the application context. URLs are
 * joined from fixed host constants and API version 3. The caller's params map becomes the request
 * headers, and images pass through an in-memory LRU cache keyed by URL. GET paths starting with
 * "/features" never reach the network and get three fixed features handed straight to the
 * listener. Results and failures come back only through the listeners the caller passes in.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A connection to the dev server.
 */
public final class BlodkorvDev implements Blodkorv {
    private static final String PROTOCOL = "https";

    private static final String API_LOCATION = "stage.api.tours.example";
    private static final int API_VERSION = 3;

    private static final String IMAGE_LOCATION = "img.tours.example";

    /**
     * One queue carries both the JSON requests and the image loader's fetches, so they share its
     * worker threads.
     */
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private static BlodkorvDev instance;

    /**
     * Private, so the only way in is getInstance, which keeps a single queue and cache per
     * process.
     */
    private BlodkorvDev(Context applicationContext) {
        this.requestQueue = Volley.newRequestQueue(applicationContext);
        this.imageLoader = new ImageLoader(requestQueue, new Cache());
    }

    /**
     * Only the first call's context is used; later calls return the same object whatever context
     * they pass. Taking getApplicationContext keeps the long-lived queue from holding on to an
     * Activity.
     */
    public static synchronized BlodkorvDev getInstance(Context applicationContext) {
        if(instance == null) {
            instance = new BlodkorvDev(applicationContext.getApplicationContext());
        }

        return instance;
    }


    @Override
    public void getResource(String path,
                            HashMap<String, String> params,
                            Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener) {
        System.out.println("ADORA: path: "+path);
        // Paths such as "/features" or "/features?x=1" are answered here with no request sent;
        // errorListener is never called on this branch.
        if(path.startsWith("/features")) {
            System.out.println("ADORA: detected features: "+path);
            try {
                System.out.println("ADORA: about to call onResponse");
                // The listener runs synchronously, before getResource returns, whereas network
                // results arrive later through Volley. If the text fails to parse, only a stack
                // trace is printed and the listener hears nothing.
                listener.onResponse(new JSONObject("{'features': [" +
                        "{id='1',title='Shouk',latitude='38.902749',longitude='-77.020546',altitude='40',open='true',stop='true',tldr='blah'}," +
                        "{id='2',title='White House',latitude='38.897433',longitude='-77.036591',altitude='40',open='true',stop='true',tldr='blah'}," +
                        "{id='3',title='Giant Food',latitude='38.900202',longitude='-77.001919',altitude='40',open='true',stop='true',tldr='blah'}" +
                        "]}"));
                System.out.println("ADORA: called onresponse");
            } catch (JSONException e) {
                System.out.println("ADORA: error");
                e.printStackTrace();
            }
            // Without this return the same call would also send a network GET and the listener
            // could be called twice.
            return;
        }
        String url = PROTOCOL + "://" + API_LOCATION + "/v" + API_VERSION + path;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                url,
                null,
                listener,
                errorListener) {

            // The caller's params map is sent as HTTP headers, not as query parameters.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return params;
            }

        };

        // Volley runs the request on its own threads and later calls either listener or
        // errorListener, not both.
        requestQueue.add(request);
    }

    @Override
    public void getVideoURI(String path, Response.Listener<String> listener) {
            // No request is made: the URL is built and passed to the listener at once, on the
            // caller's thread.
            listener.onResponse(PROTOCOL + "://" + IMAGE_LOCATION + path);
    }

    @Override
    public void postResource(String path,
                             HashMap<String, String> params,
                             JSONObject body,
                             Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        String url = PROTOCOL + "://" + API_LOCATION + "/v" + API_VERSION + "/" + path;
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
        String url = PROTOCOL + "://" + IMAGE_LOCATION + "" + path;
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
     * Bitmaps are keyed by full URL; the least recently used are evicted once the cache is full.
     * Volley's ImageLoader only runs on the main thread, so this cache is reached from one thread.
     */
    private static class Cache implements ImageLoader.ImageCache {
        // Sized in kilobytes: an eighth of the memory the app may use.
        private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String url, Bitmap bitmap) {
                // The cache counts kilobytes, as in its capacity: a 1000×1000 ARGB_8888 bitmap of
                // 4,000,000 bytes counts as 3906. Integer division means a bitmap under 1024 bytes
                // counts as 0.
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
