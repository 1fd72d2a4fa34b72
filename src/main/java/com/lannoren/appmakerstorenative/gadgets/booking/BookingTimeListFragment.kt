/*
 * Loads one day's slots for the gadget from the server and lists their start times, marking the
 * taken ones. Tapping a free slot creates a booking at its start, fetches and stores the gadget
 * again, then leaves the screen. The day arrives in the arguments as epoch milliseconds next to
 * the gadget id, and the slots field ties list positions to the loaded slots.
 */
package com.lannoren.appmakerstorenative.gadgets.booking

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.google.gson.JsonObject
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.request.store
import com.lannoren.appmakerstorenative.data.network.request.jsonRequest
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.utils.Toaster
import java.util.Calendar
import java.util.Date

/**
 * The time slots of one day; choosing a free one books it, and the gadget with the user's bookings
 * is then loaded again.
 */
class BookingTimeListFragment : BaseRealmGadgetFragment() {
    /**
     * Kept in step with the adapter: row n of the list is slots[n]; empty until the answer
     * arrives.
     */
    private var slots: List<BookingDayJson.Slot> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Needs the arguments set by newInstance; without them this throws.
        val day = Calendar.getInstance().apply { timeInMillis = arguments!!.getLong(ARG_DATE) }
        val listView = view.findViewById<ListView>(R.id.listView)
        listView.emptyView = view.findViewById(android.R.id.empty)
        listView.setOnItemClickListener { _, _, position, _ -> book(slots[position]) }
        startProgress()
        getSpiceManager().execute(jsonRequest {
            // Calendar months count from 0, so March becomes 3 in the request.
            service.getBooking(gadgetId, day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH))
        }, object : BaseErrorRequestListener<BookingDayJson>(activity) {
            // True when no slots are held, which includes a failed first load.
            override fun onRequestFinished(success: Boolean) = stopProgress(slots.isEmpty())

            override fun onRequestSuccess(result: BookingDayJson?) {
                slots = result?.slots ?: emptyList()
                listView.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, slots.map {
                    // startAt is in seconds, hence the factor 1000: 1700000000 becomes
                    // Date(1700000000000) and is then formatted in the device's time format.
                    DateFormat.getTimeFormat(context).format(Date(it.startAt * 1000)) + if (it.isTaken) " " + getString(R.string.booking_taken) else ""
                })
                super.onRequestSuccess(result)
            }
        })
    }

    private fun book(slot: BookingDayJson.Slot) {
        // Taps on taken slots are ignored.
        if (slot.isTaken) return
        val body = JsonObject().apply { addProperty("start_at", slot.startAt) }
        getSpiceManager().execute(jsonRequest {
            service.createBooking(gadgetId, body)
            // The gadget is fetched and stored after the booking call returns, so the stored
            // gadget is refreshed before the screen pops.
            store(service.getGadget(gadgetId, null))
        }, object : BaseErrorRequestListener<Any>(activity) {
            override fun onRequestSuccess(result: Any?) {
                Toaster.showShort(activity, R.string.booking_done)
                fragmentManager?.popBackStack()
            }
        })
    }

    companion object {
        private const val ARG_DATE = "date"

        fun newInstance(gadgetId: Long, date: Date) = BookingTimeListFragment().apply {
            // The gadget id goes in under ARG_GADGET_ID through the base helper, and the day goes
            // in under ARG_DATE as milliseconds.
            arguments = BaseRealmGadgetFragment.arguments(gadgetId).apply { putLong(ARG_DATE, date.time) }
        }
    }
}
