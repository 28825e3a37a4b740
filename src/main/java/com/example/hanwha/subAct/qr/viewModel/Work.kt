/*
 * Groups Members under a workId. Its add, remove and clear helpers return the Work for chaining,
 * and its JSON output lists the members sorted by wid. Equality and hashing use workId alone, so
 * member contents never affect them.
 */
package com.example.hanwha.subAct.qr.viewModel

import org.json.JSONArray
import org.json.JSONObject

data class Work(var workId: String) {
    private val members = ArrayList<Member>()
    val size: Int
        get() = members.size
    override fun equals(other: Any?): Boolean = other is Work && other.workId == this.workId
    override fun hashCode(): Int = workId.hashCode()
    override fun toString(): String = this.toJSON().toString()
    fun toJSON(): JSONObject = JSONObject().apply {
        put("workId", this@Work.workId)
        put("totalinfo", size)
        val array = JSONArray()
        // sortedBy builds a new list, so the JSON order never changes the stored insertion order.
        this@Work.members.sortedBy { it.wid }.forEach { array.put(it.toJSON()) }
        put("members", array)

    }

    fun add(member: Member) = this.apply { members.add(member) }
    fun addAll(vararg members: Member) = addAll(members.asList())
    fun addAll(members: List<Member>) = this.apply { members.forEach { add( it ) } }
    /**
     * Removes the first member that is equal by name and phone, whatever its wid.
     */
    fun remove(member: Member) = this.apply { this@Work.members.remove(member) }
    fun clear() = this.apply { this@Work.members.clear() }
    operator fun iterator() = members.iterator()
    inline fun forEach(action: (Member) -> Unit): Unit { for (element in this) action(element) }
    inline fun forEachIndexed(action: (index: Int, Member) -> Unit): Unit {
        var index = 0
        for (item in this) {
            // index becomes negative only after Int overflow, that is, past Int.MAX_VALUE items.
            if (index < 0) throw ArithmeticException("Index overflow has happened.")
            action(index++, item)
        }
    }
    val totalinfo: Int
        get() = members.size
}
