/*
 * Serializable data class holding a section's id, title and body, built from a JSON object by the
 * static factory in its companion.
 */
package com.ralrador.cloud.resource

import java.io.Serializable

import org.json.JSONException
import org.json.JSONObject

/**
 * Represents a Blodkorv section.
 */
data class BlodkorvSection(val id: Int,
                           val title: String,
                           val body: String) : Serializable {

    companion object {

        /**
         * Creates [BlodkorvSection] from JSON object.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun fromJsonObject(jsonObject: JSONObject): BlodkorvSection {
            // getInt and getString throw JSONException when a key is missing or cannot be coerced,
            // so all three fields are required.
            val id = jsonObject.getInt("id")
            val title = jsonObject.getString("title")
            val body = jsonObject.getString("body")
            return BlodkorvSection(id, title, body)
        }

    }

}
