/*
 * Lists questionnaire options as underlined text rows, one row per QuestionnarieModel. Each row
 * shows quesOptionA and makes the row's icon invisible when that option is "Both".
 */
package `in`.peldalin.ilbs.adaptor

import android.graphics.Paint
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import `in`.peldalin.ilbs.R
import `in`.peldalin.ilbs.model.QuestionnarieModel

import kotlinx.android.synthetic.main.option_list_item.view.*

class OptionListAdaptor(private var questionList: ArrayList<QuestionnarieModel>) : RecyclerView.Adapter<OptionListAdaptor.DataObjectViewHolder>(){

    override fun getItemCount(): Int {
        return questionList.size
    }

    override fun onBindViewHolder(holder: OptionListAdaptor.DataObjectViewHolder, position: Int) {
        // The position is passed on, but bindItems reads only the model.
        holder.bindItems(questionList.get(position),position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionListAdaptor.DataObjectViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.option_list_item, parent, false)
        return DataObjectViewHolder(v)
    }

    inner class DataObjectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(quesModel: QuestionnarieModel,position: Int) {
            itemView.option_tv.text = quesModel.quesOptionA
            // This is an exact, case-sensitive match on "Both". INVISIBLE keeps imageView7's space
            // in the layout, so the text does not shift. A recycled row shows the icon again.
            if(quesModel.quesOptionA == "Both")
            {
                itemView.imageView7.visibility = View.INVISIBLE
            }
            else
            {
                itemView.imageView7.visibility = View.VISIBLE
            }
            // OR-ing in UNDERLINE_TEXT_FLAG keeps the view's other paint flags. Repeating it on a
            // recycled row changes nothing, because the bit is already set.
            itemView.option_tv.paintFlags = itemView.option_tv.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        }
    }

}
