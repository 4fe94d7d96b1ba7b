/*
 * Inflates the dashboard layout and turns two of its cards into shortcuts. One card opens the
 * disclaimer screen, and the other opens the FAQ screen with fixed extras.
 */
package org.eldario.irconcsr.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.CardView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import `in`.peldalin.ilbs.R
import `in`.peldalin.ilbs.activity.DisclaimerActivity
import `in`.peldalin.ilbs.activity.FAQActivity

class DashbordFragment : Fragment() {

    /**
     * Kept after inflation and reassigned on each onCreateView call.
     */
    private var rootView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_dashboard, container, false)
        // Listeners are attached before returning, so the cards respond as soon as the fragment's
        // view is shown.
        initView(rootView!!)
        return rootView
    }

    private fun initView(rootView: View) {
        rootView.findViewById<CardView>(R.id.cardview2)
                .setOnClickListener {
                    startActivity(Intent(activity, DisclaimerActivity::class.java))
                }

        rootView.findViewById<CardView>(R.id.cardview1)
                .setOnClickListener {
                    // Both extras are sent with constant values on every click.
                    startActivity(Intent(activity, FAQActivity::class.java)
                            .putExtra("question_id", "")
                            .putExtra("title", ""))
                }

    }
}
