/*
 * Shows the persons saved in DatabaseHelper as RecyclerView rows, sorted by name without regard to
 * case, and turns row actions into chart updates. A tap runs showChart, which fills the person's
 * birth fields through parseBirthData, passes the person to ChartManager and refreshes the
 * activity's fragments. A long press opens a popup menu to edit, delete or compare. persons holds
 * the rows on screen and unfilteredPersons the full sorted copy that PersonFilter searches. reload
 * rebuilds both from the store and then fires onDataChanged.
 */
package fenbenia.com.bazi.view.chart.profile

import android.view.ContextMenu
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import app.bazi.calc.ChartManager
import app.bazi.calc.DatabaseHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import fenbenia.com.bazi.R
import fenbenia.com.bazi.models.Person
import fenbenia.com.bazi.view.MainActivity

class PersonListAdapter(val activity: MainActivity) :
	RecyclerView.Adapter<PersonListAdapter.PersonViewHolder>() {
	private var unfilteredPersons: MutableList<Person> = mutableListOf()
	/**
	 * Throws at construction if getInstance returns null.
	 */
	private val store = DatabaseHelper.getInstance(activity)!!
	/**
	 * These are the rows on screen. publishResults swaps in a new list, while reload clears and
	 * refills whichever list is current.
	 */
	var persons: MutableList<Person>
	var onItemClick: (() -> Unit)? = null
	private var onDataChanged: (() -> Unit)? = null
	private var onPersonSelected: (() -> Unit)? = null

	init {
		// use case-insensitive comparison
		persons = store.allPersons.sortedWith(compareBy<Person, String>(String.CASE_INSENSITIVE_ORDER) { it.name })
			.toMutableList()
		unfilteredPersons = persons.toMutableList()
	}

	/**
	 * A minute of -1 marks an unknown birth time. Hour and minute then become 1 so Calendar gets
	 * real values, and noHour records the case. The same Person is changed in place and returned.
	 * Month goes straight to Calendar.set, which counts January as 0.
	 */
	private fun parseBirthData(person: Person): Person {
		val hourless = person.minute.toInt() == -1

		val birthDate = Calendar.getInstance()
		birthDate.set(
			person.year.toInt(), person.month.toInt(), person.day.toInt(),
			if (hourless) 1 else person.hour.toInt(),
			if (hourless) 1 else person.minute.toInt()
		)

		person.noHour = hourless
		person.genderInt = person.gender.toInt()
		person.birthDate = birthDate
		person.currentDate = Calendar.getInstance()

		return person
	}

	fun setOnPersonSelected(callback: () -> Unit) {
		onPersonSelected = callback
	}

	/**
	 * The compare action fills the birth fields, passes the birth date to the activity and then
	 * runs the onPersonSelected callback. The chart in ChartManager is left unchanged.
	 */
	private fun selectPerson(position: Int) {
		val current = persons[position]
		parseBirthData(current)

		activity.onDateChanged(current.birthDate)
		onPersonSelected?.invoke()
	}

	private fun showActionDialog(position: Int) {
		val current = persons[position]
		// The dialog gets the store and this adapter; a save reloads the list.
		val dialog = UpdateDataDialog(activity, store, current, this)
		dialog.saveCallback = { reload() }
	}

	/**
	 * parseBirthData must run first so that setPerson and updateNatalChart get a person whose
	 * birthDate and noHour are already set.
	 */
	private fun showChart(position: Int) {
		val current = persons[position]
		parseBirthData(current)

		ChartManager.setPerson(current)
		ChartManager.updateNatalChart(current)

		val natalPillars = ChartManager.getNatalChart()
		// The natal day pillar becomes the watched pillar before the fragments below refresh.
		ChartManager.setWatchingPillar(natalPillars.dayPillar)

		activity.chartFragment?.refreshPillars()
		activity.onDateChanged(ChartManager.currentDate)
		activity.strengthFragment?.onResume()
		activity.noteFragment?.setEditable(true)
		activity.noteFragment?.updateHint()
		activity.noteFragment?.onResume()
	}

	private fun deletePerson(position: Int) {
		// reload is passed to the store as the callback for after the delete.
		store.deletePerson(persons[position]) { reload() }
	}

	override fun getItemCount(): Int {
		return persons.size
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PersonViewHolder {
		val view = LayoutInflater.from(activity).inflate(R.layout.load_data_unit, parent, false)
		return PersonViewHolder(view)
	}

	override fun onBindViewHolder(holder: PersonViewHolder, position: Int) {
		val person = persons[position]

		val birth = Calendar.getInstance()
		var isTime: Boolean

		// handle the case when hour or minute is -1
		if (person.hour == "-1" || person.minute == "-1") {
			isTime = false
			birth.set(person.year.toInt(), person.month.toInt(), person.day.toInt(), 1, 1)
		}
		else {
			isTime = true
			birth.set(
				person.year.toInt(), person.month.toInt(), person.day.toInt(),
				person.hour.toInt(), person.minute.toInt()
			)
		}

		if (isTime) {
			val hh = String.format(Locale.getDefault(), "%02d", birth[Calendar.HOUR_OF_DAY])
			val mm = String.format(Locale.getDefault(), "%02d", birth[Calendar.MINUTE])
			val time = "$hh:$mm"
			holder.timeView.visibility = View.VISIBLE
			holder.timeView.text = time
		}
		else {
			holder.timeView.visibility = View.GONE
		}

		// Locale.ENGLISH keeps month names such as "05 Mar 1990" the same in any device language.
		val format = SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)

		val name = person.name
		val date = format.format(birth.time)
		// Only a gender of 0 shows Male; any other number shows Female.
		val gender = if (person.gender.toInt() == 0) "Male" else "Female"

		holder.nameView.text = name
		holder.birthView.text = date
		holder.genderView.text = gender
	}

	inner class PersonViewHolder(itemView: View) :
		RecyclerView.ViewHolder(itemView), PopupMenu.OnMenuItemClickListener,
		View.OnCreateContextMenuListener {
		val nameView: TextView = itemView.findViewById(R.id.dataName)
		val birthView: TextView = itemView.findViewById(R.id.dataBirth)
		val timeView: TextView = itemView.findViewById(R.id.dataTime)
		val genderView: TextView = itemView.findViewById(R.id.dataGender)

		init {
			itemView.setOnCreateContextMenuListener(this)
			itemView.setOnClickListener {
				// A row that is being refreshed has no position yet.
				if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
				showChart(adapterPosition)
				onItemClick?.invoke()
			}
		}

		/**
		 * The context menu passed in is not filled. A PopupMenu centred on the row shows the
		 * data_menu items instead.
		 */
		override fun onCreateContextMenu(
			contextMenu: ContextMenu?,
			v: View?,
			contextMenuInfo: ContextMenu.ContextMenuInfo?
		) {
			if (v != null) {
				val popup = PopupMenu(activity, v)
				popup.gravity = Gravity.CENTER
				popup.menuInflater.inflate(R.menu.data_menu, popup.menu)
				popup.setOnMenuItemClickListener(this)
				popup.show()
			}
		}

		/**
		 * Each menu id is checked on its own, and the method returns false for every item.
		 */
		override fun onMenuItemClick(item: MenuItem): Boolean {
			if (item.itemId == R.id.editData) {
				showActionDialog(adapterPosition)
			}

			if (item.itemId == R.id.removeData) {
				deletePerson(adapterPosition)
			}

			if (item.itemId == R.id.compareData) {
				selectPerson(adapterPosition)
			}

			return false
		}
	}

	fun setOnDataChanged(callback: () -> Unit) {
		onDataChanged = callback
	}

	/**
	 * Refills persons in place from the store, so any active filter is dropped. It also replaces
	 * the unfiltered copy, then notifies the whole list before calling onDataChanged.
	 */
	fun reload() {
		persons.clear()
		val updated = store.allPersons.sortedWith(compareBy<Person, String>(String.CASE_INSENSITIVE_ORDER) { it.name })
		persons.addAll(updated)
		unfilteredPersons = persons.toMutableList()
		notifyDataSetChanged()
		onDataChanged?.invoke()
	}

	fun getUnfilteredPersons(): List<Person> {
		return unfilteredPersons
	}

	/**
	 * Keeps names that start with the trimmed constraint, ignoring case. For example, " an"
	 * becomes "an" and matches "Anna" and "andre" but not "Dan".
	 */
	inner class PersonFilter : Filter() {
		override fun performFiltering(constraint: CharSequence?): FilterResults {
			val matches: MutableList<Person> = mutableListOf()
			// Each search runs over getUnfilteredPersons(), the full sorted copy taken in init and
			// reload(), not over the current persons, so a shorter constraint shows names again.
			for (person in getUnfilteredPersons()) {
				// use the previous data to filter
				if (person.name.lowercase(Locale.getDefault()).startsWith(
						constraint.toString().lowercase(Locale.getDefault()).trim()
					)) {
					matches.add(person)
				}
			}
			val results = FilterResults()
			results.values = matches
			results.count = matches.size
			return results
		}

		override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
			if (filterResults != null) {
				// Assigns a new sorted list instead of changing the old one.
				persons = (filterResults.values as MutableList<Person>)
					.sortedWith(compareBy<Person, String>(String.CASE_INSENSITIVE_ORDER) { it.name })
					.toMutableList()
				notifyDataSetChanged()
			}
		}
	}

	/**
	 * Each read builds a new PersonFilter; all of them work on this adapter's lists.
	 */
	val filter: Filter get() = PersonFilter()
}
