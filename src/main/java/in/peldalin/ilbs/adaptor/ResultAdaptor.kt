/*
 * Shows a read-only list of question and answer pairs. Each ResultModel becomes one
 * result_list_item_row row whose two text views get the question name and the recorded answer.
 * Rows have no listeners, and the adapter keeps no state beyond the list it was given.
 */
package `in`.peldalin.ilbs.adaptor

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import `in`.peldalin.ilbs.R
import `in`.peldalin.ilbs.model.ResultModel

import java.util.ArrayList

class ResultAdaptor(private val activity: Activity, private val questionList: ArrayList<ResultModel>) :
    RecyclerView.Adapter<ResultAdaptor.DataObjectViewHolder>() {
    override fun getItemCount(): Int {
        return questionList.size
    }

    override fun onBindViewHolder(holder: ResultAdaptor.DataObjectViewHolder, position: Int) {
        holder.bindItems(questionList[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, p1: Int): ResultAdaptor.DataObjectViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.result_list_item_row, parent, false)
        return DataObjectViewHolder(view)
    }

    inner class DataObjectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The position argument is accepted but not read; only the model's two fields are shown.
         */
        fun bindItems(resultModel: ResultModel, position: Int) {

            with(itemView) {
                // Both text views are set on every bind, so a recycled row never keeps a previous
                // result's text.
                findViewById<TextView>(R.id.questName_tv).text = resultModel.questionName
                findViewById<TextView>(R.id.answer_tv).text = resultModel.answer

            }
        }
    }
}
