/*
 * Carries a question's title, three option texts, the checked answer, an id, a test string and an
 * optional nested list of the same type, all Parcelable. writeToParcel and the Parcel constructor
 * must keep an identical field order. The nested list is written with writeList, so each element
 * is parcelled recursively through this same pair of methods.
 */
package `in`.peldalin.ilbs.model

import android.os.Parcel
import android.os.Parcelable

class QuestionnarieModel() : Parcelable {

    var quesTitle: String? = null
    var quesOptionA: String? = null
    var quesOptionB: String? = null
    var quesOptionC: String? = null
    var checkedAns: String? = null
    var id: String? = null
    var test: String? = null
    /**
     * Nested entries of this same type, or null when absent.
     */
    var optionList: ArrayList<QuestionnarieModel>? = null

    constructor(parcel: Parcel) : this() {
        quesTitle = parcel.readString()
        quesOptionA = parcel.readString()
        quesOptionB = parcel.readString()
        quesOptionC = parcel.readString()
        checkedAns = parcel.readString()
        id = parcel.readString()
        test = parcel.readString()
        // readArrayList returns an untyped list, hence the cast. The class loader lets elements be
        // rebuilt as QuestionnarieModel. A null written by writeList comes back as null.
        optionList = parcel.readArrayList(QuestionnarieModel::class.java.classLoader) as ArrayList<QuestionnarieModel>?
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(quesTitle)
        parcel.writeString(quesOptionA)
        parcel.writeString(quesOptionB)
        parcel.writeString(quesOptionC)
        parcel.writeString(checkedAns)
        parcel.writeString(id)
        parcel.writeString(test)
        parcel.writeList(optionList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<QuestionnarieModel> {
        override fun createFromParcel(parcel: Parcel): QuestionnarieModel {
            return QuestionnarieModel(parcel)
        }

        override fun newArray(size: Int): Array<QuestionnarieModel?> {
            return arrayOfNulls(size)
        }
    }


}
