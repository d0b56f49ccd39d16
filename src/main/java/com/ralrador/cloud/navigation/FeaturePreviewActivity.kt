/*
 * Shows a single tour stop (its title, summary and tags) and lets the user close it, delete it,
 * redirect to it or read more about it. The feature and tour arrive as serializable intent extras
 * in onCreate and must be set before any click handler runs. Delete and redirect each ask for
 * confirmation in a dialog. They then hand the feature back to the caller as an OK result with a
 * distinct action code and finish. Read-more instead opens the full-content screen for the whole
 * tour, pointed at this stop's index.
 */
package com.ralrador.cloud.navigation

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralrador.cloud.Lib
import com.ralrador.cloud.R
import com.ralrador.cloud.adapter.TagListAdapter
import com.ralrador.cloud.content.NewFullContentActivity
import com.ralrador.cloud.resource.BlodkorvFeature
import com.ralrador.cloud.resource.BlodkorvTour

class FeaturePreviewActivity : AppCompatActivity() {

    /**
     * Both are filled in onCreate from the launching intent; reading either before that throws.
     */
    private lateinit var feature: BlodkorvFeature
    private lateinit var tour: BlodkorvTour

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_feature_preview)

        // The casts throw if either extra is missing or of another type, so the launcher must
        // supply both under these keys.
        feature = intent.getSerializableExtra("feature") as BlodkorvFeature
        tour = intent.getSerializableExtra("tour") as BlodkorvTour

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The up button is shown as a close icon, and onOptionsItemSelected finishes the activity
        // when it is pressed.
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close)

        (findViewById<TextView>(com.ralrador.cloud.mobile.university.washu.R.id.feature_title)).text = feature.title
        (findViewById<TextView>(com.ralrador.cloud.mobile.university.washu.R.id.feature_tldr)).text = feature.tldr
        (findViewById<RecyclerView>(R.id.feature_preview_tag_list)).apply {
            // Tags scroll horizontally in a single row.
            layoutManager = LinearLayoutManager(this@FeaturePreviewActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = TagListAdapter(feature.tags, TagListAdapter.UMBRA_LIGHT)
        }
    }

    /**
     * Click handler that ignores the view it receives. Confirming only returns a request: the
     * result intent carries the action code and the feature, and it is up to the caller that
     * started this screen for a result to act on them.
     */
    fun onClickRemove(view: View) {
        val dialog = AlertDialog.Builder(this)
            .setTitle("Delete ${feature.title} from your tour?")
            .setMessage("This action cannot be undone.")
            .setPositiveButton("Delete") { _, _ ->
                val intent = Intent()
                intent.putExtra("action", 120)
                intent.putExtra("feature", feature)
                // setResult comes before finish so that this result is the one delivered to the
                // caller.
                setResult(Activity.RESULT_OK, intent);
                finish()
            }
            .setNegativeButton("Cancel") { _, _ ->
                Lib.doNothing()
            }
            .create()
        dialog.show()
        // getButton is only usable once the dialog has been shown, so the all-caps styling is
        // switched off after show.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).isAllCaps = false
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isAllCaps = false
    }

    fun onClickRedirect(view: View) {
        val dialog = AlertDialog.Builder(this)
            .setTitle("Redirect to ${feature.title}?")
            .setMessage("Redirecting to a stop will skip all stops before it or send you back in your tour")
            .setPositiveButton("Redirect") { _, _ ->
                val intent = Intent()
                // This action code differs from the one in the delete handler, which lets the
                // caller tell the two requests apart.
                intent.putExtra("action", 121)
                intent.putExtra("feature", feature)
                setResult(Activity.RESULT_OK, intent);
                finish()
            }
            .setNegativeButton("Cancel") { _, _ ->
                Lib.doNothing()
            }
            .create()
        dialog.show()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).isAllCaps = false
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isAllCaps = false
    }

    fun onClickReadMore(view: View) {
        // get index of feature to show
        var index = -1
        // Compares every feature by equality. If several match, the last one wins; if none match,
        // index stays -1 and is passed on as is. For a tour of A, B, C and feature B, index ends
        // as 1.
        var position = 0
        for (f in tour.features) {
            if (f == feature)
                index = position
            position++
        }

        val i = Intent(this, NewFullContentActivity::class.java)
        i.putExtra("tour", tour)
        i.putExtra("includePrevNext", false)
        i.putExtra("featureIndexToShow", index)
        i.putExtra("onCampus", true)
        startActivity(i)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }
        // Super is still called after finish, and its return value is what this method reports.
        return super.onOptionsItemSelected(item)
    }
}
