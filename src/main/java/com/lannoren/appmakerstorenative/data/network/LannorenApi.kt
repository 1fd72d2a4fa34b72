/*
 * Declares the Retrofit 1 REST interface through which the app reaches its backend: each method
 * stands for one HTTP call, its annotations supply the path, query, form fields, headers and body,
 * and the JSON reply is turned into the declared return type. Every app-scoped path is fixed at
 * compile time from the constant APP_UID in the companion object, and every call under gadgets
 * fills the segment after gadgets with a numeric widget id. The methods return values directly
 * rather than taking callbacks, so each call blocks its thread until the reply arrives, and
 * Retrofit 1 reports network or HTTP failures by throwing RetrofitError. Many cart, payment and
 * captcha calls carry an api_session_token, while stamp and app-content calls carry a session_id,
 * so callers must pass the right token along each flow.
 */
package com.lannoren.appmakerstorenative.data.network

import com.lannoren.appmakerstorenative.data.entity.AppCredentials
import com.lannoren.appmakerstorenative.data.entity.CalendarDataModel
import com.lannoren.appmakerstorenative.data.entity.Captcha
import com.lannoren.appmakerstorenative.data.entity.DeliveryLocation
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse
import com.lannoren.appmakerstorenative.data.entity.EventsAllAttendsResponse
import com.lannoren.appmakerstorenative.data.entity.EventsCheckGuestStatusResponse
import com.lannoren.appmakerstorenative.data.entity.EventsRefuseAttendResponse
import com.lannoren.appmakerstorenative.data.entity.PromoCarts
import com.lannoren.appmakerstorenative.data.entity.RequestAccessModel
import com.lannoren.appmakerstorenative.data.entity.SearchItem
import com.lannoren.appmakerstorenative.data.entity.TakeAwayAddToCartEntity
import com.lannoren.appmakerstorenative.data.entity.TakeAwayAddToCartResponse
import com.lannoren.appmakerstorenative.data.entity.TakeAwayOrder
import com.lannoren.appmakerstorenative.data.entity.TakeAwayOrdersResponse
import com.lannoren.appmakerstorenative.data.entity.TakeAwayUpdateCartEntity
import com.lannoren.appmakerstorenative.data.entity.login.LoginModel
import com.lannoren.appmakerstorenative.data.entity.login.SignUpModel
import com.lannoren.appmakerstorenative.data.entity.login.SocialModel
import com.lannoren.appmakerstorenative.data.entity.program.FormResult
import com.lannoren.appmakerstorenative.data.entity.program.Participation
import com.lannoren.appmakerstorenative.data.entity.program.Program
import com.lannoren.appmakerstorenative.data.entity.rpc.JsonRpcRequest
import com.lannoren.appmakerstorenative.data.entity.rpc.JsonRpcResponse
import com.lannoren.appmakerstorenative.data.gadget_item.RealmAparatItem
import com.lannoren.appmakerstorenative.data.gadget_item.RealmEventsItem
import com.lannoren.appmakerstorenative.data.gadget_item.RealmInformationItem
import com.lannoren.appmakerstorenative.data.gadget_item.RealmTakeAwayItem
import com.lannoren.appmakerstorenative.data.network.request.CreateEmailListItemRequest
import com.lannoren.appmakerstorenative.data.realm.AppPublishData
import com.lannoren.appmakerstorenative.data.realm.Country
import com.lannoren.appmakerstorenative.data.realm.InfoRating
import com.lannoren.appmakerstorenative.data.realm.RealmAppContent
import com.lannoren.appmakerstorenative.data.realm.RealmAppStatus
import com.lannoren.appmakerstorenative.data.realm.RealmGadget
import com.lannoren.appmakerstorenative.data.realm.RealmPromoContent
import com.lannoren.appmakerstorenative.data.realm.TakeAwayTabsGadgetItems
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser
import com.lannoren.appmakerstorenative.gadgets.booking.BookingDayJson
import com.lannoren.appmakerstorenative.gadgets.dogpal.model.NewsfeedComment
import com.lannoren.appmakerstorenative.gadgets.dogpal.model.NewsfeedFollowing
import com.lannoren.appmakerstorenative.gadgets.dogpal.model.NewsfeedItem
import com.lannoren.appmakerstorenative.gadgets.dogpal.model.NewsfeedMember
import com.lannoren.appmakerstorenative.gadgets.forecast.model.ForecastItem
import com.lannoren.appmakerstorenative.gadgets.notificator.model.NotificatorLog
import com.lannoren.appmakerstorenative.gadgets.notificator.model.NotificatorTemplate
import com.lannoren.appmakerstorenative.gadgets.stamp.StampResponse
import com.lannoren.appmakerstorenative.gadgets.take_away.TakeAwayGadgetItemWrapper
import com.lannoren.appmakerstorenative.gadgets.take_away.payment.TakeAwayPaymentFragment
import com.lannoren.appmakerstorenative.gadgets.twitter.realm.TwitterResponse
import com.google.gson.JsonObject

import retrofit.http.Body
import retrofit.http.DELETE
import retrofit.http.Field
import retrofit.http.FieldMap
import retrofit.http.FormUrlEncoded
import retrofit.http.GET
import retrofit.http.Headers
import retrofit.http.POST
import retrofit.http.PUT
import retrofit.http.Path
import retrofit.http.Query
import retrofit.http.QueryMap
import retrofit.mime.MultipartTypedOutput

/**
 * Retrofit 1 creates the implementation of this interface at run time, so these annotations are
 * the whole contract. No path names a host; each path that starts with a slash is joined to
 * whatever endpoint the adapter is given.
 */
interface LannorenApi {
    /**
     * Values here feed the annotation strings below. Only compile-time constants may appear in
     * annotation arguments, which is why APP_UID is const while BASE_URL, a property with a
     * getter, can only be read from ordinary code.
     */
    companion object {
        /**
         * This is a computed property, so it returns the same literal on every read and stores
         * nothing.
         */
        val BASE_URL: String
            get() = "https://api-host.example"

        /**
         * Unlike BASE_URL, this is stored once, when the companion object is initialised.
         */
        val BASE_HTTPS_URL: String = "https://secure-host.example"
        /**
         * String templates splice this into every app-scoped path at compile time, so changing it
         * moves all of those URLs at once.
         */
        const val APP_UID = "YOUR_APP_UID"
        /**
         * The paths below spell v19 literally and never read this constant, so changing it leaves
         * every request URL as it is.
         */
        const val API_VERSION: Int = 19
        /**
         * Being const and built only from APP_UID, this value is also fixed at compile time and
         * may be used inside annotations.
         */
        const val BASE_APPM_DOMAIN = "https://api-host.example/appm/$APP_UID"
    }

    /**
     * Takes no app id, so the reply does not depend on APP_UID; it comes back wrapped in the list
     * type.
     */
    @GET("/native/api/v19/countries.json")
    fun getCountryItems(): Country.CountryList

    /**
     * Each entry of queryMap becomes one extra key=value query parameter appended to the gadget
     * URL.
     */
    @GET("/native/api/v19/apps/$APP_UID/gadgets/{gadget-id}.json")
    fun getGadget(@Path("gadget-id") gadgetId: Long,
                  @QueryMap queryMap: Map<String, String>?): RealmGadget

    /**
     * Uses the same URL as getTakeAwayGadgetItem; only the declared return type decides which
     * model Gson builds from the reply.
     */
    @GET("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/datas/{item-id}.json")
    fun getInformationGadgetItem(@Path("added-widget-id") addedWidgetId: Long,
                                 @Path("item-id") itemId: Long): RealmInformationItem

    /**
     * The provider text becomes a path segment; the SocialModel is sent as the JSON body and a
     * SocialModel is read back.
     */
    @PUT("/native/api/v19/apps/$APP_UID/end_users/authentications/link/{provider}.json")
    fun linkEndUserAuthentication(@Path("provider") provider: String,
                                  @Body socialModel: SocialModel): SocialModel

    /**
     * A DELETE with no body; the provider segment alone selects which link to remove.
     */
    @DELETE("/native/api/v19/apps/$APP_UID/end_users/authentications/unlink/{provider}.json")
    fun unlinkEndUserAuthentication(@Path("provider") provider: String): SocialModel

    /**
     * Lives outside the native API tree and speaks JSON-RPC, so the request and reply are wrapped
     * in the RPC envelope types rather than plain models.
     */
    @POST("/pm_api/gcm_registration")
    fun registerForPushes(@Body body: JsonRpcRequest): JsonRpcResponse

    /**
     * Needs no arguments; APP_UID alone picks the app whose status is read.
     */
    @GET("/native/api/v19/apps/$APP_UID/status.json")
    fun getAppStatusRequest(): RealmAppStatus

    /**
     * The android segment is literal, so this call always asks for the Android publish data.
     */
    @GET("/native/api/v19/apps/$APP_UID/publish_datas/android.json")
    fun getAppPublishData(): AppPublishData

    @GET("/native/api/v19/apps/$APP_UID/credentials.json")
    fun getAppCredentials(): AppCredentials

    /**
     * Retrofit 1 rejects a null path value, so a null period fails before any request is sent,
     * despite the nullable type.
     */
    @GET("/native/api/v19/apps/$APP_UID/end_users/orders/period/{period}.json")
    fun getOrderHistory(@Path("period") period: String?): TakeAwayOrdersResponse

    /**
     * POST with a free-form JsonObject body; the reply is parsed as a TakeAwayOrder.
     */
    @POST("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/take_away/orders/{order-id}/reorder.json")
    fun takeAwayReorder(@Path("added-widget-id") addedWidgetId: Long,
                        @Path("order-id") orderId: Long,
                        @Body jsonObject: JsonObject): TakeAwayOrder

    /**
     * Only the widget id is needed; the tabs come back in a single wrapper.
     */
    @GET("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/take_away/tabs.json")
    fun getTakeAwayTabsItems(@Path("added-widget-id") addedWidgetId: Long): TakeAwayTabsGadgetItems

    /**
     * Both ids are path segments, so both must be present for the URL to be built.
     */
    @GET("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/take_away/categories/{category-id}.json")
    fun getTakeAwaCategoryById(@Path("added-widget-id") addedWidgetId: Long,
                               @Path("category-id") categoryId: Long): RealmTakeAwayItem

    /**
     * sequence is written into the next-or-prev segment exactly as given, so its text becomes part
     * of the path; a null perPage leaves out per_page.
     */
    @GET("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/take_away/categories/{category-id}/{next-or-prev}.json")
    fun getTakeAwayNextCategoryItems(@Path("added-widget-id") addedWidgetId: Long,
                                     @Path("category-id") categoryId: Long,
                                     @Path("next-or-prev") sequence: String,
                                     @Query("per_page") perPage: Int?): RealmTakeAwayItem

    /**
     * Same stepping scheme as the category call, but for a single item and without a page size.
     */
    @GET("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/take_away/datas/{item-id}/{next-or-prev}.json")
    fun getTakeAwayNextItem(@Path("added-widget-id") addedWidgetId: Long,
                            @Path("item-id") itemId: Long,
                            @Path("next-or-prev") sequence: String): RealmTakeAwayItem

    @GET("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/take_away/datas.json")
    fun getTakeAwayGadgetItems(@Path("added-widget-id") addedWidgetId: Long,
                               @Query("category_id") categoryId: Long?,
                               @Query("page") page: Int?,
                               @Query("per_page") perPage: Int?,
                               @Query("search[text]") searchQuery: String?,
                               @Query("scope") allLevels: String?,
                               @Query("load") elementType: String?): TakeAwayGadgetItemWrapper

    /**
     * Same URL as getInformationGadgetItem; here Gson reads the reply as a take-away item.
     */
    @GET("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/datas/{item-id}.json")
    fun getTakeAwayGadgetItem(@Path("added-widget-id") addedWidgetId: Long,
                              @Path("item-id") itemId: Long): RealmTakeAwayItem

    /**
     * Overload with no widget id, so Kotlin chooses it by argument list; it searches the app-wide
     * take-away data endpoint.
     */
    @GET("/native/api/v19/apps/$APP_UID/ta_datas_search.json")
    fun getTakeAwayGadgetItems(@Query("page") page: Int?,
                               @Query("per_page") perPage: Int?,
                               @Query("search[text]") searchQuery: String?): TakeAwayGadgetItemWrapper

    /**
     * The query text goes out as q[text]; a null query omits the parameter entirely.
     */
    @Headers(
            "Accept: application/json",
            "Content-type: application/json")
    @GET("/native/api/v19/apps/$APP_UID/datas_search.json")
    fun getSearchItems(@Query("q[text]") query: String?): SearchItem.SearchItemsList

    /**
     * Both the widget id and the channel id are path segments; the videos come back inside a
     * wrapper type.
     */
    @GET("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/aparat/channel/{id}.json")
    fun getAparatVideos(@Path("added-widget-id") addedWidgetId: Long,
                        @Path("id") channelId: Long): RealmAparatItem.RealmAparatItemsWrapper

    /**
     * Each map entry is sent as one form-encoded field. The Void return means no reply model is
     * read.
     */
    @FormUrlEncoded
    @POST("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/form_editor/create_result.json")
    fun formEditorSendRequest(@Path("added-widget-id") addedWidgetId: Long,
                              @FieldMap fields: Map<String, String>?): Void

    /**
     * Creates an item from a JsonObject body and parses the created item from the reply.
     */
    @POST("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/information.json")
    fun createInformationItem(@Path("added-widget-id") addedWidgetId: Long,
                              @Body body: JsonObject): RealmInformationItem


    /**
     * Same pattern as createInformationItem, but against the guestlist resource, returning an
     * events item.
     */
    @POST("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/guestlist.json")
    fun createEventsItem(@Path("added-widget-id") addedWidgetId: Long,
                         @Body body: JsonObject): RealmEventsItem

    /**
     * Shares its URL with updateEventsItemImage; this one sends JSON, the other sends multipart.
     */
    @PUT("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/guestlist/{item-id}.json")
    fun updateEventsItem(@Path("added-widget-id") addedWidgetId: Long,
                         @Path("item-id") itemId: Long,
                         @Body body: JsonObject): RealmEventsItem

    /**
     * MultipartTypedOutput supplies its own multipart content type, which is how image parts can
     * travel to the same URL as the JSON update.
     */
    @PUT("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/guestlist/{item-id}.json")
    fun updateEventsItemImage(@Path("added-widget-id") addedWidgetId: Long,
                              @Path("item-id") itemId: Long,
                              @Body body: MultipartTypedOutput): RealmEventsItem

    /**
     * Updates go through a POST to update.json rather than a PUT; JSON-body twin of
     * updateInformationItemImage.
     */
    @POST("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/information/{item-id}/update.json")
    fun updateInformationItem(@Path("added-widget-id") addedWidgetId: Long,
                              @Path("item-id") itemId: Long,
                              @Body body: JsonObject): RealmInformationItem

    /**
     * Multipart twin of updateInformationItem, on the identical URL.
     */
    @POST("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/information/{item-id}/update.json")
    fun updateInformationItemImage(@Path("added-widget-id") addedWidgetId: Long,
                                   @Path("item-id") itemId: Long,
                                   @Body body: MultipartTypedOutput): RealmInformationItem

    /**
     * requestId is sent as the id query parameter, and a null uuid is left out of the query.
     */
    @GET("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/events/check_status.json")
    fun eventsCheckGuestStatus(@Path("added-widget-id") addedWidgetId: Long,
                               @Query("id") requestId: Long,
                               @Query("uuid") uuid: String?): EventsCheckGuestStatusResponse.EventsCheckGuestStatusResponseList

    /**
     * eventId fills the path, while uuid is an optional query parameter.
     */
    @GET("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/events/{eventId}/attends.json")
    fun eventsAllAttends(@Path("added-widget-id") addedWidgetId: Long,
                         @Path("eventId") eventId: Long,
                         @Query("uuid") uuid: String?): EventsAllAttendsResponse

    /**
     * Reached through a proxy path; the bracketed keys carry the remote API path and screen name
     * as ordinary query parameters.
     */
    @GET("/proxy/twitter")
    fun getTwitterItemResponseList(@Query("twitter_api[path]") twitterApiPath: String?,
                                   @Query("twitter_api[params][screen_name]") userName: String?): TwitterResponse.TwitterResponseList

    /**
     * PUT with a JSON body; the reply is the updated Participation.
     */
    @Headers(
            "Accept: application/json",
            "Content-type: application/json")
    @PUT("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/program/datas/{program_data_id}/next_step.json")
    fun moveProgramToNextStep(@Path("added-widget-id") addedWidgetId: Long,
                              @Path("program_data_id") programId: Long,
                              @Body body: JsonObject): Participation

    /**
     * A null code omits the query, leaving a bare by_code.json request.
     */
    @Headers(
            "Accept: application/json",
            "Content-type: application/json")
    @GET("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/program/datas/by_code.json")
    fun getProgramByCode(@Path("added-widget-id") addedWidgetId: Long,
                         @Query("code") code: String?): Program

    /**
     * Fetches one program by id; code is optional and is dropped from the query when null.
     */
    @Headers(
            "Accept: application/json",
            "Content-type: application/json")
    @GET("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/program/datas/{program_data_id}.json")
    fun getProgramDetails(@Path("added-widget-id") addedWidgetId: Long,
                          @Path("program_data_id") programId: Long,
                          @Query("code") code: String?): Program

    /**
     * my_list narrows the programs to the current user, while getPrograms asks for the whole list.
     */
    @Headers(
            "Accept: application/json",
            "Content-type: application/json")
    @GET("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/program/datas/my_list.json")
    fun getUserPrograms(@Path("added-widget-id") addedWidgetId: Long): Program.ProgramsList

    /**
     * Same reply type as getUserPrograms, without the my_list filter.
     */
    @Headers(
            "Accept: application/json",
            "Content-type: application/json")
    @GET("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/program/datas.json")
    fun getPrograms(@Path("added-widget-id") addedWidgetId: Long): Program.ProgramsList

    @POST("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/events/refuse.json")
    @FormUrlEncoded
    fun eventsRefusedAttend(@Path("added-widget-id") addedWidgetId: Long,
                            @Field("id") attendId: Long?,
                            @Field("uuid") uuid: String?): EventsRefuseAttendResponse

    /**
     * Lists every participation for the widget in one reply, with no paging arguments.
     */
    @Headers(
            "Accept: application/json",
            "Content-type: application/json")
    @GET("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/program/participations.json")
    fun getProgramParticipations(@Path("added-widget-id") addedWidgetId: Long): Participation.ParticipationsList

    /**
     * Retrofit 1 needs a non-null value to fill a path segment, so programId must be set even
     * though its type allows null.
     */
    @Headers(
            "Accept: application/json",
            "Content-type: application/json")
    @GET("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/program/participations/{participation_id}.json")
    fun getProgramParticipation(@Path("added-widget-id") addedWidgetId: Long,
                                @Path("participation_id") programId: Long?): Participation

    /**
     * This path has no .json suffix, unlike its neighbours; the map entries are sent as form
     * fields.
     */
    @POST("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/events/create")
    @JvmSuppressWildcards
    @FormUrlEncoded
    fun eventsCreateAttendee(@Path("added-widget-id") addedWidgetId: Long,
                             @FieldMap fields: Map<String, String>?): Void

    /**
     * Saves one step's form with a PUT and returns the FormResult; sendProgramFormResultsToUser
     * posts to the same participation and step with send_form instead.
     */
    @Headers(
            "Accept: application/json",
            "Content-type: application/json")
    @PUT("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/program/participations/{participation_id}/steps/{step_id}/save_form.json")
    fun saveProgramStep(@Path("added-widget-id") addedWidgetId: Long,
                        @Path("participation_id") participationId: Long,
                        @Path("step_id") stepId: Long,
                        @Body body: JsonObject): FormResult

    /**
     * Same identifiers as saveProgramStep, but a POST to send_form, and no reply model is read.
     */
    @Headers(
            "Accept: application/json",
            "Content-type: application/json")
    @POST("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/program/participations/{participation_id}/steps/{step_id}/send_form.json")
    fun sendProgramFormResultsToUser(@Path("added-widget-id") addedWidgetId: Long,
                                     @Path("participation_id") participationId: Long,
                                     @Path("step_id") stepId: Long,
                                     @Body body: JsonObject): Void

    /**
     * year, month and day are separate query parameters; any that is null is dropped from the URL.
     */
    @Headers(
            "Accept: application/json",
            "Content-type: application/json")
    @GET("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/booking/day.json")
    fun getBooking(@Path("added-widget-id") addedWidgetId: Long,
                   @Query("year") year: Int?,
                   @Query("month") month: Int?,
                   @Query("day") day: Int?): BookingDayJson

    /**
     * The booking details go in the JSON body; nothing is read back.
     */
    @Headers(
            "Accept: application/json",
            "Content-type: application/json")
    @POST("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/booking/create.json")
    fun createBooking(@Path("added-widget-id") addedWidgetId: Long,
                      @Body body: JsonObject): Void

    /**
     * Creates a template from the JSON body and returns it parsed.
     */
    @Headers(
            "Accept: application/json",
            "Content-type: application/json")
    @POST("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/notificator/message_templates")
    fun createNotificatorTemplate(@Path("added-widget-id") addedWidgetId: Long,
                                  @Body body: JsonObject): NotificatorTemplate

    @Headers(
            "Accept: application/json",
            "Content-type: application/json")
    /**
     * page and perPage are non-null Ints, so both are always sent, for example page=1&per_page=20;
     * the reply must be a JSON array.
     */
    @GET("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/notificator/message_templates")
    fun getAllNotificatorTemplates(@Path("added-widget-id") addedWidgetId: Long,
                                   @Query("page") page: Int,
                                   @Query("per_page") perPage: Int): List<NotificatorTemplate>

    @Headers(
            "Accept: application/json",
            "Content-type: application/json")
    /**
     * Same paging scheme as the template list, against message_logs.
     */
    @GET("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/notificator/message_logs")
    fun getAllNotificatorLogs(@Path("added-widget-id") addedWidgetId: Long,
                              @Query("page") page: Int,
                              @Query("per_page") perPage: Int): List<NotificatorLog>

    @Headers(
            "Accept: application/json",
            "Content-type: application/json")
    /**
     * Posts to message_logs, and Gson reads the reply into a NotificatorTemplate.
     */
    @POST("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/notificator/message_logs")
    fun createNotificatorLog(@Path("added-widget-id") addedWidgetId: Long,
                             @Body body: JsonObject): NotificatorTemplate

    /**
     * The stamp id and session id go in the query while the JsonObject goes in the body; a null id
     * is dropped from the query.
     */
    @POST("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/stamp/clear.json")
    fun clearStamp(@Path("added-widget-id") addedWidgetId: Long,
                   @Query("stamp_data_id") id: Long?,
                   @Query("session_id") sessionId: String?,
                   @Body body: JsonObject): StampResponse.StampCreate

    /**
     * Same shape as clearStamp, but stamp_data_id is non-null here, so it is always sent.
     */
    @POST("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/stamp/create.json")
    fun createStamp(@Path("added-widget-id") addedWidgetId: Long,
                    @Query("stamp_data_id") id: Long,
                    @Query("session_id") sessionId: String?,
                    @Body body: JsonObject): StampResponse.StampCreate

    /**
     * Stamps are scoped by session_id; a null session id omits the parameter.
     */
    @GET("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/stamp/items.json")
    fun getStampItems(@Path("added-widget-id") addedWidgetId: Long,
                      @Query("session_id") sessionId: String?): StampResponse

    /**
     * The email goes out as the single form field email_data[email]; a null email leaves the form
     * without it.
     */
    @POST("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/email/datas.json")
    @FormUrlEncoded
    fun createEmailListItem(@Path("added-widget-id") addedWidgetId: Long,
                            @Field("email_data[email]") email: String?): CreateEmailListItemRequest

    /**
     * Fetches the promo content for one widget, with no paging.
     */
    @GET("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/promo/datas.json")
    fun getPromoContent(@Path("added-widget-id") addedWidgetId: Long): RealmPromoContent

    /**
     * Not scoped to the app; coordinates are passed as strings and a null locale is dropped.
     */
    @GET("/native/api/v19/forecast/ten_days.json")
    fun getForecastItem(@Query("latitude") latitude: String?,
                        @Query("longitude") longitude: String?,
                        @Query("locale") locale: String?): ForecastItem

    /**
     * The app's own JSON is addressed by APP_UID alone; widgetIds is passed as one string under
     * added_widget_ids.
     */
    @GET("/native/api/v19/apps/$APP_UID.json")
    fun getAppContent(@Query("session_id") sessionId: String?,
                      @Query("added_widget_ids") widgetIds: String?): RealmAppContent

    /**
     * Paged list of every post; page and perPage are always sent.
     */
    @Headers(
            "Accept: application/json",
            "Content-type: application/json")
    @GET("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/dog_pal/all_posts")
    fun getNewsfeedItems(@Path("added-widget-id") addedWidgetId: Long,
                         @Query("page") page: Int,
                         @Query("per_page") perPage: Int): List<NewsfeedItem>

    @Headers(
            "Accept: application/json",
            "Content-type: application/json")
    /**
     * Paged member search; a null name leaves the name filter out of the query.
     */
    @GET("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/dog_pal/search_users")
    fun searchMembers(@Path("added-widget-id") addedWidgetId: Long,
                      @Query("name") name: String?,
                      @Query("page") page: Int,
                      @Query("per_page") perPage: Int): List<NewsfeedMember>


    @Headers(
            "Accept: application/json",
            "Content-type: application/json")
    /**
     * Same as searchMembers, but against the search_followers endpoint.
     */
    @GET("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/dog_pal/search_followers")
    fun searchFollowings(@Path("added-widget-id") addedWidgetId: Long,
                         @Query("name") name: String?,
                         @Query("page") page: Int,
                         @Query("per_page") perPage: Int): List<NewsfeedMember>

    @Headers(
            "Accept: application/json",
            "Content-type: application/json")
    /**
     * Paged list of all members, without a name filter.
     */
    @GET("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/dog_pal/all_members")
    fun getAllMembers(@Path("added-widget-id") addedWidgetId: Long,
                      @Query("page") page: Int,
                      @Query("per_page") perPage: Int): List<NewsfeedMember>

    @Headers(
            "Accept: application/json",
            "Content-type: application/json")
    /**
     * Paged followers of the current user; its reply type matches getAllMembers.
     */
    @GET("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/dog_pal/current_user_followers")
    fun getAllFollowings(@Path("added-widget-id") addedWidgetId: Long,
                         @Query("page") page: Int,
                         @Query("per_page") perPage: Int): List<NewsfeedMember>

    /**
     * The Boolean return means Gson expects the body to be a bare JSON true or false.
     */
    @GET("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/dog_pal/is_following")
    @Headers(
            "Accept: application/json",
            "Content-type: application/json")
    fun isFollowing(@Path("added-widget-id") addedWidgetId: Long,
                    @Query("followed_by_id") followedById: Long,
                    @Query("follower_id") followerId: Long): Boolean

    /**
     * Paged posts of the current user, in the same item type as the main feed.
     */
    @Headers(
            "Accept: application/json",
            "Content-type: application/json")
    @GET("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/dog_pal/current_user_posts")
    fun getMyNewsfeedItems(@Path("added-widget-id") addedWidgetId: Long,
                           @Query("page") page: Int,
                           @Query("per_page") perPage: Int): List<NewsfeedItem>

    /**
     * Paged posts from followers, in the same shape as getNewsfeedItems.
     */
    @Headers(
            "Accept: application/json",
            "Content-type: application/json")
    @GET("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/dog_pal/followers_posts")
    fun getNewsfeedFollowerItems(@Path("added-widget-id") addedWidgetId: Long,
                                 @Query("page") page: Int,
                                 @Query("per_page") perPage: Int): List<NewsfeedItem>

    /**
     * The NewsfeedFollowing body is serialised by the converter; the Any return lets Gson parse
     * any reply without a fixed model.
     */
    @Headers(
            "Accept: application/json",
            "Content-type: application/json")
    @POST("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/dog_pal/toggle_follow")
    fun toggleFollow(@Path("added-widget-id") addedWidgetId: Long,
                     @Body body: NewsfeedFollowing): Any

    /**
     * Sends a JsonObject body; the reply arrives in the wrapper type.
     */
    @Headers(
            "Accept: application/json",
            "Content-type: application/json")
    @POST("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/dog_pal/toggle_like")
    fun toggleNewsfeedPostLike(@Path("added-widget-id") addedWidgetId: Long,
                               @Body body: JsonObject): NewsfeedItem.RealmNewsfeedItemWrapper

    /**
     * Creates a post from the JSON body; the reply is not read.
     */
    @Headers(
            "Accept: application/json",
            "Content-type: application/json")
    @POST("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/dog_pal/create_post")
    fun createNewsfeedPost(@Path("added-widget-id") addedWidgetId: Long,
                           @Body body: JsonObject): Void

    /**
     * PUT with a JSON body; the reply is parsed loosely as Any.
     */
    @Headers(
            "Accept: application/json",
            "Content-type: application/json")
    @PUT("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/dog_pal/update_post")
    fun updateNewsfeedPost(@Path("added-widget-id") addedWidgetId: Long,
                           @Body body: JsonObject): Any

    /**
     * DELETE that names the post through the post_id query parameter rather than the path.
     */
    @Headers(
            "Accept: application/json",
            "Content-type: application/json")
    @DELETE("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/dog_pal/remove_post")
    fun removeNewsfeedPost(@Path("added-widget-id") addedWidgetId: Long,
                           @Query("post_id") postId: Long): Any

    /**
     * Creates a comment from the JSON body and returns it parsed.
     */
    @Headers(
            "Accept: application/json",
            "Content-type: application/json")
    @POST("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/dog_pal/create_comment")
    fun createNewsfeedPostComment(@Path("added-widget-id") addedWidgetId: Long,
                                  @Body body: JsonObject): NewsfeedComment


    /**
     * The template id is a path segment here, unlike the query-based post removal.
     */
    @Headers(
            "Accept: application/json",
            "Content-type: application/json")
    @DELETE("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/notificator/message_templates/{id}")
    fun removeNotificatorTemplate(@Path("added-widget-id") addedWidgetId: Long,
                                  @Path("id") templateId: Long): Any

    /**
     * The reply is parsed into ErrorResponse, so callers read the outcome from that model.
     */
    @POST("/native/api/v19/apps/$APP_UID/end_users/request_access.json")
    @Headers(
            "Accept: application/json",
            "Content-type: application/json")
    fun requestAccess(@Body requestAccessModel: RequestAccessModel): ErrorResponse

    /**
     * Takes no arguments; which user comes back is not chosen by anything in this call.
     */
    @GET("/native/api/v19/apps/$APP_UID/end_users/me.json")
    fun getLoginUserItem(): RealmUser


    /**
     * The cart is looked up by the session token; a null token omits the parameter.
     */
    @GET("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/take_away/cart.json")
    fun takeAwayShowCartItems(@Path("added-widget-id") addedWidgetId: Long,
                              @Query("api_session_token") apiSessionToken: String?): TakeAwayOrder

    /**
     * The whole update travels in the entity body; nothing is read back.
     */
    @PUT("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/take_away/cart.json")
    fun takeAwayUpdateCartItems(@Path("added-widget-id") addedWidgetId: Long,
                                @Body entity: TakeAwayUpdateCartEntity): Void

    /**
     * The product id is in the path and the session token in the query; the reply shares the
     * add-to-cart response type.
     */
    @DELETE("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/take_away/cart/products/{product-id}/remove.json")
    fun takeAwayRemoveFromCartFast(@Path("added-widget-id") addedWidgetId: Long,
                                   @Path("product-id") productId: Long,
                                   @Query("api_session_token") apiSessionToken: String?): TakeAwayAddToCartResponse

    /**
     * itemType is a path segment written as given, so its text selects which kind of cart entry
     * the id refers to.
     */
    @Headers(
            "Accept: application/json",
            "Content-type: application/json")
    @DELETE("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/take_away/cart/{item-type}/{item-id}.json")
    fun takeAwayRemoveItemFromCart(@Path("added-widget-id") addedWidgetId: Long,
                                   @Path("item-type") itemType: String,
                                   @Path("item-id") itemId: Long,
                                   @Query("api_session_token") apiSessionToken: String?): ErrorResponse

    /**
     * Adds an entry described by the entity body and returns the add-to-cart reply.
     */
    @Headers(
            "Accept: application/json",
            "Content-type: application/json")
    @POST("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/take_away/cart/items.json")
    fun takeAwayAddToCart(@Path("added-widget-id") addedWidgetId: Long,
                          @Body request: TakeAwayAddToCartEntity): TakeAwayAddToCartResponse

    /**
     * Like takeAwayRemoveFromCartFast, the product id is in the path, but the entity still travels
     * as the body.
     */
    @POST("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/take_away/cart/products/{product-id}/add.json")
    fun takeAwayAddToCartFast(@Path("added-widget-id") addedWidgetId: Long,
                              @Path("product-id") productId: Long,
                              @Body request: TakeAwayAddToCartEntity): TakeAwayAddToCartResponse

    /**
     * Form-encoded; the payment identifier and the session token are separate fields, and null
     * ones are left out.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/take_away/cart/confirm.json")
    fun takeAwayConfirmPaypalOrder(@Path("added-widget-id") addedWidgetId: Long,
                                   @Field("identifier") paypalIdentifier: String?,
                                   @Field("api_session_token") apiSessionToken: String?): ErrorResponse

    /**
     * A GET whose declared return is nullable; the session token goes as a query parameter.
     */
    @GET("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/take_away/cart/midtrans/token.json")
    fun takeAwayGetMidtransToken(@Path("added-widget-id") addedWidgetId: Long,
                                 @Query("api_session_token") sessionToken: String?): TakeAwayPaymentFragment.MidtransResponse?

    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/take_away/cart/purchase/points.json")
    fun takeAwayPointsPurchase(@Path("added-widget-id") addedWidgetId: Long,
                               @Field("api_session_token") apiSessionToken: String?): ErrorResponse

    /**
     * Every map entry becomes one form field, and the map itself is non-null here.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/take_away/cart/process.json")
    fun takeAwayProcessOrder(@Path("added-widget-id") addedWidgetId: Long,
                             @FieldMap fields: Map<String, String>): ErrorResponse

    /**
     * Only the session token is sent, as a form field.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/take_away/cart/request_invoice.json")
    fun takeAwayRequestInvoice(@Path("added-widget-id") addedWidgetId: Long,
                               @Field("api_session_token") apiSessionToken: String?): ErrorResponse

    /**
     * The payment token and the session token travel as two form fields, and either is dropped
     * when null.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/take_away/cart/purchase/stripe.json")
    fun takeAwayStripePurchase(@Path("added-widget-id") addedWidgetId: Long,
                               @Field("stripe_token") stripeToken: String?,
                               @Field("api_session_token") apiSessionToken: String?): ErrorResponse

    /**
     * The fallback field key is sent exactly as written, bracket prefix included.
     */
    @FormUrlEncoded
    @POST("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/take_away/cart/purchase/vipps.json")
    fun takeAwayVippsPurchase(@Path("added-widget-id") addedWidgetId: Long,
                              @Field("api_session_token") sessionToken: String?,
                              @Field("[vipps]fallback") fallback: String?): TakeAwayPaymentFragment.VippsResponse?

    @GET("/native/api/v19/apps/$APP_UID/end_users/locations.json")
    fun getDeliveryLocations(): DeliveryLocation.DeliveryLocationList

    /**
     * Creates a location from a free-form JsonObject and returns the created record.
     */
    @POST("/native/api/v19/apps/$APP_UID/end_users/locations.json")
    fun createDeliveryLocation(@Body deliveryLocation: JsonObject): DeliveryLocation

    /**
     * The location id fills the path and the changes go in the body.
     */
    @PUT("/native/api/v19/apps/$APP_UID/end_users/locations/{id}.json")
    fun updateDeliveryLocation(@Path("id") locationId: Long,
                               @Body deliveryLocation: JsonObject): DeliveryLocation

    /**
     * DELETE by id; the reply is still parsed as a DeliveryLocation.
     */
    @DELETE("/native/api/v19/apps/$APP_UID/end_users/locations/{id}.json")
    fun removeDeliveryLocation(@Path("id") locationId: Long): DeliveryLocation

    /**
     * Sign-up, endUserUpdate and endUserLogin all reply with a RealmUser.
     */
    @POST("/native/api/v19/apps/$APP_UID/end_users/signup.json")
    fun endUserSignUp(@Body loginModel: SignUpModel): RealmUser

    /**
     * Reuses SignUpModel as the body, but as a PUT on the me resource.
     */
    @PUT("/native/api/v19/apps/$APP_UID/end_users/me/update.json")
    fun endUserUpdate(@Body loginModel: SignUpModel): RealmUser

    /**
     * Sends a LoginModel body and parses the signed-in user from the reply.
     */
    @POST("/native/api/v19/apps/$APP_UID/end_users/signin.json")
    fun endUserLogin(@Body loginModel: LoginModel): RealmUser

    /**
     * Forgot, reset and change password each take a JsonObject body and read no reply.
     */
    @POST("/native/api/v19/apps/$APP_UID/end_users/forgot_password.json")
    fun restorePassword(@Body body: JsonObject): Void

    /**
     * POST with the reset details in the JSON body.
     */
    @POST("/native/api/v19/apps/$APP_UID/end_users/reset_password.json")
    fun resetPassword(@Body body: JsonObject): Void

    /**
     * A PUT on the me resource, so it is scoped to the current user.
     */
    @PUT("/native/api/v19/apps/$APP_UID/end_users/me/change_password.json")
    fun changePassword(@Body body: JsonObject): Void

    /**
     * Same token-in-query pattern as takeAwayShowCartItems, but for promo carts.
     */
    @GET("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/promo/carts.json")
    fun promoShowCartItems(@Path("added-widget-id") addedWidgetId: Long,
                           @Query("api_session_token") apiSessionToken: String?): PromoCarts

    /**
     * The reply is left as a raw JsonObject, so callers read its fields themselves.
     */
    @GET("/native/api/v19/apps/$APP_UID/end_users/me/check.json")
    fun isUserExists(): JsonObject

    /**
     * Sends the SMS confirmation in the body; no reply model is read.
     */
    @POST("/native/api/v19/apps/$APP_UID/end_users/me/confirm/sms.json")
    fun confirmUserSms(@Body body: JsonObject): Void

    /**
     * Posts to the confirm resource without the sms segment; the body carries the request.
     */
    @POST("/native/api/v19/apps/$APP_UID/end_users/me/confirm.json")
    fun requestNewSmsCode(@Body body: JsonObject): Void

    /**
     * Lives outside the native API tree and is keyed by api_session_token.
     */
    @GET("/api_captcha/new.json")
    @Headers(
            "Accept: application/json",
            "Content-type: application/json")
    fun getCaptcha(@Query("api_session_token") apiSessionToken: String?): Captcha

    /**
     * Both ids are in the path; the rating details go in the JSON body.
     */
    @POST("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/information/{item-id}/ratings/create.json")
    fun createRating(@Path("added-widget-id") addedWidgetId: Long,
                     @Path("item-id") itemId: Long,
                     @Body body: JsonObject): InfoRating

    /**
     * The model is serialised as the body, and the created entry is read back as CalendarData.
     */
    @POST("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/calendar/datas.json")
    @Headers(
            "Accept: application/json",
            "Content-type: application/json")
    fun calendarCreateData(@Path("added-widget-id") addedWidgetId: Long,
                           @Body calendarDataModel: CalendarDataModel): CalendarDataModel.CalendarData

    /**
     * The body parameter sits before the path parameter; Retrofit matches each argument by its
     * annotation, not by position.
     */
    @Headers(
            "Accept: application/json",
            "Content-type: application/json")
    @PUT("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/calendar/datas/{calendar-data-id}.json")
    fun calendarEditData(@Path("added-widget-id") addedWidgetId: Long,
                         @Body calendarDataModel: CalendarDataModel,
                         @Path("calendar-data-id") calendarDataId: String): CalendarDataModel.CalendarData

    /**
     * The id is a String here; Retrofit 1 needs a non-null value to fill the path segment.
     */
    @DELETE("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/calendar/datas/{calendar-data-id}.json")
    @Headers(
            "Accept: application/json",
            "Content-type: application/json")
    fun calendarRemoveData(@Path("added-widget-id") addedWidgetId: Long,
                           @Path("calendar-data-id") calendarDataId: String?): Void

    /**
     * The same path as calendarRemoveData, but the id is taken as a Long.
     */
    @GET("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/calendar/datas/{calendar-data-id}.json")
    @Headers(
            "Accept: application/json",
            "Content-type: application/json")
    fun calendarGetData(@Path("added-widget-id") addedWidgetId: Long,
                        @Path("calendar-data-id") calendarDataId: Long): CalendarDataModel.CalendarData

    /**
     * The start and end bounds go under bracketed search keys, and either is dropped when null.
     */
    @GET("/native/api/v19/apps/$APP_UID/gadgets/{added-widget-id}/calendar/datas.json")
    @Headers(
            "Accept: application/json",
            "Content-type: application/json")
    fun calendarListData(@Path("added-widget-id") addedWidgetId: Long,
                         @Query("search[start_at]") searchStartAt: String?,
                         @Query("search[end_at]") searchEndAt: String?): CalendarDataModel.CalendarDataList

}
