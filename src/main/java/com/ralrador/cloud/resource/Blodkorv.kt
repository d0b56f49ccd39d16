/*
 * Declares callback-based network access: JSON GET and POST with headers, bitmap downloads, and
 * resolving a path to a video URI string, each reporting through Volley listeners.
 */
package com.ralrador.cloud.resource

import android.graphics.Bitmap
import com.android.volley.Response
import java.util.HashMap
import org.json.JSONObject

interface Blodkorv {
    fun getResource(
        path: String,
        header: HashMap<String, String>,
        callback: Response.Listener<JSONObject>,
        errorCallback: Response.ErrorListener,
    )

    fun postResource(
        path: String,
        header: HashMap<String, String>,
        params: JSONObject,
        callback: Response.Listener<JSONObject>,
        errorCallback: Response.ErrorListener,
    )
    fun getImage(
        path: String,
        callback: Response.Listener<Bitmap>,
        errorCallback: Response.ErrorListener,
    )
    /**
     * Unlike the other methods, this one takes no error listener.
     */
    fun getVideoURI(path: String, callback: Response.Listener<String>)
}
