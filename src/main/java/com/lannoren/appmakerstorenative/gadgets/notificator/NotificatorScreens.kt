/*
 * Holds two screens of the notificator gadget. Each opens in its own HostActivity through its
 * companion show(), which packs the gadget id with BaseRealmGadgetFragment.arguments. The send
 * screen prefills the message from its arguments, posts it as a new log and closes its activity on
 * success. The logs screen fetches one page of logs and lists their messages. Both run their
 * requests through the fragment's spice manager with a BaseErrorRequestListener, and only the
 * callbacks shown here are extended.
 */
package com.lannoren.appmakerstorenative.gadgets.notificator

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.google.gson.JsonObject
import com.lannoren.appmakerstorenative.HostActivity
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.request.jsonRequest
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.gadgets.notificator.model.NotificatorLog
import com.lannoren.appmakerstorenative.gadgets.notificator.model.NotificatorTemplate
import com.lannoren.appmakerstorenative.utils.Toaster
import kotlinx.android.synthetic.main.fragment_gadget_notificator_send.*

/**
 * Sends a message to the gadget's recipients; the sent message joins the gadget's logs.
 */
class NotificatorSendTemplateFragment : BaseRealmGadgetFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_gadget_notificator_send, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Prefills only on first creation, so text the user edited survives recreation. The
        // arguments must hold ARG_TEXT, which show() puts there.
        if (savedInstanceState == null) etMessage.setText(arguments!!.getString(ARG_TEXT))
        btnSend.setOnClickListener {
            val body = JsonObject().apply { addProperty("message", etMessage.text.toString()) }
            // Stays disabled while the request runs, so one tap sends one message.
            // onRequestFinished enables it again.
            btnSend.isEnabled = false
            getSpiceManager().execute(jsonRequest { service.createNotificatorLog(gadgetId, body) }, object : BaseErrorRequestListener<NotificatorTemplate>(activity) {
                override fun onRequestFinished(success: Boolean) {
                    btnSend.isEnabled = true
                }

                override fun onRequestSuccess(result: NotificatorTemplate?) {
                    super.onRequestSuccess(result)
                    Toaster.showShort(activity, R.string.notificator_message_sent)
                    // Ends the host activity that show() started, returning to the screen that
                    // opened it.
                    activity?.finish()
                }
            })
        }
    }

    companion object {
        private const val ARG_TEXT = "text"

        fun show(context: Context, text: String, gadgetId: Long) = context.startActivity(HostActivity.intent(context,
                NotificatorSendTemplateFragment::class.java, BaseRealmGadgetFragment.arguments(gadgetId).apply { putString(ARG_TEXT, text) }))
    }
}

/**
 * The messages that the gadget sent, newest first.
 */
class NotificatorLogsFragment : BaseRealmGadgetFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val listView = view.findViewById<ListView>(R.id.listView)
        listView.emptyView = view.findViewById(android.R.id.empty)
        startProgress()
        // Fetches page 1 with 50 entries, the same page and per-page order the view model uses for
        // templates. No further pages are requested, so at most the first 50 logs are listed.
        getSpiceManager().execute(jsonRequest { service.getAllNotificatorLogs(gadgetId, 1, 50) }, object : BaseErrorRequestListener<List<NotificatorLog>>(activity) {
            // stopProgress gets true while there is no adapter or the adapter holds no rows, and
            // false once a filled list is shown.
            override fun onRequestFinished(success: Boolean) = stopProgress(listView.adapter?.isEmpty != false)

            override fun onRequestSuccess(result: List<NotificatorLog>?) {
                // A null result shows an empty list rather than failing.
                listView.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, (result ?: emptyList()).map { it.message })
                super.onRequestSuccess(result)
            }
        })
    }

    companion object {
        fun show(context: Context, gadgetId: Long) = context.startActivity(HostActivity.intent(context, NotificatorLogsFragment::class.java, BaseRealmGadgetFragment.arguments(gadgetId)))
    }
}
