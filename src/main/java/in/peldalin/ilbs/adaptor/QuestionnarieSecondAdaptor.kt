/*
 * Shows each question's title above a nested RecyclerView of its options. Each bind builds a fresh
 * OptionListAdaptor for that question's optionList and registers a RecyclerTouchListener on the
 * nested list. A tap on an option is passed to the FragmentDrawerListener. The holder keeps the
 * last touch listener it added, so that a later bind can remove it before adding a new one.
 */
package `in`.peldalin.ilbs.adaptor

import android.app.Activity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import `in`.peldalin.ilbs.R
import `in`.peldalin.ilbs.interfaces.FragmentDrawerListener
import `in`.peldalin.ilbs.model.QuestionnarieModel
import `in`.peldalin.ilbs.uiutil.RecyclerTouchListener

import java.util.ArrayList

class QuestionnarieSecondAdaptor(private val activity: Activity, private val questionList: ArrayList<QuestionnarieModel>,private val listener: FragmentDrawerListener) :
    RecyclerView.Adapter<QuestionnarieSecondAdaptor.DataObjectViewHolder>() {
    override fun getItemCount(): Int {
        return questionList.size
    }

    override fun onBindViewHolder(holder: DataObjectViewHolder, position: Int) {
        holder.bindItems(questionList[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, p1: Int): DataObjectViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.questionnarie_second_list_item, parent, false)
        return DataObjectViewHolder(view)
    }

    inner class DataObjectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The touch listener added by the last bind; a rebind replaces it.
         */
        private var optionTouchListener: RecyclerTouchListener? = null

        fun bindItems(quesModel: QuestionnarieModel, position: Int) {

            with(itemView) {
                findViewById<TextView>(R.id.ques_title_tv).text = quesModel.quesTitle
                // A RecyclerView lays out no items without a layout manager, so one is set before
                // the option adapter is attached.
                val linearLayoutManager = LinearLayoutManager(activity)
                findViewById<RecyclerView>(R.id.option_recy).layoutManager = linearLayoutManager

                // Throws if the question's option list is null. A new option adapter is built on
                // each bind.
                val listAdaptor = OptionListAdaptor(quesModel.optionList!!)
                findViewById<RecyclerView>(R.id.option_recy).adapter = listAdaptor
                listAdaptor.notifyDataSetChanged()
                // Touch listeners accumulate on a RecyclerView; without removing the previous one,
                // a recycled row would call onDrawerItemSelected once for every bind it has seen.
                optionTouchListener?.let { findViewById<RecyclerView>(R.id.option_recy).removeOnItemTouchListener(it) }
                findViewById<RecyclerView>(R.id.option_recy).addOnItemTouchListener(
                    RecyclerTouchListener(activity, findViewById<RecyclerView>(R.id.option_recy), object :
                        RecyclerTouchListener.ClickListener {
                        // This position is the tapped option's index within the nested list and
                        // shadows the question's position from bindItems. For example, tapping the
                        // second option of any question sends 1.
                        override fun onClick(view: View, position: Int) {
                            listener.onDrawerItemSelected(
                                findViewById<RecyclerView>(R.id.option_recy),
                                position
                            )
                        }

                        // Long presses on an option are received but do nothing.
                        override fun onLongClick(view: View, position: Int) {
                        }
                    }).also { optionTouchListener = it }
                )

            }
        }
    }
}
