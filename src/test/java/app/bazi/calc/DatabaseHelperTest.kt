/*
 * Checks the profile store in DatabaseHelper under Robolectric: the order in which profiles are
 * listed, and which update call changes which field. The store is built for each test instance
 * after its cached singleton is cleared.
 */
package app.bazi.calc

import fenbenia.com.bazi.models.Person
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseHelperTest {
    /**
     * Setting the private static current to null before getInstance makes it build a helper for
     * this test's application, instead of returning an earlier one.
     */
    private val store = DatabaseHelper::class.java.getDeclaredField("current").run {
        isAccessible = true; set(null, null)
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication())
    }

    private fun person(name: String, note: String = "") = Person().apply {
        this.name = name; year = "1990"; month = "2"; day = "10"; hour = "9"; minute = "15"; gender = "0"; this.note = note
    }

    @Test
    fun personsAreSortedByNameIgnoringCase() {
        listOf("carl", "Bob", "alice").forEach { store.insertPerson(person(it)) }
        // A case-sensitive sort would put "Bob" first, because uppercase letters order before
        // lowercase ones.
        assertEquals(listOf("alice", "Bob", "carl"), store.allPersons.map { it.name })
    }

    @Test
    fun updateKeepsTheNoteAndUpdateNoteSkipsABlankNoteOrId() {
        store.insertPerson(person("Ann", "first"))
        val saved = store.allPersons.single()
        // saved keeps the id it was read back with. As the assertion shows, updatePerson writes
        // the new name but not the note.
        store.updatePerson(saved.apply { name = "Anna"; note = "ignored" })
        assertEquals(listOf("Anna", "first"), store.allPersons.single().let { listOf(it.name, it.note) })

        var finished = false
        // Neither of the next two calls runs its callback: the first carries only a blank note,
        // and the second is a Person with no stored id.
        store.updateNote(saved.apply { note = "  " }) { finished = true }
        store.updateNote(Person().apply { note = "no id" }) { finished = true }
        assertEquals("first", store.allPersons.single().note)
        assertFalse(finished)
        store.updateNote(saved.apply { note = "second" })
        assertEquals("second", store.allPersons.single().note)
    }
}
