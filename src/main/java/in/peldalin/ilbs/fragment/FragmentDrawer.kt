/*
 * Builds the navigation drawer and sends each menu choice either to a fragment swap or to a new
 * activity. The host activity must call setUp after this fragment's view exists, because setUp
 * reads that view, stores the drawer layout and its pane, attaches the toggle and listener, and
 * sets which menu items are visible. A selection goes to onNavigationItemSelected, which runs
 * callItem and then closes the pane that setUp stored. Registration is judged by
 * SharedPreferenceManager's device_id: an empty value hides the family-risk and profile items and
 * blocks them with a toast.
 */
package `in`.peldalin.ilbs.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import `in`.peldalin.ilbs.R
import `in`.peldalin.ilbs.activity.AboutUsActivity
import `in`.peldalin.ilbs.activity.CenterListActivity
import `in`.peldalin.ilbs.activity.QuestionnarieListViewActivity
import `in`.peldalin.ilbs.activity.RegistrationActivity
import `in`.peldalin.ilbs.uiutil.SharedPreferenceManager

import org.eldario.irconcsr.fragment.DashbordFragment

class FragmentDrawer : Fragment(), NavigationView.OnNavigationItemSelectedListener {

    private var icon: IntArray? = null
    private var mDrawerToggle: ActionBarDrawerToggle? = null
    private var mDrawerLayout: DrawerLayout? = null
    private var containerView: View? = null
    /**
     * Host activity captured in onCreate; used for the preference lookups, toasts and intents in
     * callItem and hideItem.
     */
    private var activity: Activity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity = getActivity()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


    }

    /**
     * Runs at the end of setUp and needs the fragment's view: the family-risk and profile items
     * are visible only when device_id is not empty.
     */
    private fun hideItem() {
        val navigationView = view!!.findViewById<NavigationView>(R.id.nav_view)
        val nav_Menu = navigationView.getMenu()

        if (SharedPreferenceManager(this@FragmentDrawer.activity!!.applicationContext).device_id.equals("")) {
            nav_Menu.findItem(R.id.hepetatis_risk_for_family_member).setVisible(false)
            nav_Menu.findItem(R.id.profile).setVisible(false)

        } else {
            nav_Menu.findItem(R.id.hepetatis_risk_for_family_member).setVisible(true)
            nav_Menu.findItem(R.id.profile).setVisible(true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_navigation_drawer, container, false)
    }

    /**
     * containerView is the drawer pane looked up by fragmentId in the host activity;
     * onNavigationItemSelected closes that pane, so selections depend on setUp having run.
     */
    fun setUp(activity: Activity, fragmentId: Int, drawerLayout: DrawerLayout, toolbar: Toolbar?) {
        containerView = getActivity()!!.findViewById(fragmentId)
        mDrawerLayout = drawerLayout
        mDrawerToggle = object : ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                getActivity()!!.invalidateOptionsMenu()
            }

            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
                getActivity()!!.invalidateOptionsMenu()
            }

            // Fades the toolbar as the drawer opens: slideOffset runs from 0 to 1, so alpha goes
            // from 1 to 0.5, and a half-open drawer (0.5) gives 0.75.
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                super.onDrawerSlide(drawerView, slideOffset)
                if (toolbar != null) {
                    toolbar.alpha = 1 - slideOffset / 2
                }
            }
        }

        val navigationView = view!!.findViewById<NavigationView>(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)

        mDrawerLayout!!.setDrawerListener(mDrawerToggle)
        // syncState is posted to the drawer's message queue so that it runs after the layout has
        // set up the drawer state, keeping the toggle icon in step with it.
        mDrawerLayout!!.post({
            mDrawerToggle!!.syncState()
        })

        hideItem()
    }

    /**
     * Returning true marks the item as handled and selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        callItem(item.itemId)

        mDrawerLayout!!.closeDrawer(containerView!!)

        return true
    }

    /**
     * Only the home id and unknown ids set a fragment; every other branch starts an activity or
     * shows a toast and leaves the current fragment in place.
     */
    fun callItem(itemId: Int) {

        var fragment: android.support.v4.app.Fragment? = null
        when (itemId) {
            R.id.home -> {
                fragment = DashbordFragment()
            }

            // With an empty device_id the user is treated as not registered and only sees the
            // not_register message.
            R.id.hepetatis_risk_for_family_member -> if (SharedPreferenceManager(this@FragmentDrawer.activity!!.applicationContext).device_id.equals("")) {
                Toast.makeText(activity, activity!!.getString(R.string.not_register), Toast.LENGTH_SHORT).show()
            } else {
                startActivity(Intent(activity, QuestionnarieListViewActivity::class.java))
            }
            R.id.about_us -> startActivity(Intent(activity, AboutUsActivity::class.java))

            R.id.center_list -> startActivity(Intent(activity, CenterListActivity::class.java))


            R.id.profile -> {
                if (SharedPreferenceManager(this@FragmentDrawer.activity!!.applicationContext).device_id.equals("")) {
                    Toast.makeText(activity, activity!!.getString(R.string.not_register), Toast.LENGTH_SHORT).show()
                } else {
                    // The from_profile extra tells RegistrationActivity that it was opened from
                    // the profile item.
                    startActivity(Intent(activity, RegistrationActivity::class.java).putExtra("from_profile", true))
                }
            }

            else -> {
                fragment = DashbordFragment()
            }
        }

        // The current content of container_body is replaced only when a fragment was chosen;
        // commit schedules the transaction instead of running it at once.
        if (fragment != null) {
            val fragmentTransaction = getActivity()!!.supportFragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.container_body, fragment)
            fragmentTransaction.commit()

        }
    }

}
