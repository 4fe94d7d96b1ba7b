/*
 * Carries an id, name and detail as a Parcelable. Its companion holds table and column names plus
 * a CREATE TABLE statement built from them. CREATOR is exposed as a static field through
 * @JvmField.
 */
package `in`.peldalin.ilbs.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
class SpinnerModel(): Parcelable {
    var id: String? = null
    var name: String? = null
    var detail: String? = null

    companion object {
        /**
         * Only TABLE_NAME's setter is private; the column names remain publicly settable.
         * CREATE_TABLE is built once at companion initialisation, so later changes never reach it.
         * It evaluates to "CREATE TABLE hepatitis(id INTEGER PRIMARY KEY,type TEXT,detail TEXT)".
         */
        var TABLE_NAME = "hepatitis"
            private set
        var COLUMN_ID = "id"
        var HEPATITIS_TYPE = "type"
        var HEPATITIS_DETAIL = "detail"

        // Create table SQL query
        val CREATE_TABLE = ("CREATE TABLE $TABLE_NAME("
                + "$COLUMN_ID"+ " INTEGER PRIMARY KEY,"
                + "$HEPATITIS_TYPE" + " TEXT,"
                + "$HEPATITIS_DETAIL"+ " TEXT)")

        @JvmField
        val CREATOR = object : Parcelable.Creator<SpinnerModel> {
            override fun createFromParcel(parcel: Parcel): SpinnerModel {
                return SpinnerModel(parcel)
            }

            override fun newArray(size: Int): Array<SpinnerModel?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Reads id, name and detail in the same order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        name = parcel.readString()
        detail = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(detail)
    }

    override fun describeContents(): Int {
        return 0
    }
}
