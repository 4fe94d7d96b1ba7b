/*
 * Supplies spinner rows that show each SpinnerModel's name, building the closed view and the
 * drop-down views the same way.
 */
package `in`.peldalin.ilbs.adaptor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import `in`.peldalin.ilbs.R
import `in`.peldalin.ilbs.model.SpinnerModel

class CustomSpinnerAdapter(context: Context, private val mResource: Int, objects: ArrayList<SpinnerModel>?) : ArrayAdapter<SpinnerModel>(context, mResource, objects) {

    private var mInflater: LayoutInflater? = null
    private var mContext: Context? = context
    private var items: List<SpinnerModel>? = objects


    /**
     * The count comes from items, the same list that createItemView indexes, so any position the
     * spinner asks for stays in range.
     */
    override fun getCount(): Int {
        return items!!.size
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        // convertView is ignored, so every call inflates a new row, and parent must not be null.
        return createItemView(position, parent!!)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        return createItemView(position, parent!!)
    }

    private fun createItemView(position: Int, parent: ViewGroup): View {
        val inflater = LayoutInflater.from(context)
        val spinnerLayout = inflater.inflate(mResource, parent, false)
        // The mResource layout must contain a TextView with the id name_tv.
        val spinnerText = spinnerLayout.findViewById<TextView>(R.id.name_tv)
        spinnerText.text = items!![position].name
        return spinnerLayout
    }
}
