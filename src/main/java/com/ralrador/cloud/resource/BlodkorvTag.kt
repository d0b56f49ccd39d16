/*
 * Serializable data class for a tag, built from JSON; the id, category_id and title keys are
 * required, while the question id and the nested category are optional.
 */
package com.ralrador.cloud.resource

import java.io.Serializable

import org.json.JSONException
import org.json.JSONObject

/**
 * Represents a tag.
 */
data class BlodkorvTag(val id: Int,
                       val categoryId: Int,
                       val questionId: Int,
                       val title: String,
                       val category: BlodkorvCategory?) : Serializable {

    companion object {

        /**
         * Creates [BlodkorvTag] from JSON object.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun fromJsonObject(jsonObject: JSONObject): BlodkorvTag {
            val id = jsonObject.getInt("id")
            val categoryId = jsonObject.getInt("category_id")
            // A question_id that is absent or not numeric becomes -1 rather than throwing.
            val questionId = jsonObject.optInt("question_id", -1)
            val title = jsonObject.getString("title")

            // The nested category is parsed only when the key holds an object; otherwise category
            // stays null, even though category_id is still required above.
            val categoryJsonObject = jsonObject.optJSONObject("category")
            val category = categoryJsonObject?.let { BlodkorvCategory.fromJsonObject(it) }

            return BlodkorvTag(id, categoryId, questionId, title, category)
        }

    }

}
