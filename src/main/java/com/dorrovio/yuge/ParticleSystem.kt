/*
 * Has no behaviour of its own. items is a public ArrayList that callers change directly, and the
 * context is fixed at construction.
 */
package com.dorrovio.yuge

import android.content.Context

/**
 * Holds a context plus a mutable item list and a timestamp that starts at zero.
 */
class ParticleSystem(context: Context) {
    val context: Context
    val items: ArrayList<RandomPolygon> = ArrayList()
    var timestamp: Long = 0L

    init {
        this.context = context
    }
}
