/*
 * Shows a list of centers, each with its name and address. Taps on a row's location, call and mail
 * icons go to the FragmentDrawerListener as onDrawerItemSelected(view, position), and the listener
 * decides what each tap does.
 */
package `in`.peldalin.ilbs.adaptor

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import `in`.peldalin.ilbs.R
import `in`.peldalin.ilbs.interfaces.FragmentDrawerListener
import `in`.peldalin.ilbs.model.CenterListModel

import kotlinx.android.synthetic.main.center_list_item_row.view.*

class CenterListAdaptor(private val activity: Activity, private var centerList: ArrayList<CenterListModel>,  val listener: FragmentDrawerListener) : RecyclerView.Adapter<CenterListAdaptor.DataObjectViewHolder>(){

    // Row count and bound data both come from centerList, so a position always indexes that
    // list.
    override fun getItemCount(): Int {
        return centerList.size
    }

    override fun onBindViewHolder(holder: DataObjectViewHolder, position: Int) {
        holder.bindItems(centerList.get(position),position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataObjectViewHolder {
        // attachToRoot is false because RecyclerView adds the row to its parent itself; parent is
        // still passed so the row gets its layout params.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.center_list_item_row, parent, false)
        return DataObjectViewHolder(v)
    }

    inner class DataObjectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Each bind replaces all three click listeners, so a recycled holder reports the position
         * it was last bound to.
         */
        fun bindItems(centerModel: CenterListModel,position: Int) {
            itemView.center_name_tv.text = centerModel.name
            itemView.center_address_tv.text = centerModel.address
            itemView.center_list_location_iv.setOnClickListener {
                // All three icons use the same callback, so the listener tells them apart by the
                // view passed in.
                listener.onDrawerItemSelected(itemView.center_list_location_iv, position)
            }
            itemView.center_list_call_iv.setOnClickListener {
                listener.onDrawerItemSelected(itemView.center_list_call_iv, position)
            }
            itemView.mail_iv.setOnClickListener {
                listener.onDrawerItemSelected(itemView.mail_iv, position)
            }

        }
    }
}
