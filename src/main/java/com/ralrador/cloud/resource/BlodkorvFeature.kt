/*
 * Turns one feature object from the Blodkorv API JSON into an immutable, serializable
 * BlodkorvFeature. fromJsonObject reads the required scalar fields first. It then walks the tags,
 * areas, images and videos arrays by index and hands each element to that type's own
 * fromJsonObject. Areas are parsed only when the caller passes getAreas = true, while the tags,
 * images and videos arrays are always required.
 */
package com.ralrador.cloud.resource

import java.io.Serializable

import kotlin.jvm.JvmStatic

import org.json.JSONObject

data class BlodkorvFeature(val id: Int,
                           val latitude: String,
                           val longitude: String,
                           val altitude: String,
                           val title: String,
                           val tldr: String,
                           val tourable: Boolean,
                           val enterable: Boolean,
                           val wheelchairAccessible: Boolean,
                           val genderNeutralBathrooms: Boolean,
                           val tags: List<BlodkorvTag>,
                           val areas: List<BlodkorvArea>?,
                           val images: List<BlodkorvImage>,
                           val videos: List<BlodkorvVideo>) : Serializable {
    companion object {
        @JvmStatic
        /***
         * Returns immutable BlodkorvFeature from the given JSONObject from Blodkorv API.
         */
        fun fromJsonObject(jsonObject: JSONObject, getAreas: Boolean = false): BlodkorvFeature {
            // The get* lookups are strict: a missing key or an unconvertible value throws
            // JSONException, so one bad field aborts the whole parse.
            val id = jsonObject.getInt("id")
            val latitude = jsonObject.getString("latitude")
            val longitude = jsonObject.getString("longitude")
            val altitude = jsonObject.getString("altitude")
            val title = jsonObject.getString("title")
            val tldr = jsonObject.getString("tldr")
            val tourable = jsonObject.getBoolean("tourable")
            val enterable = jsonObject.getBoolean("enterable")
            val wheelchairAccessible = jsonObject.getBoolean("wheelchair_accessible")
            val genderNeutralBathrooms = jsonObject.getBoolean("has_gender_neutral_bathrooms")

            val tagsJsonArray = jsonObject.getJSONArray("tags")
            // Indexes from 0 until length, so an array of three tags yields indices 0, 1 and 2,
            // and an empty array yields an empty list; a non-object element makes getJSONObject
            // throw.
            val tags = (0 until tagsJsonArray.length())
                    .map { tagsJsonArray.getJSONObject(it) }
                    .map { BlodkorvTag.fromJsonObject(it) }


            // There are three outcomes: getAreas false gives an empty list, getAreas true with no
            // usable "areas" array gives null through optJSONArray, and otherwise the parsed list.
            // Callers can tell "not requested" from "absent" by empty versus null.
            val areas = if (getAreas) {
                jsonObject.optJSONArray("areas")?.let { areasJsonArray ->
                    (0 until areasJsonArray.length())
                            .map { areasJsonArray.getJSONObject(it) }
                            .map { BlodkorvArea.fromJsonObject(it) }
                }
            } else {
                emptyList()
            }

            val imagesJsonArray = jsonObject.getJSONArray("images")
            val images = (0 until imagesJsonArray.length())
                    .map { imagesJsonArray.getJSONObject(it) }
                    .map { BlodkorvImage.fromJsonObject(it) }

            val videosJsonArray = jsonObject.getJSONArray("videos")
            val videos = (0 until videosJsonArray.length())
                    .map { videosJsonArray.getJSONObject(it) }
                    .map { BlodkorvVideo.fromJsonObject(it) }

            // The arguments are positional and must follow the constructor's order.
            return BlodkorvFeature(id, latitude, longitude, altitude, title, tldr, tourable,
                    enterable, wheelchairAccessible, genderNeutralBathrooms, tags,
                    areas, images, videos)
        }
    }
}
