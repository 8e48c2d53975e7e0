/*
 * Stores Person records in one SQLite table named data and reads them back sorted by name.
 * getInstance creates the helper on first use and returns the same object afterwards. Each read or
 * write opens the writable database, runs one statement and closes it again before returning.
 * Optional callbacks on delete and update run synchronously, after that close. Schema version 2
 * adds the NOTE column for databases created at version 1.
 */
package app.bazi.calc

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import fenbenia.com.bazi.models.Person

class DatabaseHelper private constructor(context: Context) : SQLiteOpenHelper(context, "bazidata.db", null, 2) {
    companion object {
        private var current: DatabaseHelper? = null

        @JvmStatic
        fun getInstance(context: Context) : DatabaseHelper {
            // The Elvis operator keeps the first instance, so a context passed on later calls is
            // ignored.
            current = current ?: DatabaseHelper(context)
            return current!!
        }
    }

    private fun createTable(database: SQLiteDatabase) {
        // Fresh installs get NOTE as NOT NULL, while upgraded tables get it through onUpgrade with
        // an empty default.
        database.execSQL("CREATE TABLE IF NOT EXISTS data (_id INTEGER PRIMARY KEY AUTOINCREMENT,NAME TEXT NOT NULL,YEAR TEXT NOT NULL,MONTH TEXT NOT NULL,DAY TEXT NOT NULL,HOUR TEXT NOT NULL,MINUTE TEXT NOT NULL,GENDER TEXT NOT NULL,NOTE TEXT NOT NULL);")
    }

    val allPersons: List<Person>
        get() {
            val db = writableDatabase
            val cursor = db.rawQuery("SELECT * FROM data", null)
            // On an empty table the cursor is already after the last row, so the loop does not run
            // and the list is empty.
            cursor.moveToFirst()
            val results = ArrayList<Person>()
            while (!cursor.isAfterLast) {
                val person = Person()
                person.id = cursor.getString(cursor.getColumnIndex("_id"))
                person.name = cursor.getString(cursor.getColumnIndex("NAME"))
                person.year = cursor.getString(cursor.getColumnIndex("YEAR"))
                person.month = cursor.getString(cursor.getColumnIndex("MONTH"))
                person.day = cursor.getString(cursor.getColumnIndex("DAY"))
                person.hour = cursor.getString(cursor.getColumnIndex("HOUR"))
                person.minute = cursor.getString(cursor.getColumnIndex("MINUTE"))
                person.gender = cursor.getString(cursor.getColumnIndex("GENDER"))
                person.note = cursor.getString(cursor.getColumnIndex("NOTE"))
                // Rows whose id reads as null are left out of the result.
                if (person.id != null)
                    results.add(person)
                cursor.moveToNext()
            }
            cursor.close()
            db.close()
            // Sorts by name ignoring case, so "bob", "Alice", "carl" come back as Alice, bob,
            // carl.
            return results.sortedWith(PersonNameComparator(String.CASE_INSENSITIVE_ORDER))
        }

    fun deletePerson(person: Person, runOnFinish: (() -> Unit)?) {
        val db: SQLiteDatabase = this.writableDatabase
        // The id is placed straight into the WHERE clause, so it must be a numeric row id.
        db.delete("data", "_id = ${person.id}", null)
        db.close()
        runOnFinish?.let{ onFinish -> onFinish() }
    }

    fun insertPerson(person: Person): Boolean {

        // The capacity is only an initial size hint; eight values are put.
        val contentValues = ContentValues(20)
        contentValues.put("NAME", person.name)
        contentValues.put("YEAR", person.year)
        contentValues.put("MONTH", person.month)
        contentValues.put("DAY", person.day)
        contentValues.put("HOUR", person.hour)
        contentValues.put("MINUTE", person.minute)
        contentValues.put("GENDER", person.gender)
        contentValues.put("NOTE", person.note)

        val db: SQLiteDatabase = writableDatabase
        var rowID = 0L
        try {
            rowID = db.insert("data", null, contentValues)
        } catch (e: Exception) {
            e.printStackTrace()
            // insert already returns -1 when it fails, and a thrown exception is mapped to the
            // same value, so both cases make this method return false.
            rowID = -1
        }

        db.close()
        return rowID != -1L
    }

    fun updatePerson(person: Person, runOnFinish: (() -> Unit) ?= null) {
        val db: SQLiteDatabase = writableDatabase
        // NOTE is not written here; notes change only through updateNote.
        val contentValues = ContentValues(6)
        contentValues.put("NAME", person.name)
        contentValues.put("YEAR", person.year)
        contentValues.put("MONTH", person.month)
        contentValues.put("DAY", person.day)
        contentValues.put("HOUR", person.hour)
        contentValues.put("MINUTE", person.minute)
        contentValues.put("GENDER", person.gender)
        db.update("data", contentValues, "_id = ${person.id}", null)
        db.close()
        runOnFinish?.let{ onFinish -> onFinish() }
    }

    fun updateNote(person: Person, runOnFinish: (() -> Unit) ?= null) {
        val db = writableDatabase
        val contentValues = ContentValues(2)
        val note = person.note
        val id = person.id
        // A blank note or id leaves the row unchanged and skips the callback.
        if ((note.isBlank() || id.isBlank())) {
            return
        }
        contentValues.put("NOTE", note)
        db.update("data", contentValues, "_id = $id", null)
        db.close()
        runOnFinish?.let{ onFinish -> onFinish() }
    }

    @Synchronized
    override fun close() {
        super.close();
    }

    override fun onCreate(db: SQLiteDatabase) {
        createTable(db)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Any upgrade runs the same ALTER, which gives existing rows an empty note.
        if (newVersion > oldVersion) {
            db.execSQL("ALTER TABLE data ADD COLUMN NOTE TEXT DEFAULT ''")
        }
    }
}
