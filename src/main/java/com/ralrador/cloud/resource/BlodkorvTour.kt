/*
 * Serializable metadata for a tour, parsed leniently from JSON: scalar fields fall back to
 * defaults instead of throwing, and the features and headline image are built through their own
 * factories.
 */
package com.ralrador.cloud.resource

import java.io.Serializable

import org.json.JSONObject

/**
 * Represents a Blodkorv tour metadata.
 */
data class BlodkorvTour(val id: Int,
                        val type: String,
                        val title: String,
                        val tldr: String,
                        val durationInMinutes: Int,
                        val features: List<BlodkorvFeature>,
                        val image: BlodkorvImage?) : Serializable {

    companion object {

        /**
         * Creates [BlodkorvTour] from JSON object.
         */
        @JvmStatic
        fun fromJsonObject(jsonObject: JSONObject): BlodkorvTour {
            // A missing or non-numeric id or duration becomes -1, and missing strings become
            // empty.
            val id = jsonObject.optInt("id", -1)
            val type = jsonObject.optString("type", "")
            val title = jsonObject.optString("title", "")
            val tldr = jsonObject.optString("tldr", "")
            val durationInMinutes = jsonObject.optInt("duration_in_minutes", -1)

            val featuresJsonArray = jsonObject.optJSONArray("features")
            // Each array element is read with getJSONObject, which throws JSONException for a
            // non-object entry, and each is passed to the feature factory with true; a missing
            // array gives emptyList(), and three objects give three features in array order.
            val features =
                featuresJsonArray?.let { 0.until(featuresJsonArray.length()).map { featuresJsonArray.getJSONObject(it) }.map {
                    BlodkorvFeature.fromJsonObject(it, true) } } ?: emptyList()

            // The image comes from the headline_image key; when that key is absent, image is null.
            val imageJsonObject = jsonObject.optJSONObject("headline_image")
            val image = imageJsonObject?.let { BlodkorvImage.fromJsonObject(it) }

            return BlodkorvTour(id, type, title, tldr, durationInMinutes, features, image)
        }

    }

}
