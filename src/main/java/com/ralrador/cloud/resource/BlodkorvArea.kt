/*
 * Immutable area record parsed from JSON, with its sections kept in order. Being Serializable lets
 * it travel in Intent extras.
 */
package com.ralrador.cloud.resource

import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

data class BlodkorvArea(
    val id: Int,
    val title: String,
    val tldr: String,
    val emoji: String,
    val sections: List<BlodkorvSection>
) : Serializable {
    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun fromJsonObject(jsonObject: JSONObject): BlodkorvArea {
            val id = jsonObject.getInt("id")
            val title = jsonObject.getString("title")
            val tldr = jsonObject.getString("tldr")
            val emoji = jsonObject.getString("emoji")
            val sectionsArray = jsonObject.getJSONArray("sections")
            // Sections keep the array order; an empty array gives an empty list. Any missing key
            // or wrongly typed value, here or inside a section, throws JSONException.
            val sections = (0 until sectionsArray.length())
                .map { sectionsArray.getJSONObject(it) }
                .map { BlodkorvSection.fromJsonObject(it) }
            return BlodkorvArea(id, title, tldr, emoji, sections)
        }
    }
}
