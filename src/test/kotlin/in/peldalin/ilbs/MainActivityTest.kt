/*
 * Drives MainActivity. It checks the dashboard shown at start, the up arrow opening the drawer,
 * and the dashboard cards and drawer items starting their screens. It also checks which drawer
 * items a registered or an unregistered user sees. Drawer choices go straight to FragmentDrawer's
 * onNavigationItemSelected with the real menu item, skipping the drawer's own touch handling.
 */
package `in`.peldalin.ilbs

import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.Toolbar
import `in`.peldalin.ilbs.activity.AboutUsActivity
import `in`.peldalin.ilbs.activity.CenterListActivity
import `in`.peldalin.ilbs.activity.DisclaimerActivity
import `in`.peldalin.ilbs.activity.FAQActivity
import `in`.peldalin.ilbs.activity.MainActivity
import `in`.peldalin.ilbs.activity.QuestionnarieListViewActivity
import `in`.peldalin.ilbs.activity.RegistrationActivity
import `in`.peldalin.ilbs.fragment.FragmentDrawer
import org.eldario.irconcsr.fragment.DashbordFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class MainActivityTest : AppTest() {

    private fun menu(main: MainActivity) = main.findViewById<NavigationView>(R.id.nav_view).menu

    private fun choose(main: MainActivity, id: Int) {
        val drawer = main.supportFragmentManager.findFragmentById(R.id.fragment_navigation_drawer) as FragmentDrawer
        drawer.onNavigationItemSelected(menu(main).findItem(id))
    }

    @Test
    fun startShowsDashboardAndDrawerOpensScreens() {
        val main = start(MainActivity::class.java)
        val dashboard = main.supportFragmentManager.findFragmentById(R.id.container_body)
        // MainActivity's callItem(R.id.home) has already put the dashboard into container_body
        // during onCreate.
        assertTrue(dashboard is DashbordFragment)
        // On this screen the up arrow is expected to open the start drawer rather than go back.
        upArrow(main.findViewById<Toolbar>(R.id.toolbar))
        val drawerLayout = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        // the drawer slides in as it is drawn: computeScroll is the drawing's step
        waitUntil { drawerLayout.computeScroll(); drawerLayout.isDrawerOpen(GravityCompat.START) }

        main.findViewById<android.view.View>(R.id.cardview1).performClick()
        // started consumes each intent, so each check sees only the click just made.
        assertEquals(FAQActivity::class.java.name, started(main)!!.component!!.className)
        main.findViewById<android.view.View>(R.id.cardview2).performClick()
        assertEquals(DisclaimerActivity::class.java.name, started(main)!!.component!!.className)

        choose(main, R.id.about_us)
        assertEquals(AboutUsActivity::class.java.name, started(main)!!.component!!.className)
        choose(main, R.id.center_list)
        assertEquals(CenterListActivity::class.java.name, started(main)!!.component!!.className)
        choose(main, R.id.home)
        // Choosing home again replaces the fragment; the check waits for a new instance and then
        // confirms it is a dashboard again.
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.container_body) !== dashboard }
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container_body) is DashbordFragment)
    }

    @Test
    fun unregisteredDrawerHidesFamilyRiskAndProfile() {
        // Without a stored device_id, the family-risk and profile items stay hidden.
        val main = start(MainActivity::class.java)
        assertFalse(menu(main).findItem(R.id.hepetatis_risk_for_family_member).isVisible)
        assertFalse(menu(main).findItem(R.id.profile).isVisible)
        // Hidden items can still be chosen here: family risk answers with the not-registered
        // toast, and profile starts nothing.
        choose(main, R.id.hepetatis_risk_for_family_member)
        assertEquals(app.getString(R.string.not_register), toast())
        choose(main, R.id.profile)
        assertNull(started(main))
    }

    @Test
    fun registeredDrawerOpensMemberListAndProfile() {
        // Any stored device_id, even one the server never issued, is enough to show both items,
        // because no request is checked here.
        prefs.device_id = "device-key"
        val main = start(MainActivity::class.java)
        assertTrue(menu(main).findItem(R.id.hepetatis_risk_for_family_member).isVisible)
        assertTrue(menu(main).findItem(R.id.profile).isVisible)
        choose(main, R.id.hepetatis_risk_for_family_member)
        assertEquals(QuestionnarieListViewActivity::class.java.name, started(main)!!.component!!.className)
        choose(main, R.id.profile)
        val profile = started(main)!!
        assertEquals(RegistrationActivity::class.java.name, profile.component!!.className)
        // The profile item reuses RegistrationActivity, marked with from_profile true.
        assertTrue(profile.getBooleanExtra("from_profile", false))
    }
}
