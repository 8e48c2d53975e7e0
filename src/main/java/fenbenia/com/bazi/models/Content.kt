/*
 * Wraps a nullable array of tutorial items, exposed read-only through getGuides.
 */
package fenbenia.com.bazi.models

class Content {

    private var guides: Array<TutorialItem>? = null
        private set

    fun getGuides(): Array<TutorialItem>? {
        return guides
    }
}
