/*
 * Stand-in for the app's server (not to be had here): a small working replacement, in memory, on
 * a free port of this machine (127.0.0.1). Every request is a multipart POST to PATH whose form
 * field "event" names what to do (a gzipped body with "Content-Encoding: gzip" is read too);
 * DownloadTranscription is a GET with query parameters. It answers {"status": true, "data": {...}}
 * or {"status": false, "errorMsg": "...", "errors": {"<field>": "..."}}, with
 * errors.auth_required for an unknown session key; gzipped when the request accepts gzip.
 * It keeps accounts (e-mail and password, or a Facebook or Google token: the sign-in services are
 * stand-ins, so a token names its account, made on first use), their sessions, each account's
 * current order (the uploaded MP3s, their durations read from the frames, the chosen options and
 * the price from options.json), a Stripe customer per account, and paid audios, which are
 * transcriptions in progress until finishTranscription (the transcriber's call) gives them their
 * PDF and DOCX. A password reset mails a new password: the mail is printed to System.out.
 */
package com.cyrano.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CyranoServer {
    public static final String PATH = "/api/0.0.1";

    private static final String[] OPTIONS = {"text_format", "timestamping", "speaker", "subtitle"};

    private final JsonObject _options;
    private HttpServer _server;

    private final Map<String, Account> _accounts = new HashMap<>();
    private final Map<String, Account> _sessions = new HashMap<>();
    private final Map<Integer, Audio> _audios = new HashMap<>();
    private final Map<Integer, Audio> _documents = new HashMap<>();
    private final Set<String> _charged = new HashSet<>();
    private int _lastId = 0;
    private long _lastUpdate = 0;

    private static class Account {
        String password;
        String customerId;
        Order order;
        final List<Audio> transcriptions = new ArrayList<>();
    }

    private static class Order {
        int id;
        final List<Audio> audios = new ArrayList<>();
        JsonObject price;
    }

    private static class Audio {
        int id, duration, from, till, pdfId, docId;
        Account owner;
        String filename, comment, status;
        byte[] file, pdf, docx;
        long createdAt, updatedAt;
    }

    private static class Part {
        final String filename;
        final byte[] data;

        Part(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }

    private static class Refused extends Exception {
        final String field;

        Refused(String field, String message) {
            super(message);
            this.field = field;
        }
    }

    public CyranoServer() {
        InputStream in = CyranoServer.class.getResourceAsStream("options.json");
        _options = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public void start() throws IOException {
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        _server.createContext(PATH, this::handle);
        _server.start();
    }

    public void stop() {
        _server.stop(0);
    }

    public int port() {
        return _server.getAddress().getPort();
    }

    /**
     * The transcriber's call: the paid audio's transcription is finished with these documents.
     */
    public synchronized void finishTranscription(int audioId, byte[] pdf, byte[] docx) {
        Audio audio = _audios.get(audioId);
        if (audio == null || audio.status == null)
            throw new IllegalArgumentException("No paid audio " + audioId);
        _documents.remove(audio.pdfId);
        _documents.remove(audio.docId);
        audio.pdf = pdf;
        audio.docx = docx;
        audio.pdfId = ++_lastId;
        audio.docId = ++_lastId;
        _documents.put(audio.pdfId, audio);
        _documents.put(audio.docId, audio);
        audio.status = "finished";
        audio.updatedAt = tick();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        JsonObject answer = new JsonObject();
        byte[] body;
        try {
            InputStream in = exchange.getRequestBody();
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding")))
                in = new GZIPInputStream(in);
            byte[] request = read(in);
            Map<String, Part> form = "GET".equals(exchange.getRequestMethod())
                    ? query(exchange.getRequestURI().getRawQuery())
                    : multipart(request, exchange.getRequestHeaders().getFirst("Content-Type"));
            if ("DownloadTranscription".equals(text(form, "event"))) {
                Audio audio = _documents.get((int) number(form, "id", null));
                if (audio == null || audio.owner != user(form))
                    throw new Refused("id", "No such document");
                boolean pdf = audio.pdfId == number(form, "id", null);
                type = pdf ? "application/pdf" : "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\""
                        + audio.filename.replaceAll("\\.[^.]*$", "") + (pdf ? ".pdf\"" : ".docx\""));
                body = pdf ? audio.pdf : audio.docx;
            } else {
                answer.addProperty("status", true);
                JsonObject data = event(text(form, "event"), form);
                if (data != null)
                    answer.add("data", data);
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Refused refused) {
            if ("GET".equals(exchange.getRequestMethod()))
                code = 404;
            JsonObject errors = new JsonObject();
            errors.addProperty(refused.field, refused.getMessage());
            answer.addProperty("status", false);
            answer.addProperty("errorMsg", refused.getMessage());
            answer.add("errors", errors);
            body = answer.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(gzipped)) {
                out.write(body);
            }
            body = gzipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject event(String event, Map<String, Part> form) throws Refused {
        Account account;
        if (event == null)
            throw new Refused("event", "No event");
        switch (event) {
            case "Register": {
                String email = required(form, "email").toLowerCase();
                String password = required(form, "password");
                if (!email.contains("@"))
                    throw new Refused("email", "Enter a valid e-mail address");
                if (_accounts.containsKey(email))
                    throw new Refused("email", "This e-mail is already registered");
                account = new Account();
                account.password = password;
                _accounts.put(email, account);
                return session(account);
            }
            case "Login":
                account = _accounts.get(required(form, "email").toLowerCase());
                if (account == null)
                    throw new Refused("email", "No account with this e-mail");
                if (!account.password.equals(required(form, "password")))
                    throw new Refused("password", "Wrong password");
                return session(account);
            case "LoginFacebook":
            case "LoginGooglePlus": {
                String name = event + ":" + required(form, "token");
                account = _accounts.get(name);
                if (account == null)
                    _accounts.put(name, account = new Account());
                return session(account);
            }
            case "ResetPassword": {
                String email = required(form, "email").toLowerCase();
                account = _accounts.get(email);
                if (account == null)
                    throw new Refused("email", "No account with this e-mail");
                account.password = UUID.randomUUID().toString().substring(0, 8);
                System.out.println("Mail to " + email + ": your new password is " + account.password);
                return new JsonObject();
            }
            case "CurrentOrder":
                account = user(form);
                return account.order == null ? null : order(account.order);
            case "UploadFile":
                return uploadFile(user(form), form);
            case "DeleteAudio": {
                account = user(form);
                int id = (int) number(form, "audio_id", null);
                // The app sends it for every record it removes: one never uploaded (id -1, or 0 when its upload failed) has nothing to delete
                if (id <= 0)
                    return new JsonObject();
                Audio audio = account.order == null ? null : _audios.get(id);
                if (audio == null || !account.order.audios.remove(audio))
                    throw new Refused("audio_id", "No such audio in the current order");
                _audios.remove(id);
                account.order.price = null;
                if (account.order.audios.isEmpty())
                    account.order = null;
                return new JsonObject();
            }
            case "TranscriptionOptions": {
                JsonObject data = new JsonObject();
                data.add("languages", _options.get("languages"));
                data.add("tats", _options.get("tats"));
                return data;
            }
            case "UpdateCurrentOrder":
                return price(user(form), form);
            case "GetStripeEphemeralKey": {
                account = user(form);
                if (account.customerId == null)
                    account.customerId = "cus_" + key().substring(0, 14);
                long now = System.currentTimeMillis() / 1000;
                JsonObject customer = new JsonObject();
                customer.addProperty("type", "customer");
                customer.addProperty("id", account.customerId);
                // Unlike a real Stripe ephemeral key, which only Stripe's API issues for a
                // customer that Stripe holds, this key, its secret and the customer id are made
                // locally from random UUIDs, so no Stripe account knows them.
                JsonObject ephemeralKey = new JsonObject();
                ephemeralKey.addProperty("id", "ephkey_" + key().substring(0, 14));
                ephemeralKey.addProperty("object", "ephemeral_key");
                ephemeralKey.add("associated_objects", new JsonArray());
                ephemeralKey.getAsJsonArray("associated_objects").add(customer);
                ephemeralKey.addProperty("created", now);
                ephemeralKey.addProperty("expires", now + 3600);
                ephemeralKey.addProperty("livemode", false);
                ephemeralKey.addProperty("secret", "ek_test_" + key());
                JsonObject data = new JsonObject();
                data.add("ephemeral_key", ephemeralKey);
                return data;
            }
            case "CreateStripeTransaction": {
                account = user(form);
                String source = required(form, "stripe_card");
                if (account.customerId == null || !account.customerId.equals(required(form, "customer_id")))
                    throw new Refused("customer_id", "This customer is not yours");
                if (!source.startsWith("src_") || _charged.contains(source))
                    throw new Refused("stripe_card", "This card source cannot be charged");
                if (account.order == null || account.order.price == null)
                    throw new Refused("order", "There is no priced order to pay");
                // No charge reaches Stripe here. A source is only checked for its src_ prefix and
                // for not having been used before, and then it is marked as used.
                _charged.add(source);
                for (Audio audio : account.order.audios) {
                    audio.status = "in_progress";
                    audio.updatedAt = tick();
                    account.transcriptions.add(audio);
                }
                JsonObject data = new JsonObject();
                data.addProperty("order_id", account.order.id);
                data.add("price", account.order.price.get("price"));
                account.order = null;
                return data;
            }
            case "GetTranscriptions": {
                account = user(form);
                long after = number(form, "filters[timestamp]", 0L);
                long last = after;
                JsonArray audios = new JsonArray();
                for (Audio audio : account.transcriptions) {
                    if (audio.updatedAt <= after)
                        continue;
                    last = Math.max(last, audio.updatedAt);
                    JsonObject item = new JsonObject();
                    item.addProperty("id", audio.id);
                    item.addProperty("filename", audio.filename);
                    item.addProperty("length", audio.till - audio.from);
                    item.addProperty("size", audio.file.length);
                    item.addProperty("updated_at", audio.updatedAt / 1000);
                    item.addProperty("status", audio.status);
                    item.addProperty("transcription_pdf_id", audio.pdfId);
                    item.addProperty("transcription_doc_id", audio.docId);
                    audios.add(item);
                }
                JsonObject data = new JsonObject();
                data.add("audios", audios);
                // The server's own mark (milliseconds): sent back as filters[timestamp]
                data.addProperty("last_update_at", last);
                if (account.order != null)
                    data.add("current_order", order(account.order));
                return data;
            }
            default:
                throw new Refused("event", "Unknown event " + event);
        }
    }

    private JsonObject uploadFile(Account account, Map<String, Part> form) throws Refused {
        Part file = form.get("file");
        int duration = file == null ? -1 : (int) Math.round(Mp3.duration(file.data));
        if (duration < 0)
            throw new Refused("file", "Send an MP3 file");
        Audio audio = new Audio();
        audio.from = (int) number(form, "from", 0L);
        audio.till = (int) Math.min(number(form, "to", (long) duration), duration);
        if (audio.from < 0 || audio.from >= audio.till)
            throw new Refused("from", "The trimmed part is empty");
        audio.id = ++_lastId;
        audio.owner = account;
        audio.filename = file.filename == null ? "audio.mp3" : file.filename;
        audio.comment = text(form, "comment") == null ? "" : text(form, "comment");
        audio.file = file.data;
        audio.duration = duration;
        audio.createdAt = System.currentTimeMillis() / 1000;
        if (account.order == null) {
            account.order = new Order();
            account.order.id = ++_lastId;
        }
        account.order.audios.add(audio);
        account.order.price = null;
        _audios.put(audio.id, audio);
        JsonObject data = new JsonObject();
        data.addProperty("audio_id", audio.id);
        return data;
    }

    /**
     * Per started minute of the trimmed audios: price_per_minute times the language's and the
     * turnaround's rates, plus each option's extra; the largest discount whose minutes are reached.
     */
    private JsonObject price(Account account, Map<String, Part> form) throws Refused {
        if (account.order == null)
            throw new Refused("order", "There is no open order");
        JsonObject language = find(_options.getAsJsonArray("languages"), "id", required(form, "language"), "language");
        JsonObject tat = find(_options.getAsJsonArray("tats"), "slug", required(form, "tat"), "tat");
        double perMinute = _options.get("price_per_minute").getAsDouble()
                * language.get("rate").getAsDouble() * tat.get("rate").getAsDouble();
        for (String option : OPTIONS) {
            JsonElement extra = _options.getAsJsonObject("extras_per_minute").getAsJsonObject(option).get(required(form, option));
            if (extra == null)
                throw new Refused(option, "Unknown " + option + " " + text(form, option));
            perMinute += extra.getAsDouble();
        }
        int seconds = 0;
        for (Audio audio : account.order.audios)
            seconds += audio.till - audio.from;
        int minutes = (seconds + 59) / 60;
        double subtotal = Math.round(minutes * perMinute * 100) / 100.0;
        JsonObject discount = null;
        for (JsonElement element : _options.getAsJsonArray("discounts"))
            if (minutes >= element.getAsJsonObject().get("minutes").getAsInt())
                discount = element.getAsJsonObject();
        double save = discount == null ? 0 : Math.round(subtotal * discount.get("percent").getAsDouble()) / 100.0;
        JsonObject price = new JsonObject();
        price.addProperty("id", account.order.id);
        price.addProperty("subtotal", subtotal);
        price.addProperty("discount_message", discount == null ? "" : discount.get("message").getAsString());
        price.addProperty("you_save", save);
        price.addProperty("price", Math.round((subtotal - save) * 100) / 100.0);
        price.addProperty("days", tat.get("days").getAsInt());
        account.order.price = price;
        JsonObject data = new JsonObject();
        data.add("current_order", price);
        return data;
    }

    private JsonObject order(Order order) {
        JsonArray audios = new JsonArray();
        for (Audio audio : order.audios) {
            JsonObject item = new JsonObject();
            item.addProperty("id", audio.id);
            item.addProperty("original_filename", audio.filename);
            item.addProperty("original_duration", audio.duration);
            item.addProperty("size", audio.file.length);
            item.addProperty("created_at", audio.createdAt);
            item.addProperty("from", audio.from);
            item.addProperty("till", audio.till);
            item.addProperty("comment", audio.comment);
            audios.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", order.id);
        data.add("audios", audios);
        return data;
    }

    private JsonObject session(Account account) {
        String session = key();
        _sessions.put(session, account);
        JsonObject data = new JsonObject();
        data.addProperty("api_session_key", session);
        return data;
    }

    private Account user(Map<String, Part> form) throws Refused {
        Account account = _sessions.get(text(form, "api_session_key"));
        if (account == null)
            throw new Refused("auth_required", "Please log in again");
        return account;
    }

    private long tick() {
        return _lastUpdate = Math.max(System.currentTimeMillis(), _lastUpdate + 1);
    }

    private static String key() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static JsonObject find(JsonArray items, String key, String value, String field) throws Refused {
        for (JsonElement item : items)
            if (item.getAsJsonObject().get(key).getAsString().equals(value))
                return item.getAsJsonObject();
        throw new Refused(field, "Unknown " + field + " " + value);
    }

    private static String text(Map<String, Part> form, String name) {
        Part part = form.get(name);
        return part == null ? null : new String(part.data, StandardCharsets.UTF_8);
    }

    private static String required(Map<String, Part> form, String name) throws Refused {
        String value = text(form, name);
        if (value == null || value.isEmpty())
            throw new Refused(name, "Enter the " + name);
        return value;
    }

    private static long number(Map<String, Part> form, String name, Long missing) throws Refused {
        try {
            return text(form, name) == null && missing != null ? missing : Long.parseLong(required(form, name));
        } catch (NumberFormatException e) {
            throw new Refused(name, "The " + name + " must be a whole number");
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static Map<String, Part> query(String query) throws IOException {
        Map<String, Part> form = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] nameValue = pair.split("=", 2);
            form.put(URLDecoder.decode(nameValue[0], "UTF-8"), new Part(null,
                    URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", "UTF-8").getBytes(StandardCharsets.UTF_8)));
        }
        return form;
    }

    /**
     * The parts of a multipart/form-data body by their names.
     */
    private static Map<String, Part> multipart(byte[] body, String contentType) {
        Map<String, Part> form = new HashMap<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!boundary.find())
            return form;
        byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter has no line break before it
        int start = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0) - 2;
        while (start >= -2) {
            int headers = start + delimiter.length + 2;
            int end = indexOf(body, delimiter, headers);
            int data = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headers) + 4;
            if (end < 0 || data < 4 || data > end)
                break;
            String head = new String(body, headers, data - headers, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
            Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (name.find())
                form.put(name.group(1), new Part(filename.find() ? filename.group(1) : null, Arrays.copyOfRange(body, data, end)));
            start = end;
        }
        return form;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }
}
