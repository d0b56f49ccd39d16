/*
 * Parses one image entry from the Blodkorv API into an immutable record holding its id, its title
 * and its small, medium and large URLs.
 */
package com.ralrador.cloud.resource

import java.io.Serializable

import kotlin.jvm.JvmStatic

import org.json.JSONObject

data class BlodkorvImage(val id: Int,
                         val title: String,
                         val urlSmall: String,
                         val urlMedium: String,
                         val urlLarge: String) : Serializable {
    companion object {
        /**
         * Returns a parsed immutable BlodkorvImage from a JSONObject from the Blodkorv API
         */
        @JvmStatic
        fun fromJsonObject(jsonObject: JSONObject): BlodkorvImage {
            val id = jsonObject.getInt("id")
            // Title is the only optional field here: a missing key yields an empty string, while
            // the id and URL lookups throw JSONException.
            val title = jsonObject.optString("title", "")
            val urlSmall = jsonObject.getString("url_small")
            val urlMedium = jsonObject.getString("url_medium")
            val urlLarge = jsonObject.getString("url_large")
            return BlodkorvImage(id, title, urlSmall, urlMedium, urlLarge)
        }
    }
}
