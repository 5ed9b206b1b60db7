// Stand-in for the store's server, which can't be had: a small in-memory HTTP server on
// 127.0.0.1 that implements the calls the app makes (shared/BACKEND.md), keeping what the app
// sends and answering from it, with its catalogue read from catalogue.json beside this file.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StoreServer {

    public static final Path CATALOGUE = Paths.get("stubs", "server", "catalogue.json");
    /** The placeholder picture every image link of the catalogue points at. */
    public static final String IMAGE = CATALOGUE.resolveSibling("car.png").toUri().toString();

    static final int EMAIL_ALREADY_REGISTERED = 1000;
    static final int INVALID_DATA = 9999;
    static final int INVALID_CREDENTIALS = 2002;
    static final int SCHEDULE_EXISTS = 3000;
    static final int SCHEDULE_CANCELLED = 2;
    static final String[] LOG_LISTS = {"mileage", "water_level", "oil_level", "refuelling",
            "oil_change", "occurrence", "tire_pressure"};

    private final HttpServer mServer;
    private final JsonObject mCatalogue;
    private final String mChatPath = "/chats-" + UUID.randomUUID();
    private String mChatUrl;
    private int mNextId = 100;

    private final Map<String, Account> mAccountsByEmail = new HashMap<>();
    private final Map<String, Account> mAccountsByToken = new HashMap<>();
    private final Map<Integer, Car> mCars = new HashMap<>();
    /** Device id to the answers it sent, by survey id. */
    private final Map<String, Map<String, JsonArray>> mSurveyAnswers = new HashMap<>();
    private final Map<String, byte[]> mFiles = new HashMap<>();
    /** Device id to the messaging token it registered. */
    public final Map<String, String> gcmTokens = new HashMap<>();

    static class Account {
        int apiId;
        int storeId;
        int defaultCar;
        String name, email, phone, password, token;
    }

    static class Car {
        int apiId;
        Account owner;
        JsonObject instance = new JsonObject();
        int productId;
        Map<String, JsonArray> logs = new LinkedHashMap<>();
        List<JsonObject> schedules = new ArrayList<>();
    }

    public StoreServer(Path catalogue) throws IOException {
        mCatalogue = new JsonParser().parse(new String(Files.readAllBytes(catalogue),
                StandardCharsets.UTF_8)).getAsJsonObject();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
    }

    public static StoreServer start() throws IOException {
        StoreServer server = new StoreServer(CATALOGUE);
        server.mServer.start();
        return server;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The address the app's debug_ip preference takes. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** Points the chat links at the chat database; each server gets its own path under it. */
    public void setChatDatabase(String databaseUrl) {
        mChatUrl = databaseUrl + mChatPath;
    }

    private synchronized int nextId() {
        return mNextId++;
    }

    // ------------------------------------------------------------------ routing

    private static final class Reply extends RuntimeException {
        final int httpStatus;
        final byte[] body;
        final String type;

        Reply(int httpStatus, String body) {
            this(httpStatus, body.getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
        }

        Reply(int httpStatus, byte[] body, String type) {
            super(null, null, false, false);
            this.httpStatus = httpStatus;
            this.body = body;
            this.type = type;
        }
    }

    private final class Request {
        final HttpExchange exchange;
        final String method;
        final String path;
        final Map<String, String> query;
        final byte[] body;
        Matcher match;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath().replaceFirst("^/api/v1/", "/");
            query = parseForm(exchange.getRequestURI().getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
        }

        boolean is(String method, String pattern) {
            if (!this.method.equals(method))
                return false;
            match = Pattern.compile(pattern).matcher(path);
            return match.matches();
        }

        int pathInt(int group) {
            return Integer.parseInt(match.group(group));
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        Map<String, String> form() {
            return parseForm(new String(body, StandardCharsets.UTF_8));
        }

        JsonObject json() {
            try {
                return new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Reply(400, envelope("fail", "Invalid JSON", INVALID_DATA, null));
            }
        }

        /** The account whose token the Authorization header carries; 401 otherwise. */
        Account account() {
            Account account = accountOrNull();
            if (account == null)
                throw new Reply(401, envelope("fail", "Invalid token", INVALID_CREDENTIALS, null));
            return account;
        }

        Account accountOrNull() {
            String token = header("Authorization");
            return token == null ? null : mAccountsByToken.get(token);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            synchronized (this) {
                reply = route(request);
            }
        } catch (Reply r) {
            reply = r;
        } catch (RuntimeException e) {
            reply = new Reply(500, envelope("fail", String.valueOf(e), INVALID_DATA, null));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.httpStatus, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(Request r) {
        if (r.is("GET", "/stores")) return success(withImages(array("stores")), 200);
        if (r.is("POST", "/customer")) return register(r.form());
        if (r.is("PUT", "/customer")) return login(r.query.get("email"), r.form());
        if (r.is("POST", "/password-recovery")) return passwordRecovery(r.form().get("email"));
        if (r.is("POST", "/notification")) return registerDevice(r.account(), r.form());
        if (r.is("GET", "/brands")) return success(array("brands"), 200);
        if (r.is("GET", "/brand/(\\d+)")) return brandProducts(r.pathInt(1));
        if (r.is("GET", "/product/(\\d+)")) return productImage(r.pathInt(1));
        if (r.is("POST", "/customer-product")) return saveCar(r.account(), null, r.form());
        if (r.is("PUT", "/customer-product/(\\d+)")) return saveCar(r.account(), car(r, 1), r.form());
        if (r.is("POST", "/customer-default-car")) return defaultCar(r.account(), r.json());
        if (r.is("PUT", "/customer-product/(\\d+)/log")) return storeLogs(car(r, 1), r.json());
        if (r.is("GET", "/customer-product/(\\d+)/log")) return logs(car(r, 1));
        if (r.is("DELETE", "/[^/]+/customer-product/(\\d+)/delete-log/([a-z_]+)/(\\d+)/"))
            return deleteLog(car(r, 1), r.match.group(2), r.pathInt(3));
        if (r.is("GET", "/oil-change-frequency")) return success(array("oil_change_frequency"), 200);
        if (r.is("GET", "/services-by-product/(\\d+)")) return services(r.pathInt(1));
        if (r.is("POST", "/schedule")) return schedule(r.accountOrNull(), r.form());
        if (r.is("GET", "/customer/([^/]+)/schedules/(\\d+)")) return schedules(car(r, 2));
        if (r.is("GET", "/surveys")) return openSurveys(r.header("Device-Id"));
        if (r.is("GET", "/survey/([^/]+)")) return success(survey(r.match.group(1)), 200);
        if (r.is("POST", "/survey")) return answerSurvey(r.header("Device-Id"), r.json());
        if (r.is("GET", "/store/(\\d+)")) return success(withImages(store(r.pathInt(1))), 200);
        if (r.is("GET", "/occurrence/([^/]+)/([^/]+)")) return chatUrl(r.match.group(2));
        if (r.is("POST", "/media")) return upload(r);
        if (r.is("GET", "/files/.+")) return file(r.path);
        throw new Reply(404, envelope("fail", "Not found: " + r.method + " " + r.path, INVALID_DATA, null));
    }

    // ------------------------------------------------------------------ accounts

    private Reply register(Map<String, String> form) {
        String email = form.get("email");
        if (email == null || form.get("password") == null || form.get("name") == null)
            return fail("Missing data", INVALID_DATA);
        if (mAccountsByEmail.containsKey(email.toLowerCase(Locale.ROOT)))
            return fail("E-mail already registered", EMAIL_ALREADY_REGISTERED);
        int storeId = parseInt(form.get("store_id"));
        if (findById(array("stores"), storeId) == null)
            return fail("Unknown store", INVALID_DATA);

        Account account = new Account();
        account.apiId = nextId();
        account.storeId = storeId;
        account.name = form.get("name");
        account.email = email;
        account.phone = form.get("phone");
        account.password = form.get("password");
        account.token = UUID.randomUUID().toString().replace("-", "");
        mAccountsByEmail.put(email.toLowerCase(Locale.ROOT), account);
        mAccountsByToken.put(account.token, account);

        JsonObject content = new JsonObject();
        content.addProperty("token", account.token);
        content.addProperty("api_id", account.apiId);
        content.addProperty("activation_code", Integer.toString(100000 + account.apiId));
        return success(content, 201);
    }

    private Reply login(String email, Map<String, String> form) {
        Account account = email == null ? null : mAccountsByEmail.get(email.toLowerCase(Locale.ROOT));
        if (account == null || !account.password.equals(form.get("password")))
            return fail("Invalid e-mail or password", INVALID_CREDENTIALS);

        JsonObject store = withImages(store(account.storeId));
        JsonObject user = new JsonObject();
        user.addProperty("api_id", account.apiId);
        user.addProperty("name", account.name);
        user.addProperty("email", account.email);
        user.addProperty("phone", account.phone);
        user.addProperty("token", account.token);
        user.add("selected_store", store);

        JsonArray products = new JsonArray();
        for (Car car : mCars.values()) {
            if (car.owner != account)
                continue;
            JsonObject item = new JsonObject();
            item.add("product", product(car.productId));
            item.add("product_instance", car.instance);
            products.add(item);
        }

        JsonObject userData = new JsonObject();
        userData.add("user", user);
        userData.add("store", store);
        userData.add("customer_products", products);
        userData.addProperty("dashboard_car", account.defaultCar);
        JsonObject content = new JsonObject();
        content.add("user_data", userData);
        return success(content, 200);
    }

    private Reply passwordRecovery(String email) {
        if (email == null || !mAccountsByEmail.containsKey(email.toLowerCase(Locale.ROOT)))
            return fail("Unknown user", INVALID_DATA);
        return success(new JsonObject(), 200);
    }

    private Reply registerDevice(Account account, Map<String, String> form) {
        if (form.get("device_id") == null || form.get("gcm_token") == null)
            return fail("Missing data", INVALID_DATA);
        gcmTokens.put(form.get("device_id"), form.get("gcm_token"));
        JsonArray topics = array("topics").deepCopy();
        topics.add("store-" + account.storeId);
        return success(topics, 200);
    }

    // ------------------------------------------------------------------ catalogue

    private Reply brandProducts(int brandId) {
        JsonObject brand = findById(array("brands"), brandId);
        if (brand == null)
            throw new Reply(404, envelope("fail", "Unknown brand", INVALID_DATA, null));
        JsonArray products = new JsonArray();
        for (JsonElement product : array("products")) {
            if (product.getAsJsonObject().getAsJsonObject("brand").get("api_id").getAsInt() == brandId)
                products.add(withImages(product.getAsJsonObject()));
        }
        JsonObject content = new JsonObject();
        content.add("title", brand.get("name"));
        content.add("products", products);
        return success(content, 200);
    }

    private Reply productImage(int productId) {
        JsonObject content = new JsonObject();
        content.add("image", product(productId).get("image"));
        return success(content, 200);
    }

    private JsonObject product(int productId) {
        JsonObject product = findById(array("products"), productId);
        if (product == null)
            throw new Reply(404, envelope("fail", "Unknown product", INVALID_DATA, null));
        return withImages(product);
    }

    private JsonObject store(int storeId) {
        JsonObject store = findById(array("stores"), storeId);
        if (store == null)
            throw new Reply(404, envelope("fail", "Unknown store", INVALID_DATA, null));
        return store;
    }

    private Reply services(int productId) {
        product(productId);
        return success(array("services"), 200);
    }

    // ------------------------------------------------------------------ cars and logs

    private Car car(Request r, int group) {
        Car car = mCars.get(r.pathInt(group));
        if (car == null || car.owner != r.account())
            throw new Reply(404, envelope("fail", "Unknown car", INVALID_DATA, null));
        return car;
    }

    private Reply saveCar(Account account, Car car, Map<String, String> form) {
        int productId = car == null ? parseInt(form.get("product_id")) : car.productId;
        JsonObject product = product(productId);
        String plate = form.get("license_plate");
        String year = form.get("year_model");
        if (year == null || year.isEmpty() || plate == null)
            return fail("Missing data", INVALID_DATA);

        int mileageId = 0;
        if (car == null) {
            int mileage = parseInt(form.get("mileage"));
            car = new Car();
            car.apiId = nextId();
            car.owner = account;
            car.productId = productId;
            for (String list : LOG_LISTS)
                car.logs.put(list, new JsonArray());
            // The first mileage is kept as a log item the app has no local row for yet.
            JsonObject item = new JsonObject();
            mileageId = nextId();
            item.addProperty("api_id", mileageId);
            item.addProperty("index", 0);
            item.addProperty("value", mileage);
            item.addProperty("created", now());
            car.logs.get("mileage").add(item);
            mCars.put(car.apiId, car);
            // The app shows a newly added car on the dashboard; the first one is the default.
            if (account.defaultCar == 0)
                account.defaultCar = car.apiId;
        }
        car.instance.addProperty("api_id", car.apiId);
        car.instance.addProperty("plate", plate);
        car.instance.addProperty("year", year);
        car.instance.addProperty("color", parseInt(form.getOrDefault("color", "0")));
        car.instance.addProperty("variation_api_id", parseInt(form.get("product_variation_id")));
        car.instance.addProperty("vin", form.get("vin"));

        JsonObject content = new JsonObject();
        content.addProperty("product_instance_id", car.apiId);
        content.addProperty("mileage_id", mileageId);
        return success(content, 201);
    }

    private Reply defaultCar(Account account, JsonObject body) {
        Car car = mCars.get(body.has("api_id") ? body.get("api_id").getAsInt() : 0);
        if (car == null || car.owner != account)
            return fail("Unknown car", INVALID_DATA);
        account.defaultCar = car.apiId;
        JsonObject content = new JsonObject();
        content.addProperty("api_id", car.apiId);
        return success(content, 200);
    }

    private Reply storeLogs(Car car, JsonObject body) {
        JsonObject content = new JsonObject();
        for (String list : LOG_LISTS) {
            if (!body.has(list))
                continue;
            JsonArray echoed = new JsonArray();
            for (JsonElement element : body.getAsJsonArray(list)) {
                JsonObject item = element.getAsJsonObject();
                if (!item.has("index"))
                    return fail("Log item without index", INVALID_DATA);
                item.addProperty("api_id", nextId());
                // A check sent without its date is dated when the server gets it.
                if (!item.has("created"))
                    item.addProperty("created", now());
                car.logs.get(list).add(item);
                JsonObject echo = item.deepCopy();
                echo.add("local_id", item.get("index"));
                echoed.add(echo);
            }
            content.add(list, echoed);
        }
        return success(content, 201);
    }

    private Reply logs(Car car) {
        JsonObject annotations = new JsonObject();
        for (Map.Entry<String, JsonArray> list : car.logs.entrySet())
            annotations.add(list.getKey(), list.getValue());
        JsonObject content = new JsonObject();
        content.add("annotations", annotations);
        return success(content, 200);
    }

    private Reply deleteLog(Car car, String list, int apiId) {
        JsonArray items = car.logs.getOrDefault(list, new JsonArray());
        if (!items.remove(findById(items, apiId)))
            return fail("Unknown log item", INVALID_DATA);
        return success(null, 200);
    }

    // ------------------------------------------------------------------ bookings

    private Reply schedule(Account account, Map<String, String> form) {
        if (account == null)
            return fail("Invalid token", INVALID_CREDENTIALS);
        Car car = mCars.get(parseInt(form.get("customer_product_id")));
        if (car == null || car.owner != account)
            return fail("Unknown car", INVALID_DATA);
        int serviceId = parseInt(form.get("service_id"));
        JsonObject service = null;
        JsonObject category = null;
        for (JsonElement c : array("services")) {
            JsonObject found = findById(c.getAsJsonObject().getAsJsonArray("children"), serviceId);
            if (found != null) {
                service = found;
                category = c.getAsJsonObject();
            }
        }
        String date = form.get("desired_date");
        if (service == null || date == null)
            return fail("Unknown service or date", INVALID_DATA);
        for (JsonObject booked : car.schedules) {
            if (booked.get("service_id").getAsInt() == serviceId
                    && booked.get("status").getAsInt() != SCHEDULE_CANCELLED)
                return fail("This service is already booked", SCHEDULE_EXISTS);
        }

        JsonObject booking = new JsonObject();
        booking.addProperty("api_id", nextId());
        booking.addProperty("service_id", serviceId);
        booking.add("service_description", service.get("title"));
        JsonObject serviceCategory = new JsonObject();
        serviceCategory.add("api_id", category.get("api_id"));
        serviceCategory.add("name", category.get("title"));
        booking.add("service_category", serviceCategory);
        booking.addProperty("status", 0);
        booking.addProperty("desired_date", date);
        booking.addProperty("confirmed_date", "");
        booking.addProperty("observation", form.get("observation"));
        car.schedules.add(booking);
        return success(booking, 201);
    }

    private Reply schedules(Car car) {
        JsonArray list = new JsonArray();
        car.schedules.forEach(list::add);
        return success(list, 200);
    }

    // ------------------------------------------------------------------ surveys

    private Reply openSurveys(String deviceId) {
        Set<String> answered = mSurveyAnswers.getOrDefault(deviceId, new HashMap<>()).keySet();
        JsonArray ids = new JsonArray();
        for (JsonElement survey : array("surveys")) {
            String id = survey.getAsJsonObject().get("api_id").getAsString();
            if (!answered.contains(id))
                ids.add(id);
        }
        return success(ids, 200);
    }

    private JsonObject survey(String id) {
        for (JsonElement survey : array("surveys")) {
            if (survey.getAsJsonObject().get("api_id").getAsString().equals(id))
                return survey.getAsJsonObject();
        }
        throw new Reply(404, envelope("fail", "Unknown survey", INVALID_DATA, null));
    }

    private Reply answerSurvey(String deviceId, JsonObject body) {
        JsonObject survey = survey(body.get("survey_id").getAsString());
        JsonArray answers = body.getAsJsonArray("survey_answers");
        if (deviceId == null || answers == null || answers.size() != survey.getAsJsonArray("questions").size())
            throw new Reply(400, envelope("fail", "Every question needs an answer", INVALID_DATA, null));
        for (JsonElement answer : answers) {
            int question = answer.getAsJsonObject().get("question_api_id").getAsInt();
            if (findById(survey.getAsJsonArray("questions"), question) == null)
                throw new Reply(400, envelope("fail", "Unknown question " + question, INVALID_DATA, null));
        }
        mSurveyAnswers.computeIfAbsent(deviceId, k -> new HashMap<>()).put(survey.get("api_id").getAsString(), answers);
        return success(new JsonObject(), 201);
    }

    // ------------------------------------------------------------------ chats and media

    private Reply chatUrl(String token) {
        if (!mAccountsByToken.containsKey(token) || mChatUrl == null)
            return fail("No chat available", INVALID_CREDENTIALS);
        JsonObject firebase = new JsonObject();
        firebase.addProperty("url", mChatUrl);
        JsonObject content = new JsonObject();
        content.add("firebase", firebase);
        return success(content, 200);
    }

    private Reply upload(Request r) {
        Account account = r.account();
        Map<String, byte[]> parts = parseMultipart(r.header("Content-Type"), r.body);
        if (!parts.containsKey("file") || !parts.containsKey("chat_key"))
            return fail("Missing file", INVALID_DATA);
        String bucket = "chat-" + new String(parts.get("chat_key"), StandardCharsets.UTF_8);
        String apiName = UUID.randomUUID().toString();
        mFiles.put("/files/" + bucket + "/user/" + account.apiId + "/attachments/image/" + apiName + ".jpg",
                parts.get("file"));
        JsonObject media = new JsonObject();
        media.addProperty("api_name", apiName);
        media.addProperty("bucket", bucket);
        JsonObject content = new JsonObject();
        content.add("media", media);
        return success(content, 201);
    }

    private Reply file(String path) {
        byte[] data = mFiles.get(path);
        if (data == null)
            throw new Reply(404, envelope("fail", "No such file", INVALID_DATA, null));
        return new Reply(200, data, "application/octet-stream");
    }

    /** Splits a multipart/form-data body into its parts' contents, by part name. */
    static Map<String, byte[]> parseMultipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher boundaryMatch = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(contentType));
        if (!boundaryMatch.find())
            return parts;
        byte[] delimiter = ("--" + boundaryMatch.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next)
                break;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                content.write(body, headersEnd + 4, next - 2 - (headersEnd + 4));
                parts.put(name.group(1), content.toByteArray());
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j])
                    continue outer;
            }
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ helpers

    private JsonArray array(String name) {
        return mCatalogue.getAsJsonArray(name);
    }

    private static JsonObject findById(JsonArray items, int apiId) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get("api_id").getAsInt() == apiId)
                return item.getAsJsonObject();
        }
        return null;
    }

    /**
     * A copy whose image links ("{image}" in the catalogue) point at the picture beside it, which
     * the app's image loader reads as a local file.
     */
    private static JsonObject withImages(JsonObject item) {
        return new JsonParser().parse(item.toString().replace("{image}", IMAGE)).getAsJsonObject();
    }

    private static JsonArray withImages(JsonArray items) {
        return new JsonParser().parse(items.toString().replace("{image}", IMAGE)).getAsJsonArray();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT).format(new Date());
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        if (text == null || text.isEmpty())
            return form;
        for (String pair : text.split("&")) {
            String[] keyValue = pair.split("=", 2);
            form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    private static String envelope(String status, String message, int statusCode, JsonElement content) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        reply.addProperty("status_code", statusCode);
        if (content != null)
            reply.add("content", content);
        return new Gson().toJson(reply);
    }

    private static Reply success(JsonElement content, int statusCode) {
        return new Reply(200, envelope("success", "OK", statusCode, content));
    }

    private static Reply fail(String message, int statusCode) {
        return new Reply(200, envelope("fail", message, statusCode, null));
    }
}
