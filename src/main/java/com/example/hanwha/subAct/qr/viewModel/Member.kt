/*
 * Models one worker record with an id, name, grade, flag, phone, QR bytes and timestamp, and
 * serializes it to JSON for toString. Equality and hashing use only name and phone.
 */
package com.example.hanwha.subAct.qr.viewModel

import com.example.hanwha.subAct.qr.Grade
import java.util.Date
import org.json.JSONObject

data class Member(var wid: String, var wname: String, var workType: Grade)  {

    var wFlag: Int = 0
    var wphone: String = ""
    var qrCode: ByteArray = ByteArray(4096)
    var qrTime: Date = Date(System.currentTimeMillis())

    /**
     * Ignores wid, grade, flag and the QR fields, so two members with the same name and phone
     * count as one, which decides what Work.remove drops.
     */
    override fun equals(other: Any?): Boolean {
        return when (other) {
            is Member -> other.wname == this.wname && other.wphone == this.wphone
            else -> false
        }
    }

    override fun hashCode(): Int = (this.wname.hashCode() * 31) + this.wphone.hashCode()

    override fun toString(): String = this.toJSON().toString()

    fun toJSON(): JSONObject = JSONObject().apply {
        this.put("wId", wid)
        this.put("wname", wname)
        this.put("wphone", wphone)
        this.put("qrCode", qrCode.decodeToString())
        this.put("qrTime", qrTime.toString())
        // With no else branch, any new Grade value needs its own label here.
        this.put("workType", when (workType) {
            Grade.WORKER -> "작업자"
            Grade.DIRECTOR -> "작업 관리자"
        })
        this.put("wFlag", wFlag.toString())
    }



}
