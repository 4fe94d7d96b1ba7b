/*
 * Shows one row per QuestionnarieModel, each with a title and a yes/no/not-prefer radio group, and
 * writes the user's choice back into the model list. onBindViewHolder first restores the saved
 * answer into the recycled row's buttons, then attaches click listeners that store the next
 * choice. The stored checkedAns string is what later binds compare against, so the list acts as
 * the shared state between scrolling and answering.
 */
package `in`.peldalin.ilbs.adaptor

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import `in`.peldalin.ilbs.R
import `in`.peldalin.ilbs.model.QuestionnarieModel

import java.util.ArrayList

class QuestionnarieAdaptor(private val activity: Activity, private var questionList: ArrayList<QuestionnarieModel>) :
    RecyclerView.Adapter<QuestionnarieAdaptor.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.questionnarie_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val quesModel = questionList[position]
        holder.ques_title_tv!!.text = quesModel.quesTitle
        // A recycled holder still shows the previous row's selection, so the group is cleared
        // before the saved answer is restored; if checkedAns matches none of the three strings,
        // the row stays unanswered.
        holder.radioGroup!!.clearCheck()
        // Answers are stored as localized resource strings, so the comparison uses the same
        // activity.getString values that the click listeners write.
        if (quesModel.checkedAns.equals(activity.getString(R.string.yes))==true){
            holder.radioButtonYes!!.isChecked = true
        }else if(quesModel.checkedAns.equals(activity.getString(R.string.no))==true){
            holder.radioButtonNo!!.isChecked =true
        }else if(quesModel.checkedAns.equals(activity.getString(R.string.not_prefer))==true){
            holder.radioButtonNotPrefer!!.isChecked = true
        }

        // Setting isChecked in code does not fire an OnClickListener, so restoring the state above
        // never rewrites the model; only a real tap reaches these listeners.
        holder.radioButtonYes!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                quesModel.checkedAns = activity.getString(R.string.yes)
                // quesModel was captured at bind time and is already the object at this index, so
                // set stores the same instance back after its checkedAns was changed.
                questionList.set(position, quesModel)

            }
        })

        holder.radioButtonNo!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                quesModel.checkedAns = activity.getString(R.string.no)
                questionList.set(position, quesModel)

            }
        })

        holder.radioButtonNotPrefer!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                quesModel.checkedAns = activity.getString(R.string.not_prefer)
                questionList.set(position, quesModel)

            }
        })

    }

    override fun getItemCount(): Int {
        return questionList.size
    }

    /**
     * The views are looked up once per inflated row, so each rebind avoids repeated findViewById
     * calls.
     */
    class ViewHolder(row: View) : RecyclerView.ViewHolder(row) {
        var ques_title_tv: TextView? = row.findViewById(R.id.ques_title_tv)
        var radioButtonYes: RadioButton? = row.findViewById(R.id.radioButtonYes)
        var radioButtonNo: RadioButton? = row.findViewById(R.id.radioButtonNo)
        var radioButtonNotPrefer: RadioButton? = row.findViewById(R.id.radioButtonNotPrefer)
        var radioGroup: RadioGroup? = row.findViewById(R.id.radioGroup)
    }
}
