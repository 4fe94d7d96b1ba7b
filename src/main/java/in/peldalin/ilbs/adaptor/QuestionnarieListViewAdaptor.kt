/*
 * Lists questionnaire titles, each with a button that reports its row back to a
 * FragmentDrawerListener. Each row is inflated from questionnarie_list_item_row and filled by the
 * holder's bindItems, and the adapter keeps no other state beyond the list it was given.
 */
package `in`.peldalin.ilbs.adaptor

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import `in`.peldalin.ilbs.R
import `in`.peldalin.ilbs.interfaces.FragmentDrawerListener
import `in`.peldalin.ilbs.model.QuestionnarieModel

import java.util.ArrayList

class QuestionnarieListViewAdaptor(private var listener: FragmentDrawerListener, private var questionList: ArrayList<QuestionnarieModel>) : RecyclerView.Adapter<QuestionnarieListViewAdaptor.DataObjectViewHolder>(){
    override fun getItemCount(): Int {
        return questionList.size
    }

    override fun onBindViewHolder(holder: QuestionnarieListViewAdaptor.DataObjectViewHolder, position: Int) {
        // The adapter position is passed in both position arguments; the click listener uses the
        // first one.
        holder.bindItems(questionList[position],position,position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, p1: Int): QuestionnarieListViewAdaptor.DataObjectViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.questionnarie_list_item_row,parent,false)
        return DataObjectViewHolder(view)
    }

    inner class DataObjectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItems(quesModel: QuestionnarieModel,position:Int,position1: Int){
            with(itemView){
                findViewById<TextView>(R.id.question_title_tv).text =  quesModel.quesTitle

                // A new listener replaces the old one on each bind, so a recycled row reports its
                // current position rather than the one it was first bound to.
                itemView.findViewById<Button>(R.id.button_view).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        listener.onDrawerItemSelected(findViewById<Button>(R.id.button_view),position)
                    }
                })


            }
        }
    }
}
