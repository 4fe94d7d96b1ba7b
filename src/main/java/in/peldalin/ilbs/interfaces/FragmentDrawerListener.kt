/*
 * Callback through which a selected drawer item's view and position are delivered.
 */
package `in`.peldalin.ilbs.interfaces

import android.view.View

interface FragmentDrawerListener {
    fun onDrawerItemSelected(view: View, position: Int)
}
