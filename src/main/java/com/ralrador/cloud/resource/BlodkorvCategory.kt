/*
 * Id and title pair parsed from JSON and Serializable for Intent extras.
 */
package com.ralrador.cloud.resource

import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

data class BlodkorvCategory(
    val id: Int,
    val title: String
) : Serializable {
    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun fromJsonObject(jsonObject: JSONObject): BlodkorvCategory {
            // getInt also accepts a numeric string such as "7"; a missing key or non-numeric value
            // throws JSONException.
            val id = jsonObject.getInt("id")
            val title = jsonObject.getString("title")
            return BlodkorvCategory(id, title)
        }
    }
}
