// STAND-IN: the device. Robolectric hosts the app here: this starts the web API's stand-in
// (ApiStandIn) on 127.0.0.1, points the app at it, starts the launcher activity and prints what
// the screen shows. Run it with: mvn -q test -Dtest=StartApp
package stubs

import android.support.design.widget.NavigationView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import `in`.peldalin.ilbs.R
import `in`.peldalin.ilbs.activity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        System.setProperty("ilbs.base_url", ApiStandIn.start())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("== ${activity.javaClass.simpleName}")
        show(activity.findViewById(R.id.container_body), "")
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        println("== drawer")
        (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.forEach { println("  ${it.title}") }
        ApiStandIn.stop()
    }

    private fun show(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val name = if (view.id > 0) view.resources.getResourceEntryName(view.id) else ""
        println("$indent${view.javaClass.simpleName} $name ${(view as? TextView)?.text ?: ""}")
        if (view is ViewGroup) (0 until view.childCount).forEach { show(view.getChildAt(it), "$indent  ") }
    }
}
