/*
 * Keeps the running Application in a static slot set in onCreate. Any screen can queue a Volley
 * request under a tag on VolleyImageLoader's shared queue, so requests can later be cancelled by
 * that tag.
 */
package `in`.peldalin.ilbs.uiutil

import android.app.Application
import com.android.volley.Request

/**
 * The Application: every screen queues its web requests here, on VolleyImageLoader's queue.
 */
class ApplicationController : Application() {

    override fun onCreate() {
        super.onCreate()
        mInstance = this
    }

    fun <T> addToRequestQueue(request: Request<T>, tag: String) {
        request.tag = tag
        VolleyImageLoader.getInstance(this).requestQueue.add(request)
    }

    companion object {
        private var mInstance: ApplicationController? = null

        @Synchronized
        fun getInstance(): ApplicationController? {
            // Null until the Application's onCreate has run.
            return mInstance
        }
    }
}
