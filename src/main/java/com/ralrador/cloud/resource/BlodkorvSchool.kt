/*
 * Maps one JSON object onto an immutable, Serializable school record, reading text fields directly
 * and handing four nested objects to BlodkorvImage.fromJsonObject. Construction is all-or-nothing:
 * a missing key, or a nested entry that is not an object, throws JSONException before any
 * BlodkorvSchool exists.
 */
package com.ralrador.cloud.resource

import java.io.Serializable

import org.json.JSONObject

/**
 * Colors, URL and coordinates are kept as the raw strings from JSON; nothing here validates or
 * converts them to numbers.
 */
data class BlodkorvSchool(
    val sid: String,
    val title: String,
    val short_title: String,
    val location: String,
    val about: String,
    val homepage_illustration: BlodkorvImage,
    val homepage_image: BlodkorvImage,
    val conclusion_illustration: BlodkorvImage,
    val logo: BlodkorvImage,
    val contact_url: String,
    val primary_color: String,
    val secondary_color: String,
    val primary_text_color: String,
    val latitude: String,
    val longitude: String

) : Serializable {

    companion object {

        /**
         * JvmStatic lets Java callers write BlodkorvSchool.fromJsonObject(json) without going
         * through Companion.
         */
        @JvmStatic
        fun fromJsonObject(jsonObject: JSONObject): BlodkorvSchool {
            // Arguments are positional, so their order must match the constructor exactly;
            // swapping two string keys would compile but silently mislabel fields.
            return BlodkorvSchool(
                jsonObject.getString("sid"),
                jsonObject.getString("title"),
                jsonObject.getString("short_title"),
                jsonObject.getString("location"),
                jsonObject.getString("about"),
                BlodkorvImage.fromJsonObject(jsonObject.getJSONObject("homepage_illustration")),
                BlodkorvImage.fromJsonObject(jsonObject.getJSONObject("homepage_image")),
                BlodkorvImage.fromJsonObject(jsonObject.getJSONObject("conclusion_illustration")),
                BlodkorvImage.fromJsonObject(jsonObject.getJSONObject("logo")),
                jsonObject.getString("contact_url"),
                jsonObject.getString("primary_color"),
                jsonObject.getString("secondary_color"),
                jsonObject.getString("primary_text_color"),
                jsonObject.getString("latitude"),
                jsonObject.getString("longitude")
            )
        }

    }
}
