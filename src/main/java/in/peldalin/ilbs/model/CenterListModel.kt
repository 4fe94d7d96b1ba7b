/*
 * Holds six nullable text fields for a center and makes them Parcelable, so they can be passed
 * through an Intent or Bundle. writeToParcel writes the fields in a fixed order. The Parcel
 * constructor, reached through CREATOR.createFromParcel, reads them back in that same order.
 */
package `in`.peldalin.ilbs.model

import android.os.Parcel
import android.os.Parcelable

class CenterListModel() : Parcelable {

    var name: String? = null
    var address: String? = null
    var latLng: String? = null
    var contactNo: String? = null
    var mailId: String? = null
    var id: String? = null

    /**
     * Read order must match writeToParcel exactly. A reordered or added field would shift every
     * later value into the wrong property.
     */
    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        address = parcel.readString()
        latLng = parcel.readString()
        contactNo = parcel.readString()
        mailId = parcel.readString()
        id = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(address)
        parcel.writeString(latLng)
        parcel.writeString(contactNo)
        parcel.writeString(mailId)
        parcel.writeString(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR, so Kotlin emits the static CREATOR field that Android looks
     * up when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<CenterListModel> {
        override fun createFromParcel(parcel: Parcel): CenterListModel {
            return CenterListModel(parcel)
        }

        override fun newArray(size: Int): Array<CenterListModel?> {
            return arrayOfNulls(size)
        }
    }


}
