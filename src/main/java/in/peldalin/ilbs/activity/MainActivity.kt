/*
 * Builds the launcher screen: sets the toolbar as the action bar, wires the drawer fragment from
 * the layout to the drawer layout and toolbar, then selects the home item so the first content
 * appears without a tap.
 */
package `in`.peldalin.ilbs.activity

import android.os.Bundle
import `in`.peldalin.ilbs.R
import `in`.peldalin.ilbs.fragment.FragmentDrawer
import kotlinx.android.synthetic.main.activity_main.*

/**
 * The launcher: the toolbar, the drawer with FragmentDrawer, and the dashboard in container_body.
 */
class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)
        val drawerFragment = supportFragmentManager.findFragmentById(R.id.fragment_navigation_drawer) as FragmentDrawer
        drawerFragment.setUp(this, R.id.fragment_navigation_drawer, drawer_layout, toolbar)
        drawerFragment.callItem(R.id.home)
    }
}
