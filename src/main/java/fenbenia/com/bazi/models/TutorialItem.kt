/*
 * One tutorial step with a photo and text, ordered by its numeric id.
 */
package fenbenia.com.bazi.models

data class TutorialItem (

        var id : Int,

        var photo : String?,

        var text : String?

) : Comparable<TutorialItem> {

        override fun compareTo(other: TutorialItem): Int {
                return this.id.compareTo(other.id)
        }

        /**
         * The hash is the id alone; equal items share an id, so this stays consistent with equals.
         */
        override fun hashCode(): Int {
                return id
        }

        override fun toString(): String {
                return super.toString()
        }

}
