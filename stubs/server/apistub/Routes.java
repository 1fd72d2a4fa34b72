// Stand-in for the app's REST server: the endpoints, with their rules (see ApiServer).
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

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
        addAccount(s, app);
        addGadgets(s, app);
    }

    static String random(int digits) {
        return String.valueOf((int) (Math.pow(10, digits - 1) + Math.random() * 9 * Math.pow(10, digits - 1)));
    }

    /** A PNG that shows a captcha's answer text, dark on light. */
    static byte[] captchaPicture(String text) {
        BufferedImage image = new BufferedImage(160, 50, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.setColor(Color.DARK_GRAY);
        graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        graphics.drawString(text, 12, 36);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static JsonObject signIn(ApiServer s, JsonObject user) {
        JsonObject answer = publicUser(user);
        answer.addProperty("token", s.newToken(user));
        return answer;
    }

    private static boolean taken(ApiServer s, String field, String value, JsonObject except) {
        JsonObject other = value == null ? null : s.find("users", field, value);
        return other != null && other != except;
    }

    /** Copies the given end-user fields of a sign-up or update body onto the user. */
    private static void copyFields(JsonObject body, JsonObject user) {
        for (String key : new String[]{"login", "email", "phone", "contact_email", "first_name", "last_name", "city", "zip", "address"}) {
            if (body.has(key)) user.add(key, body.get(key));
        }
    }

    private static void addAccount(final ApiServer s, String app) {
        s.route("POST", app + "/end_users/signin\\.json", call -> {
            JsonObject user;
            if (call.body.has("social")) {
                JsonObject social = call.body.getAsJsonObject("social");
                user = s.find("users", social.get("provider").getAsString() + "_user_id", social.get("user_id").getAsString());
                if (user == null) throw new ApiServer.Failure(400, "No user of this social network");
            } else {
                String login = call.string("login");
                user = login == null ? null : s.find("users", "login", login);
                if (user == null && login != null) user = s.find("users", "email", login);
                if (user == null && login != null) user = s.find("users", "phone", login);
                if (user == null || !user.get("password").getAsString().equals(call.string("password"))) throw new ApiServer.Failure(400, "Login or password is incorrect");
            }
            if (user.has("phone_confirmed") && !user.get("phone_confirmed").getAsBoolean()) {
                ApiServer.Failure failure = new ApiServer.Failure(422, "Please confirm your phone");
                failure.body.addProperty("token", s.newToken(user));
                throw failure;
            }
            return signIn(s, user);
        });
        s.route("POST", app + "/end_users/signup\\.json", call -> {
            JsonObject user = new JsonObject();
            user.addProperty("id", s.newId());
            copyFields(call.body, user);
            if (taken(s, "login", call.string("login"), null) || taken(s, "email", call.string("email"), null)) throw new ApiServer.Failure(422, "This login is already taken");
            if (call.body.has("social")) {
                JsonObject social = call.body.getAsJsonObject("social");
                user.add(social.get("provider").getAsString() + "_user_id", social.get("user_id"));
                user.addProperty("password", random(9));
            } else {
                if (call.string("password") == null || call.string("password").length() < 6) throw new ApiServer.Failure(422, "The password is too short");
                user.addProperty("password", call.string("password"));
            }
            s.list("users").add(user);
            return signIn(s, user);
        });
        s.route("PUT", app + "/end_users/me/update\\.json", call -> {
            JsonObject user = call.signedIn();
            if (taken(s, "login", call.string("login"), user) || taken(s, "email", call.string("email"), user)) throw new ApiServer.Failure(422, "This login is already taken");
            copyFields(call.body, user);
            return publicUser(user);
        });
        s.route("PUT", app + "/end_users/me/change_password\\.json", call -> {
            JsonObject user = call.signedIn();
            JsonObject password = call.body.getAsJsonObject("password");
            if (!user.get("password").getAsString().equals(password.get("current").getAsString())) throw new ApiServer.Failure(403, "The current password is wrong");
            user.add("password", password.get("new"));
            return null;
        });
        s.route("POST", app + "/end_users/forgot_password\\.json", call -> {
            boolean byPhone = call.body.has("phone");
            JsonObject user = byPhone ? s.find("users", "phone", call.string("phone")) : s.find("users", "email", call.string("email"));
            if (user == null) throw new ApiServer.Failure(404, byPhone ? "Unknown phone number" : "Unknown e-mail");
            if (byPhone) user.addProperty("sms_code", random(4));
            return null;
        });
        s.route("POST", app + "/end_users/reset_password\\.json", call -> {
            JsonObject user = s.find("users", "phone", call.string("phone"));
            if (user == null || !user.has("sms_code") || !user.get("sms_code").getAsString().equals(call.string("code"))) throw new ApiServer.Failure(422, "Wrong code");
            user.remove("sms_code");
            user.addProperty("password", call.string("password"));
            return null;
        });
        s.route("POST", app + "/end_users/me/confirm/sms\\.json", call -> {
            JsonObject user = call.signedIn();
            if (!user.has("sms_code") || !user.get("sms_code").getAsString().equals(call.string("code"))) throw new ApiServer.Failure(422, "Wrong code");
            user.addProperty("phone_confirmed", true);
            return null;
        });
        s.route("POST", app + "/end_users/me/confirm\\.json", call -> {
            call.signedIn().addProperty("sms_code", random(4));
            return null;
        });
        s.route("GET", "/api_captcha/new\\.json", call -> {
            String key = random(8);
            JsonObject captcha = new JsonObject();
            captcha.addProperty("key", key);
            captcha.addProperty("answer", Integer.toString(Integer.parseInt(random(5)), 36));
            s.list("captchas").add(captcha);
            JsonObject answer = new JsonObject();
            answer.addProperty("captcha_url", s.url() + "/api_captcha/" + key + ".png");
            answer.addProperty("captcha_key", key);
            return answer;
        });
        s.route("GET", "/api_captcha/(\\w+)\\.png", call -> {
            JsonObject captcha = s.find("captchas", "key", call.path.group(1));
            if (captcha == null) throw new ApiServer.Failure(404, "No such captcha");
            return captchaPicture(captcha.get("answer").getAsString());
        });
        s.route("POST", app + "/end_users/request_access\\.json", call -> {
            JsonObject captcha = call.string("captcha_key") == null ? null : s.find("captchas", "key", call.string("captcha_key"));
            if (captcha == null || !captcha.get("answer").getAsString().equalsIgnoreCase(call.string("captcha"))) throw new ApiServer.Failure(422, "The text from the picture is wrong");
            s.list("captchas").remove(captcha);
            s.list("access_requests").add(call.body);
            return new JsonObject();
        });
    }

    /** The items of a list that belong to the gadget of the path's first group, newest first when asked. */
    private static List<JsonElement> ofGadget(ApiServer s, String list, ApiServer.Call call, boolean newestFirst) {
        List<JsonElement> items = new ArrayList<>();
        for (JsonElement item : s.list(list)) {
            if (item.getAsJsonObject().get("gadget_id").getAsLong() == call.id(1)) items.add(newestFirst ? 0 : items.size(), item);
        }
        return items;
    }

    private static JsonObject member(ApiServer s, long id) {
        JsonObject user = s.find("users", "id", Long.toString(id));
        JsonObject member = new JsonObject();
        member.addProperty("id", id);
        member.addProperty("name", user.has("first_name") ? user.get("first_name").getAsString() : user.get("login").getAsString());
        return member;
    }

    private static JsonArray posts(ApiServer s, ApiServer.Call call, Long author) {
        List<JsonElement> posts = new ArrayList<>();
        for (JsonElement item : ofGadget(s, "posts", call, true)) {
            JsonObject post = item.getAsJsonObject().deepCopy();
            long authorId = post.get("author").getAsLong();
            if (author != null && authorId != author) continue;
            post.add("author", member(s, authorId));
            posts.add(post);
        }
        return ApiServer.page(posts, call);
    }

    private static JsonArray members(ApiServer s, ApiServer.Call call, String name, Long followed) {
        List<JsonElement> members = new ArrayList<>();
        for (JsonElement user : s.list("users")) {
            JsonObject member = member(s, user.getAsJsonObject().get("id").getAsLong());
            boolean follows = false;
            for (JsonElement follow : s.list("follows")) {
                JsonObject f = follow.getAsJsonObject();
                follows |= followed != null && f.get("followed").getAsLong() == followed && f.get("follower").getAsLong() == member.get("id").getAsLong();
            }
            if (followed != null && !follows) continue;
            if (name != null && !member.get("name").getAsString().toLowerCase().contains(name.toLowerCase())) continue;
            members.add(member);
        }
        return ApiServer.page(members, call);
    }

    private static Calendar day(ApiServer.Call call) {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(call.number("year", 0), call.number("month", 1) - 1, call.number("day", 1));
        return day;
    }

    private static void addGadgets(final ApiServer s, String app) {
        String gadget = app + "/gadgets/(\\d+)";
        s.route("GET", gadget + "/booking/day\\.json", call -> {
            JsonObject settings = gadget(s, call.id(1)).getAsJsonObject("settings");
            Calendar first = Calendar.getInstance();
            first.set(Calendar.HOUR_OF_DAY, 0);
            first.set(Calendar.MINUTE, 0);
            first.set(Calendar.SECOND, 0);
            first.set(Calendar.MILLISECOND, 0);
            first.add(Calendar.DAY_OF_MONTH, settings.get("ahead_days_unavailable").getAsInt());
            Calendar last = (Calendar) first.clone();
            last.add(Calendar.DAY_OF_MONTH, settings.get("ahead_days").getAsInt());
            Calendar day = day(call);
            if (day.before(first) || day.after(last)) {
                throw new ApiServer.Failure(422, "This day can't be booked");
            }
            JsonArray slots = new JsonArray();
            for (int hour = settings.get("first_hour").getAsInt(); hour < settings.get("last_hour").getAsInt(); hour++) {
                day.set(Calendar.HOUR_OF_DAY, hour);
                JsonObject slot = new JsonObject();
                slot.addProperty("start_at", ApiServer.seconds(day));
                slot.addProperty("is_taken", s.find("bookings", "start_at", Long.toString(ApiServer.seconds(day))) != null);
                slots.add(slot);
            }
            JsonObject answer = new JsonObject();
            answer.add("slots", slots);
            return answer;
        });
        s.route("POST", gadget + "/booking/create\\.json", call -> {
            JsonObject user = call.signedIn();
            if (s.find("bookings", "start_at", call.string("start_at")) != null) throw new ApiServer.Failure(422, "This time is already booked");
            JsonObject booking = new JsonObject();
            booking.addProperty("id", s.newId());
            booking.addProperty("gadget_id", call.id(1));
            booking.add("user", user.get("id"));
            booking.add("start_at", call.body.get("start_at"));
            s.list("bookings").add(booking);
            return null;
        });
        s.route("GET", gadget + "/notificator/message_templates", call -> ApiServer.page(ofGadget(s, "templates", call, false), call));
        s.route("POST", gadget + "/notificator/message_templates", call -> {
            JsonObject template = new JsonObject();
            template.addProperty("id", s.newId());
            template.addProperty("gadget_id", call.id(1));
            template.add("text", call.body.get("text"));
            s.list("templates").add(template);
            return template;
        });
        s.route("DELETE", gadget + "/notificator/message_templates/(\\d+)", call -> {
            if (!s.list("templates").remove(s.find("templates", "id", call.path.group(2)))) throw new ApiServer.Failure(404, "No such template");
            return new JsonObject();
        });
        s.route("GET", gadget + "/notificator/message_logs", call -> ApiServer.page(ofGadget(s, "logs", call, true), call));
        s.route("POST", gadget + "/notificator/message_logs", call -> {
            JsonObject log = new JsonObject();
            log.addProperty("id", s.newId());
            log.addProperty("gadget_id", call.id(1));
            log.add("message", call.body.get("message"));
            log.addProperty("created_at", System.currentTimeMillis() / 1000);
            s.list("logs").add(log);
            JsonObject answer = new JsonObject();
            answer.add("id", log.get("id"));
            answer.add("text", log.get("message"));
            return answer;
        });
        s.route("GET", gadget + "/dog_pal/all_posts", call -> posts(s, call, null));
        s.route("GET", gadget + "/dog_pal/current_user_posts", call -> posts(s, call, call.signedIn().get("id").getAsLong()));
        s.route("GET", gadget + "/dog_pal/all_members", call -> members(s, call, null, null));
        s.route("GET", gadget + "/dog_pal/search_users", call -> members(s, call, call.query.get("name"), null));
        s.route("GET", gadget + "/dog_pal/current_user_followers", call -> members(s, call, null, call.signedIn().get("id").getAsLong()));
        s.route("POST", gadget + "/form_editor/create_result\\.json", call -> {
            if (call.form.isEmpty()) throw new ApiServer.Failure(422, "The form is empty");
            JsonObject result = new JsonObject();
            result.addProperty("gadget_id", call.id(1));
            for (Map.Entry<String, String> field : call.form.entrySet()) result.addProperty(field.getKey(), field.getValue());
            s.list("results").add(result);
            return null;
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
