/*
 * Serializable data class holding a video's id and URL, built from a JSON object by the static
 * factory in its companion.
 */
package com.ralrador.cloud.resource

import java.io.Serializable

import org.json.JSONException
import org.json.JSONObject

/**
 * Represents a video.
 */
data class BlodkorvVideo(val id: Int,
                         val url: String) : Serializable {

    companion object {

        /**
         * Creates [BlodkorvVideo] from JSON object.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun fromJsonObject(jsonObject: JSONObject): BlodkorvVideo {
            // Both keys are required: getInt and getString throw JSONException when either is
            // missing.
            val id = jsonObject.getInt("id")
            val url = jsonObject.getString("url")
            return BlodkorvVideo(id, url)
        }

    }

}
