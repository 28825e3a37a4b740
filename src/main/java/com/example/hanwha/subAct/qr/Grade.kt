package com.example.hanwha.subAct.qr

/**
 * Read by QRActivity as a Serializable intent extra; only DIRECTOR may scan work permits.
 */
enum class Grade {
    WORKER,
    DIRECTOR
}
