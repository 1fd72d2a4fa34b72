package com.lannoren.appmakerstorenative.gadgets.booking

/**
 * The time slots of one day; a slot's start is in seconds.
 */
class BookingDayJson(var slots: List<Slot>? = null) {
    /**
     * Taken slots are listed but cannot be booked.
     */
    class Slot(var startAt: Long = 0, var isTaken: Boolean = false)
}
