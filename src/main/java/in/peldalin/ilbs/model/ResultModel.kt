/*
 * Holds one result's id, question name, answer and risk status, plus an optional nested list of
 * results, parcelled in a fixed field order. Unlike the other models, its string fields are
 * non-null and default to empty strings.
 */
package `in`.peldalin.ilbs.model

import android.os.Parcel
import android.os.Parcelable

class ResultModel() : Parcelable {

    var id: String = ""
    var questionName: String = ""
    var answer: String = ""
    var riskStatus: String = ""
    var answerList: ArrayList<ResultModel>? = null


    constructor(parcel: Parcel) : this() {
        // Reads the four strings in writeToParcel's order. The non-null properties guarantee no
        // null string was written.
        id = parcel.readString()
        questionName = parcel.readString()
        answer = parcel.readString()
        riskStatus = parcel.readString()
        answerList = parcel.readArrayList(ResultModel::class.java.classLoader) as ArrayList<ResultModel>?
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(questionName)
        parcel.writeString(answer)
        parcel.writeString(riskStatus)
        // writeList records null distinctly, so a missing answerList is restored as null rather
        // than as an empty list.
        parcel.writeList(answerList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ResultModel> {
        override fun createFromParcel(parcel: Parcel): ResultModel {
            return ResultModel(parcel)
        }

        override fun newArray(size: Int): Array<ResultModel?> {
            return arrayOfNulls(size)
        }
    }


}
