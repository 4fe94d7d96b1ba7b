/*
 * Maps the toolbar's home item to a back press and consumes the event; every other menu item falls
 * through to AppCompatActivity's own handling.
 */
package `in`.peldalin.ilbs.activity

import android.support.v7.app.AppCompatActivity
import android.view.MenuItem

/**
 * Every screen shows the toolbar's up arrow; it goes back, as QAActivity's own override does.
 */
open class BaseActivity : AppCompatActivity() {

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
