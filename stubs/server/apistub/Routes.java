// Stand-in for the app's REST server: the endpoints, with their rules (see ApiServer).
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;

final class Routes {
    private Routes() {
    }

    /** The user as the app gets it: without password, codes and social ids. */
    static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        for (String secret : new String[]{"password", "sms_code", "facebook_user_id", "phone_confirmed"}) copy.remove(secret);
        return copy;
    }

    static void add(final ApiServer s) {
        final String app = ApiServer.APP;
        s.route("GET", "/native/api/v19/countries\\.json", call -> s.list("countries"));
        s.route("GET", app + "/status\\.json", call -> s.data.get("status"));
        s.route("GET", app + "\\.json", call -> s.data.get("content"));
        s.route("GET", app + "/credentials\\.json", call -> s.data.get("credentials"));
        s.route("GET", app + "/end_users/me\\.json", call -> publicUser(call.signedIn()));
        s.route("GET", app + "/gadgets/(\\d+)\\.json", call -> {
            JsonObject gadget = gadget(s, call.id(1)).deepCopy();
            JsonArray bookings = new JsonArray();
            for (JsonElement booking : s.list("bookings")) {
                JsonObject b = booking.getAsJsonObject();
                if (call.user != null && b.get("gadget_id").getAsLong() == call.id(1) && b.get("user").getAsLong() == call.user.get("id").getAsLong()) bookings.add(b);
            }
            gadget.add("booking_items", bookings);
            return gadget;
        });
    }

    static JsonObject gadget(ApiServer s, long id) {
        for (JsonElement gadget : s.data.getAsJsonObject("content").getAsJsonArray("gadgets")) {
            if (gadget.getAsJsonObject().get("id").getAsLong() == id) return gadget.getAsJsonObject();
        }
        throw new ApiServer.Failure(404, "No such gadget");
    }

    /** Seeded bookings name a day from today and an hour; they get their start in seconds. */
    static void seedBookings(ApiServer s) {
        for (JsonElement booking : s.list("bookings")) {
            JsonObject b = booking.getAsJsonObject();
            Calendar start = Calendar.getInstance();
            start.add(Calendar.DAY_OF_MONTH, b.get("day_offset").getAsInt());
            start.set(Calendar.HOUR_OF_DAY, b.get("hour").getAsInt());
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            b.addProperty("start_at", ApiServer.seconds(start));
        }
    }
}
