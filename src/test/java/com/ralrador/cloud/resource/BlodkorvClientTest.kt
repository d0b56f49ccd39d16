package com.ralrador.cloud.resource

import android.graphics.Bitmap
import android.os.Looper
import com.android.volley.Response
import com.ralrador.cloud.TestBackend
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class BlodkorvClientTest {
    private lateinit var school: BlodkorvSchool

    @Before
    fun setUp() {
        school = TestBackend.loadSchool()
    }

    /** The categories the client makes of one server answer. */
    private fun categoriesFrom(answer: String): Map<Int, BlodkorvCategory>? {
        val paths = ArrayList<String>()
        val client = BlodkorvClient(object : Blodkorv {
            override fun getResource(path: String, header: HashMap<String, String>,
                                     callback: Response.Listener<JSONObject>, errorCallback: Response.ErrorListener) {
                paths.add(path)
                callback.onResponse(JSONObject(answer))
            }
            override fun postResource(path: String, header: HashMap<String, String>, params: JSONObject,
                                      callback: Response.Listener<JSONObject>, errorCallback: Response.ErrorListener) {}
            override fun getImage(path: String, callback: Response.Listener<Bitmap>, errorCallback: Response.ErrorListener) {}
            override fun getVideoURI(path: String, callback: Response.Listener<String>) {}
        })
        client.currentSchool = school
        var result: Map<Int, BlodkorvCategory>? = mapOf()
        client.getCategories({ result = it }, {})
        assertEquals(listOf("${school.sid}/categories"), paths)
        return result
    }

    @Test
    fun resourcesAreKeyedByIdAndAMissingRootKeyOrMalformedItemGivesNull() {
        assertEquals(mapOf(3 to BlodkorvCategory(3, "Engineering"), 4 to BlodkorvCategory(4, "Art")),
            categoriesFrom("""{"categories":[{"id":3,"title":"Engineering"},{"id":4,"title":"Art"}]}"""))
        assertNull(categoriesFrom("""{"tags":[{"id":3,"title":"Engineering"}]}"""))
        assertNull(categoriesFrom("""{"categories":[{"id":3,"title":"Engineering"},{"id":4}]}"""))
    }

    @Test
    fun anImageReachesItsCallbackOnlyOnceLoaded() {
        val bitmaps = CopyOnWriteArrayList<Bitmap?>()
        GlobalData.getInstance(RuntimeEnvironment.getApplication()).withImage(school.logo) { bitmaps += it }
        TestBackend.waitFor("the logo") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            bitmaps.isNotEmpty()
        }
        assertNotNull(bitmaps.single())
    }
}
