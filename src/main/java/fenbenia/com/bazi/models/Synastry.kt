/*
 * One synastry entry made of nullable strings; only id, stem and branch can be reassigned, and
 * equality compares all nine fields.
 */
package fenbenia.com.bazi.models

data class Synastry (

        var id : String?,

        var stem : String?,

        var branch : String?,

        val title : String?,

        val title_cn : String?,

        val stem_position : String?,

        val branch_position : String?,

        val element : String?,

        val element_pos : String?
)
