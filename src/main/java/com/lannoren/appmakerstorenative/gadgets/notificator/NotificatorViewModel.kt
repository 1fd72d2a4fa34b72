/*
 * Each public action runs its work through run() on a shared cached thread pool. run() first sets
 * PROGRESS on the caller's thread, then posts either the work's result or FAIL with the caught
 * exception from the worker thread. Screens observe the three live data. Creating the model
 * through Factory starts loading the templates at once. Remove and create report only their own
 * outcome, so a screen that wants a fresh list calls reloadTemplates itself.
 */
package com.lannoren.appmakerstorenative.gadgets.notificator

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.paging.PagedList
import com.google.gson.JsonObject
import com.lannoren.appmakerstorenative.base.ViewModelResult
import com.lannoren.appmakerstorenative.base.ViewModelStatus
import com.lannoren.appmakerstorenative.data.network.SpiceManager
import com.lannoren.appmakerstorenative.gadgets.notificator.model.NotificatorTemplate
import java.util.concurrent.Executors

/**
 * The gadget's message templates, loaded page by page from the server, and their creation and
 * removal; each live data goes PROGRESS, then SUCCESS (EMPTY_DATA for no templates) or FAIL.
 */
class NotificatorViewModel(application: Application, private val gadgetId: Long) : AndroidViewModel(application) {
    private val templateList = MutableLiveData<ViewModelResult<PagedList<NotificatorTemplate>>>()
    private val removeTemplate = MutableLiveData<ViewModelResult<Boolean>>()
    private val createTemplate = MutableLiveData<ViewModelResult<NotificatorTemplate>>()

    init {
        reloadTemplates()
    }

    fun getTemplateListLiveData() = templateList

    fun getRemoveTemplateLiveData() = removeTemplate

    fun getCreateTemplateLiveData() = createTemplate

    fun reloadTemplates() = run(templateList) {
        val list = PagedList(PagedList.PageLoader { page, perPage -> SpiceManager.getService().getAllNotificatorTemplates(gadgetId, page, perPage) }, PAGE_SIZE, EXECUTOR)
        if (list.isEmpty()) ViewModelResult(ViewModelStatus.EMPTY_DATA) else ViewModelResult(ViewModelStatus.SUCCESS, list)
    }

    fun removeTemplate(id: Long) = run(removeTemplate) {
        SpiceManager.getService().removeNotificatorTemplate(gadgetId, id)
        ViewModelResult(ViewModelStatus.SUCCESS, true)
    }

    fun createTemplate(text: String) = run(createTemplate) {
        val body = JsonObject().apply { addProperty("text", text) }
        ViewModelResult(ViewModelStatus.SUCCESS, SpiceManager.getService().createNotificatorTemplate(gadgetId, body))
    }

    private fun <T> run(liveData: MutableLiveData<ViewModelResult<T>>, work: () -> ViewModelResult<T>) {
        // LiveData's setValue must run on the main thread, so run is to be called from it. The
        // worker thread uses postValue instead.
        liveData.value = ViewModelResult(ViewModelStatus.PROGRESS)
        EXECUTOR.execute {
            // Any Exception thrown by the service call becomes FAIL, so the caller's thread never
            // sees it.
            liveData.postValue(try {
                work()
            } catch (e: Exception) {
                ViewModelResult(ViewModelStatus.FAIL, throwable = e)
            })
        }
    }

    class Factory(private val application: Application, private val gadgetId: Long) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = NotificatorViewModel(application, gadgetId) as T
    }

    companion object {
        private const val PAGE_SIZE = 20
        /**
         * Shared by all instances and also handed to the paged lists as their executor. A cached
         * pool creates threads as needed and reuses idle ones.
         */
        private val EXECUTOR = Executors.newCachedThreadPool()
    }
}
