package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the data behind the app's server: the users, catalogue, categories, ads notices and
 * app versions read from the data files in stubs/server/data, and what the app reports while it
 * runs (logins, devices, finished downloads, LMS time and completion, logouts, class-code checks),
 * kept in memory for one run. Every answer of {@link ReplacementServer} is computed here.
 */
final class ServerData {

    /** The Book fields the app reads from the catalogue, in the order the app declares them. */
    static final List<String> BOOK_FIELDS = Arrays.asList(
            "bid", "goodsnm", "ebook_filesize", "ebook_problems", "expdt", "cover_img_url",
            "download_url", "viewauth", "series_sort", "book_sort", "book_type", "sale_type",
            "category_id", "level_id", "series_id", "ebook_author", "ebook_language",
            "ebook_feature", "ebook_audio", "ebook_readinglevel", "vod_dubbing", "vod_subtitle",
            "vod_running_time", "vod_resolution", "vod_level", "classcode", "studyComplete",
            "viewNfChk", "usingTime", "studyTime", "studyQuestion", "answerChk", "error");

    static final String YES = "y";
    static final String NO = "n";

    final Path dataDir;
    final Path booksDir;
    final JsonObject settings;
    final JsonArray users;
    final JsonArray books;
    final JsonArray categories;
    final JsonArray ads;

    /** memSno -> device id -> device model, in the order the devices were first seen. */
    private final Map<String, LinkedHashMap<String, String>> devices = new HashMap<>();
    /** memSno -> bid -> type (t/r/v) -> reported time. */
    private final Map<String, Map<String, Map<String, Long>>> durations = new HashMap<>();
    /** memSno -> bid -> {viewNfChk, answerChk}. */
    private final Map<String, Map<String, String[]>> completes = new HashMap<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    private final Map<String, byte[]> zips = new HashMap<>();

    ServerData(Path dataDir, Path booksDir) throws IOException {
        this.dataDir = dataDir;
        this.booksDir = booksDir;
        settings = read("server.json").getAsJsonObject();
        users = read("users.json").getAsJsonArray();
        books = read("books.json").getAsJsonArray();
        categories = read("categories.json").getAsJsonArray();
        ads = read("ads.json").getAsJsonArray();
    }

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(Files.readString(dataDir.resolve(name), StandardCharsets.UTF_8));
    }

    static String str(JsonObject object, String name) {
        JsonElement element = object == null ? null : object.get(name);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    // ---- users and devices ----

    JsonObject userById(String id) {
        for (JsonElement user : users) {
            if (str(user.getAsJsonObject(), "id").equals(id)) return user.getAsJsonObject();
        }
        return null;
    }

    JsonObject userByMemSno(String memSno) {
        if (empty(memSno)) return null;
        for (JsonElement user : users) {
            if (str(user.getAsJsonObject(), "memSno").equals(memSno)) return user.getAsJsonObject();
        }
        return null;
    }

    int deviceLimit(JsonObject user) {
        JsonElement own = user.get("device_limit");
        return own != null ? own.getAsInt() : settings.get("device_limit").getAsInt();
    }

    /** A device is allowed when it is already registered for the user or the user has room left. */
    synchronized boolean deviceAllowed(JsonObject user, String deviceId) {
        Map<String, String> seen = devices.getOrDefault(str(user, "memSno"), new LinkedHashMap<>());
        return seen.containsKey(deviceId) || seen.size() < deviceLimit(user);
    }

    /** Registers the device for the user while the limit allows; false when the limit is reached. */
    synchronized boolean registerDevice(JsonObject user, String deviceId, String model) {
        String memSno = str(user, "memSno");
        LinkedHashMap<String, String> seen = devices.computeIfAbsent(memSno, key -> new LinkedHashMap<>());
        if (seen.containsKey(deviceId)) return true;
        if (seen.size() >= deviceLimit(user)) return false;
        seen.put(deviceId, model == null ? "" : model);
        report("device", memSno, deviceId, "device_model", model == null ? "" : model);
        return true;
    }

    synchronized boolean removeDevice(JsonObject user, String deviceId) {
        Map<String, String> seen = devices.get(str(user, "memSno"));
        if (seen == null || seen.remove(deviceId) == null) return false;
        report("device_removed", str(user, "memSno"), deviceId);
        return true;
    }

    synchronized Map<String, String> devices(String memSno) {
        return new LinkedHashMap<>(devices.getOrDefault(memSno, new LinkedHashMap<>()));
    }

    // ---- what the app reports ----

    /** Keeps one report: its kind, the time, the member and device, then name/value pairs. */
    synchronized void report(String kind, String memSno, String deviceId, String... pairs) {
        Map<String, String> record = new LinkedHashMap<>();
        record.put("kind", kind);
        record.put("time", java.time.Instant.now().toString());
        record.put("memSno", memSno == null ? "" : memSno);
        record.put("device_id", deviceId == null ? "" : deviceId);
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            record.put(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
        }
        reports.add(record);
    }

    synchronized List<Map<String, String>> reports(String kind) {
        List<Map<String, String>> result = new ArrayList<>();
        for (Map<String, String> record : reports) {
            if (empty(kind) || record.get("kind").equals(kind)) result.add(new LinkedHashMap<>(record));
        }
        return result;
    }

    synchronized void addDuration(String memSno, String bid, String type, long time) {
        durations.computeIfAbsent(memSno, key -> new HashMap<>())
                .computeIfAbsent(bid, key -> new HashMap<>())
                .merge(type, time, Long::sum);
    }

    /** A flag once reported complete ("y") stays complete. */
    synchronized void addComplete(String memSno, String bid, String viewNfChk, String answerChk) {
        String[] flags = completes.computeIfAbsent(memSno, key -> new HashMap<>())
                .computeIfAbsent(bid, key -> new String[]{NO, NO});
        if (YES.equalsIgnoreCase(viewNfChk)) flags[0] = YES;
        if (YES.equalsIgnoreCase(answerChk)) flags[1] = YES;
    }

    // ---- catalogue ----

    JsonObject book(String bid) {
        for (JsonElement book : books) {
            if (str(book.getAsJsonObject(), "bid").equals(bid)) return book.getAsJsonObject();
        }
        return null;
    }

    List<JsonObject> sorted(List<JsonObject> list) {
        List<JsonObject> result = new ArrayList<>(list);
        result.sort(Comparator.comparingLong((JsonObject book) -> number(str(book, "series_sort")))
                .thenComparingLong(book -> number(str(book, "book_sort")))
                .thenComparing(book -> str(book, "bid")));
        return result;
    }

    static long number(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    List<JsonObject> allBooks() {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement book : books) result.add(book.getAsJsonObject());
        return result;
    }

    /** The user's order for the book: an order line, a class code the user holds, or the monthly pass. */
    JsonObject order(JsonObject user, JsonObject book) {
        if (user == null) return null;
        String bid = str(book, "bid");
        JsonArray orders = user.getAsJsonArray("orders");
        if (orders != null) {
            for (JsonElement order : orders) {
                if (str(order.getAsJsonObject(), "bid").equals(bid)) return order.getAsJsonObject();
            }
        }
        String classcode = str(book, "classcode");
        if (!empty(classcode) && classCodes(user).contains(classcode)) {
            JsonObject order = new JsonObject();
            order.addProperty("bid", bid);
            order.addProperty("sale_type", Book.CLASS);
            order.addProperty("expdt", str(book, "expdt"));
            order.addProperty("classcode", classcode);
            return order;
        }
        if ("Y".equalsIgnoreCase(str(user, "monthlyAuth")) && Book.SEASON.equals(str(book, "sale_type"))) {
            JsonObject order = new JsonObject();
            order.addProperty("bid", bid);
            order.addProperty("sale_type", Book.SEASON);
            order.addProperty("expdt", str(user, "monthly_expdt"));
            return order;
        }
        return null;
    }

    List<String> classCodes(JsonObject user) {
        List<String> codes = new ArrayList<>();
        JsonArray array = user == null ? null : user.getAsJsonArray("classcd");
        if (array != null) for (JsonElement code : array) codes.add(code.getAsString());
        return codes;
    }

    List<JsonObject> ownedBooks(JsonObject user) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject book : allBooks()) {
            if (order(user, book) != null) result.add(book);
        }
        return sorted(result);
    }

    static boolean expired(String expdt) {
        if (empty(expdt)) return false;
        try {
            return LocalDate.parse(expdt).isBefore(LocalDate.now());
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * The per-book answer: error 400 out of service, 999 no right to the book (not ordered, or the
     * order expired), 600 the device is over the user's device limit, 0 usable; viewauth "Y" only
     * for 0. Sale type, expiry and class code come from the user's order; the LMS fields from the
     * time and completion the user reported.
     */
    JsonObject bookFor(JsonObject book, JsonObject user, String deviceId, String baseUrl) {
        JsonObject result = new JsonObject();
        for (String field : BOOK_FIELDS) result.addProperty(field, str(book, field));
        result.addProperty("cover_img_url", absolute(baseUrl, str(book, "cover_img_url")));
        result.addProperty("download_url", absolute(baseUrl, str(book, "download_url")));
        byte[] zip = bookZip(fileName(str(book, "download_url")));
        if (zip != null) result.addProperty("ebook_filesize", String.valueOf(zip.length));

        boolean sample = Book.SAMPLE.equals(str(book, "sale_type"));
        JsonObject order = order(user, book);
        String error;
        if (!"Y".equalsIgnoreCase(str(book, "service"))) {
            error = "400";
        } else if (sample) {
            error = "0";
        } else if (order == null || expired(str(order, "expdt"))) {
            error = "999";
        } else if (empty(deviceId) || !deviceAllowed(user, deviceId)) {
            error = "600";
        } else {
            error = "0";
        }
        if (order != null) {
            result.addProperty("sale_type", str(order, "sale_type"));
            result.addProperty("expdt", str(order, "expdt"));
            result.addProperty("classcode", str(order, "classcode"));
        }
        result.addProperty("error", error);
        result.addProperty("viewauth", error.equals("0") ? "Y" : "N");

        String memSno = user == null ? "" : str(user, "memSno");
        long usingTime;
        String viewNfChk;
        String answerChk;
        synchronized (this) {
            Map<String, Long> times = durations.getOrDefault(memSno, Collections.emptyMap())
                    .getOrDefault(str(book, "bid"), Collections.emptyMap());
            usingTime = times.getOrDefault("t", 0L);
            String[] flags = completes.getOrDefault(memSno, Collections.emptyMap())
                    .getOrDefault(str(book, "bid"), new String[]{NO, NO});
            viewNfChk = flags[0];
            answerChk = flags[1];
        }
        long studyTime = number(str(book, "studyTime"));
        boolean questionsDone = !YES.equals(str(book, "studyQuestion")) || YES.equals(answerChk);
        boolean complete = YES.equals(viewNfChk) && questionsDone && usingTime > studyTime * .95;
        result.addProperty("usingTime", String.valueOf(usingTime));
        result.addProperty("viewNfChk", viewNfChk);
        result.addProperty("answerChk", answerChk);
        result.addProperty("studyComplete", complete ? YES : NO);
        return result;
    }

    JsonArray booksFor(List<JsonObject> list, JsonObject user, String deviceId, String baseUrl) {
        JsonArray array = new JsonArray();
        for (JsonObject book : list) array.add(bookFor(book, user, deviceId, baseUrl));
        return array;
    }

    static String absolute(String baseUrl, String url) {
        if (empty(url) || url.contains("://")) return url;
        return baseUrl + (url.startsWith("/") ? url.substring(1) : url);
    }

    static String fileName(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    // ---- categories ----

    /** The node's own code and every code below it. */
    private static void codes(JsonObject node, Set<String> into) {
        into.add(str(node, "category"));
        into.add(str(node, "catenm"));
        JsonArray subitem = node.getAsJsonArray("subitem");
        if (subitem != null) for (JsonElement child : subitem) codes(child.getAsJsonObject(), into);
    }

    static JsonObject findCategory(JsonArray nodes, String key) {
        for (JsonElement element : nodes) {
            JsonObject node = element.getAsJsonObject();
            if (str(node, "category").equals(key) || str(node, "catenm").equals(key)) return node;
            JsonArray subitem = node.getAsJsonArray("subitem");
            JsonObject found = subitem == null ? null : findCategory(subitem, key);
            if (found != null) return found;
        }
        return null;
    }

    boolean categoryExists(String code) {
        return findCategory(categories, code) != null;
    }

    private static boolean inCategory(JsonObject book, Set<String> codes) {
        return codes.contains(str(book, "category_id")) || codes.contains(str(book, "level_id"))
                || codes.contains(str(book, "series_id"));
    }

    /** Books of a category given by code or name, the category's subcategories included; all for an empty key. */
    List<JsonObject> booksInCategory(String key) {
        if (empty(key)) return sorted(allBooks());
        Set<String> codes = new LinkedHashSet<>();
        JsonObject node = findCategory(categories, key);
        if (node != null) codes(node, codes); else codes.add(key);
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject book : allBooks()) if (inCategory(book, codes)) result.add(book);
        return sorted(result);
    }

    /**
     * The category tree as the app reads it: a node with a classcd shows only when the request
     * names that class code; ea counts the catalogue books under the node.
     */
    JsonArray categoryTree(JsonArray nodes, Set<String> classCodes, String baseUrl) {
        JsonArray result = new JsonArray();
        for (JsonElement element : nodes) {
            JsonObject node = element.getAsJsonObject();
            String classcd = str(node, "classcd");
            if (!empty(classcd) && !classCodes.contains(classcd)) continue;
            JsonObject out = new JsonObject();
            out.addProperty("catenm", str(node, "catenm"));
            out.addProperty("category", str(node, "category"));
            out.addProperty("cover_img_url", absolute(baseUrl, str(node, "cover_img_url")));
            Set<String> codes = new LinkedHashSet<>();
            codes(node, codes);
            int count = 0;
            for (JsonObject book : allBooks()) if (inCategory(book, codes)) count++;
            out.addProperty("ea", count);
            JsonArray subitem = node.getAsJsonArray("subitem");
            out.add("subitem", categoryTree(subitem == null ? new JsonArray() : subitem, classCodes, baseUrl));
            result.add(out);
        }
        return result;
    }

    // ---- book files ----

    /**
     * The bytes of a book zip: the file books/NAME.zip as it is, or the folder books/NAME/ zipped
     * (entries sorted, fixed times, so the bytes stay the same between Range requests).
     */
    synchronized byte[] bookZip(String name) {
        if (!name.endsWith(".zip") || name.contains("..") || name.contains("/")) return null;
        if (zips.containsKey(name)) return zips.get(name);
        byte[] bytes = null;
        try {
            Path file = booksDir.resolve(name);
            Path folder = booksDir.resolve(name.substring(0, name.length() - 4));
            if (Files.isRegularFile(file)) {
                bytes = Files.readAllBytes(file);
            } else if (Files.isDirectory(folder)) {
                bytes = zipFolder(folder);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        zips.put(name, bytes);
        return bytes;
    }

    private static byte[] zipFolder(Path folder) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(folder)) {
            // The folder's own README.md describes the book and is not part of it.
            files = walk.filter(Files::isRegularFile).filter(file -> !file.equals(folder.resolve("README.md")))
                    .sorted().collect(java.util.stream.Collectors.toList());
        }
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Path file : files) {
                ZipEntry entry = new ZipEntry(folder.relativize(file).toString().replace('\\', '/'));
                entry.setTime(0L);
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /** Sale-type and book-type letters the app uses. */
    static final class Book {
        static final String CLASS = "c";
        static final String SEASON = "s";
        static final String SAMPLE = "sample";
    }
}
