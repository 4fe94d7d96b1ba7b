/*
 * Provides one process-wide Volley RequestQueue and ImageLoader, which the first getInstance call
 * creates and later calls reuse. The queue caches HTTP responses on disk under the app cache
 * directory and starts its dispatchers as soon as it is built. The loader keeps bitmaps, rescaled
 * to 512 px wide, in an in-memory LRU cache of 20 entries keyed by URL.
 */
package `in`.peldalin.ilbs.uiutil

import android.content.Context
import android.graphics.Bitmap
import android.support.v4.util.LruCache
import com.android.volley.RequestQueue
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.DiskBasedCache
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.ImageLoader

class VolleyImageLoader private constructor(context: Context) {

    private var queue: RequestQueue? = null
    val imageLoader: ImageLoader

    val requestQueue: RequestQueue
        get() {
            if (queue == null) {
                // A limit of 10 * 1024 * 1024 bytes gives a 10 MiB disk cache.
                val cache = DiskBasedCache(appContext!!.cacheDir, 10 * 1024 * 1024)
                val network = BasicNetwork(HurlStack())
                queue = RequestQueue(cache, network).apply {
                    start()
                }
            }

            return queue!!
        }

    init {
        // appContext must be set before requestQueue is read, because its getter dereferences it
        // with !!.
        appContext = context
        queue = requestQueue

        // Bitmaps are scaled to a width of 512 px, keeping the aspect ratio
        imageLoader = ImageLoader(queue, object : ImageLoader.ImageCache {
            private val cache = LruCache<String, Bitmap>(20)

            override fun getBitmap(url: String): Bitmap? {
                var bm = cache.get(url)
                if (bm != null) {
                    // putBitmap already stores bitmaps 512 px wide, so on a hit the ratio is 1.0
                    // and the size stays the same.
                    val ratio = 512.0 / bm.getWidth()
                    val w = 512
                    val h = (ratio * bm.getHeight()).toInt()
                    bm = Bitmap.createScaledBitmap(bm, w, h, true)
                }
                return bm
            }

            override fun putBitmap(url: String, bitmap: Bitmap) {
                // For example, 1024x768 gives ratio 0.5 and is stored as 512x384, while 256x100
                // gives ratio 2.0 and is upscaled to 512x200.
                val ratio = 512.0 / bitmap.getWidth()
                val w = 512
                val h = (ratio * bitmap.getHeight()).toInt()
                val bm = Bitmap.createScaledBitmap(bitmap, w, h, true)
                cache.put(url, bm)
            }
        })
    }

    companion object {
        private var appContext: Context? = null
        private var instance: VolleyImageLoader? = null

        /**
         * Synchronized so that concurrent first calls build only one instance; later calls ignore
         * the context they pass.
         */
        @Synchronized
        fun getInstance(context: Context): VolleyImageLoader {
            if (instance == null) {
                instance = VolleyImageLoader(context)
            }

            return instance!!
        }
    }
}
