/*
 * Builds an immutable, Serializable question record from one JSON object, copying scalar fields
 * directly and turning the nested "tags" array into a list of BlodkorvTag values. Any missing or
 * mistyped key makes the JSONObject getter throw JSONException, so no partial object is returned.
 */
package com.ralrador.cloud.resource

import java.io.Serializable

import org.json.JSONObject

data class BlodkorvQuestion(
    val id: Int,
    val categorized: Boolean,
    val multi: Boolean,
    val index: Int,
    val title: String,
    val subtitle: String,
    val tags: List<BlodkorvTag>
) : Serializable {

    companion object {

        @JvmStatic
        fun fromJsonObject(jsonObject: JSONObject): BlodkorvQuestion {
            return BlodkorvQuestion(
                jsonObject.getInt("id"),
                jsonObject.getBoolean("categorized"),
                jsonObject.getBoolean("multi"),
                jsonObject.getInt("index"),
                jsonObject.getString("title"),
                jsonObject.getString("subtitle"),
                jsonObject.let {
                    // Tags keep their array order, and an empty array gives an empty list; every
                    // element must be a JSON object, or getJSONObject throws.
                    val array = it.getJSONArray("tags")
                    (0 until array.length())
                        .map { array.getJSONObject(it) }
                        .map { BlodkorvTag.fromJsonObject(it) }
                }
            )
        }

    }
}
