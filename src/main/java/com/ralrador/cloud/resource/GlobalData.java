package com.ralrador.cloud.resource;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.VolleyError;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The global data store for app data.
 *
 * An instance of {@link Blodkorv} is instantiated here for the entire application
 * to use.
 *
 * Cached data is also stored here for quick access.
 */
public final class GlobalData {
    private BlodkorvClient blodkorvClient;


    private Map<Integer, BlodkorvFeature> features;
    private Map<Integer, BlodkorvQuestion> questions;
    private Map<Integer, BlodkorvTour> tours;
    private Map<Integer, BlodkorvCategory> categories;

    private List<BlodkorvSchool> schools;

    private static GlobalData instance;

    private GlobalData(Context applicationContext) {
        // The client is always built on the prod connection, whatever build is running.
        Blodkorv blodkorv = BlodkorvProd.getInstance(applicationContext);
        this.blodkorvClient = new BlodkorvClient(blodkorv);
    }

    /**
     * Gets the singleton instance of {@link GlobalData}.
     */
    public static synchronized GlobalData getInstance(Context applicationContext) {
        // Only the application context is its own getApplicationContext(), so an Activity or
        // Service context is rejected. This keeps the process-wide singleton from pinning a
        // short-lived context.
        if(applicationContext == null || !applicationContext.equals(applicationContext.getApplicationContext())) {
            throw new IllegalArgumentException("Must pass application context!");
        }

        if(instance == null) {
            instance = new GlobalData(applicationContext);
        }

        return instance;
    }


    /**
     * Gets a {@link BlodkorvClient} to connect to Blodkorv.
     */
    public synchronized BlodkorvClient getBlodkorvClient() {
        return blodkorvClient;
    }

    /**
     * Gets a {@link Consumer} of {@link VolleyError}s. Intended to be used as an argument in
     * BlodkorvClient calls.
     */
    public synchronized Consumer<VolleyError> getErrorHandler() {
        // Errors passed here are only logged and never reach the caller.
        return e -> blodkorvError(e);
    }




    /** Gets a {@link Bitmap} and activates a {@link Consumer} listener for it. */
    public synchronized void withImage(BlodkorvImage image, Consumer<Bitmap> resultCallback) {
        // On failure only blodkorvError runs, and resultCallback is never called.
        blodkorvClient.getImage(image.getUrlMedium(), resultCallback, e -> blodkorvError(e));
    }

    /** Gets a {@link Bitmap} and activates a {@link Consumer} listener for it. */
    public synchronized void withLargeImage(BlodkorvImage image, Consumer<Bitmap> resultCallback) {
        blodkorvClient.getImage(image.getUrlLarge(), resultCallback, e -> blodkorvError(e));
    }

    /** Gets a video URI and activates a {@link Consumer} listener for it. */
    public synchronized void withVideo(BlodkorvVideo video, Consumer<String> resultCallback) {
        blodkorvClient.getVideoURI(video.getUrl(), resultCallback);
    }

    /**
     * Passes the map of {@link BlodkorvFeature}s to the consumer, fetching and caching it on first use.
     */
    public synchronized void withFeatures(Consumer<Map<Integer, BlodkorvFeature>> featuresConsumer) {
        // features stays null until the first response arrives, so each call made meanwhile starts
        // its own fetch, and the last response to arrive is the one cached. On error nothing is
        // cached and featuresConsumer never runs, so the next call fetches again.
        if(features == null) {
            blodkorvClient.getFeatures(features -> {
                // This runs when the response arrives, after this method has returned and released
                // its lock. The unmodifiable view stops consumers from changing the cached map.
                this.features = Collections.unmodifiableMap(features);

                featuresConsumer.accept(this.features);
            }, e -> blodkorvError(e));
        } else {
            featuresConsumer.accept(this.features);
        }
    }

    /**
     * Passes the map of {@link BlodkorvQuestion}s to the listener, fetching and caching it on first use.
     */
    public synchronized void withQuestions(Consumer<Map<Integer, BlodkorvQuestion>> resultListener) {
        // Same rules as withFeatures: concurrent first calls each fetch, and on error nothing is
        // cached and resultListener never runs.
        if(questions == null) {
            blodkorvClient.getQuestions(questions -> {
                this.questions = Collections.unmodifiableMap(questions);
                resultListener.accept(this.questions);
            }, e -> blodkorvError(e));
        } else {
            resultListener.accept(this.questions);
        }
    }

    /**
     * Passes the map of {@link BlodkorvCategory}s to the listener, fetching and caching it on first use.
     */
    public synchronized void withCategories(Consumer<Map<Integer, BlodkorvCategory>> resultListener) {
        // Same caching and error rules as withFeatures.
        if(categories == null) {
            blodkorvClient.getCategories(categories -> {
                this.categories = Collections.unmodifiableMap(categories);
                resultListener.accept(this.categories);
            }, e -> blodkorvError(e));
        } else {
            resultListener.accept(this.categories);
        }

    }

    /**
     * Passes the list of {@link BlodkorvSchool}s to the listener, fetching and caching it on first use.
     */
    public synchronized void withSchools(Consumer<List<BlodkorvSchool>> resultListener) {
        withSchools(resultListener, e -> {});
    }

    /**
     * As {@link #withSchools(Consumer)}; onError also gets a failed fetch.
     */
    public synchronized void withSchools(Consumer<List<BlodkorvSchool>> resultListener, Consumer<VolleyError> onError) {
        // Same caching and error rules as withFeatures, with an unmodifiable list instead of a
        // map.
        if(schools == null) {
            blodkorvClient.getAllSchools(schools -> {
                this.schools = Collections.unmodifiableList(schools);
                resultListener.accept(this.schools);
            }, e -> {
                blodkorvError(e);
                onError.accept(e);
            });
        } else {
            resultListener.accept(this.schools);
        }
    }


    /**
     * Only logs the failure; no callback is made, so the waiting consumer never runs.
     */
    private void blodkorvError(VolleyError error) {
        System.out.println("ADORA: error in GlobalData");
        // Errors such as timeouts or lost connections carry no network response.
        if(error.networkResponse != null) {
            System.out.println("ADORA: code: "+error.networkResponse.statusCode);
        }
    }
}
