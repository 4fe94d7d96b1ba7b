/*
 * Stores SpinnerModel records (id, hepatitis type and detail) in one SQLite table whose schema
 * comes from SpinnerModel.CREATE_TABLE, and rows are matched by SpinnerModel.COLUMN_ID. The insert
 * methods write rows, updateNote changes only the detail of an existing row, and the read methods
 * turn cursor rows back into SpinnerModel objects. CheckIsDataAlreadyInDBorNot lets a caller see
 * whether an id is already stored before choosing between inserting and updating. Each method gets
 * its own readable or writable database handle from the helper.
 */
package `in`.peldalin.ilbs.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import `in`.peldalin.ilbs.model.SpinnerModel

class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {


    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(SpinnerModel.CREATE_TABLE)
    }

    /**
     * Drops the table and builds it again, so raising DATABASE_VERSION discards every stored row.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS " + SpinnerModel.TABLE_NAME)
        onCreate(db)
    }


    /**
     * Each model becomes a separate insert on one connection with no transaction, so a row that
     * fails to insert does not stop the rows after it.
     */
    fun insertList(list: ArrayList<SpinnerModel>) {
        val db = this.writableDatabase

        for (model in list) {
            val values = ContentValues()
            values.put(SpinnerModel.COLUMN_ID, model.id)
            values.put(SpinnerModel.HEPATITIS_TYPE, model.name)
            values.put(SpinnerModel.HEPATITIS_DETAIL, model.detail)

            db.insert(SpinnerModel.TABLE_NAME, null, values)
        }
        db.close()
    }

    fun insertModel(spinnerModel: SpinnerModel) {
        val db = this.writableDatabase
        val values = ContentValues()
        values.put(SpinnerModel.COLUMN_ID, spinnerModel.id)
        values.put(SpinnerModel.HEPATITIS_TYPE, spinnerModel.name)
        values.put(SpinnerModel.HEPATITIS_DETAIL, spinnerModel.detail)

        db.insert(SpinnerModel.TABLE_NAME, null, values)
        db.close()
    }

    /**
     * Returns true when one or more rows have the model's id; appending an empty string makes the
     * id a string argument, so a null id is searched for as the text "null".
     */
    fun CheckIsDataAlreadyInDBorNot(model: SpinnerModel): Boolean {
        val db = this.readableDatabase
        val Query = "Select * from " + SpinnerModel.TABLE_NAME + " where " + SpinnerModel.COLUMN_ID + " = ?"
        val cursor = db.rawQuery(Query, arrayOf(model.id + ""))
        if (cursor.count <= 0) {
            cursor.close()
            return false
        }
        cursor.close()
        return true
    }

    /**
     * Only the detail column is changed; the returned count is the number of rows with a matching
     * id, so 0 means no row had that id.
     */
    fun updateNote(note: SpinnerModel): Int {
        val db = this.writableDatabase

        val values = ContentValues()
        values.put(SpinnerModel.HEPATITIS_DETAIL, note.detail)

        return db.update(SpinnerModel.TABLE_NAME, values, SpinnerModel.COLUMN_ID + " = ?",
                arrayOf(note.id + ""))
    }


    /**
     * Reads every row into a new SpinnerModel; on an empty table moveToFirst is false and an empty
     * list is returned.
     */
    fun getAllList(): ArrayList<SpinnerModel> {
        val list = ArrayList<SpinnerModel>()

        val selectQuery = "SELECT  * FROM " + SpinnerModel.TABLE_NAME


        val db = this.writableDatabase
        val cursor = db.rawQuery(selectQuery, null)

        if (cursor.moveToFirst()) {
            do {
                val note = SpinnerModel()
                note.id = cursor.getString(cursor.getColumnIndex(SpinnerModel.COLUMN_ID))
                note.name = cursor.getString(cursor.getColumnIndex(SpinnerModel.HEPATITIS_TYPE))
                note.detail = cursor.getString(cursor.getColumnIndex(SpinnerModel.HEPATITIS_DETAIL))


                list.add(note)
            } while (cursor.moveToNext())
        }

        cursor.close()
        db.close()

        return list
    }

    /**
     * Reads the first row whose id equals the given string and copies its three columns into a new
     * SpinnerModel.
     */
    fun getDetail(id: String): SpinnerModel {
        val db = this.readableDatabase

        // Returns a cursor to read the data

        val Query = "Select * from " + SpinnerModel.TABLE_NAME + " where " + SpinnerModel.COLUMN_ID + " = ?"

        val cursor = db.rawQuery(Query, arrayOf(id))
        if (cursor != null) {
            cursor.moveToFirst()
        }

        val record = SpinnerModel()
        record.id = cursor!!.getString(cursor.getColumnIndex(SpinnerModel.COLUMN_ID))
        record.name = cursor.getString(cursor.getColumnIndex(SpinnerModel.HEPATITIS_TYPE))
        record.detail = cursor.getString(cursor.getColumnIndex(SpinnerModel.HEPATITIS_DETAIL))

        cursor.close()

        return record

    }


    companion object {
        /**
         * Passed to SQLiteOpenHelper; a stored database with a lower version makes onUpgrade run.
         */
        private var DATABASE_VERSION = 1
        private var DATABASE_NAME = "hepcare_db"
    }
}
