package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the server's web pages and files: the account page (login_okview.php), the device
 * page (app_device.php) and the store page the app's web views open, all calling the app's JS
 * bridge "eplis"; the certificate PDF; the book host (zips with Range requests, a book's XML
 * descriptor and the files inside its zip); cover and member images; and the update APK.
 */
final class Pages {

    private Pages() {
    }

    static void html(ReplacementServer.Request request, String page) throws IOException {
        ReplacementServer.send(request, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** A JavaScript call with string arguments, escaped for an HTML attribute. */
    private static String call(String function, String... args) {
        StringBuilder js = new StringBuilder("eplis.").append(function).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) js.append(", ");
            js.append(new JsonPrimitive(args[i]));
        }
        return escape(js.append(')').toString());
    }

    private static String button(String label, String function, String... args) {
        return "<button onclick=\"" + call(function, args) + "\">" + escape(label) + "</button>\n";
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + escape(title) + "</title></head>\n<body>\n<h1>" + escape(title) + "</h1>\n"
                + body + "</body></html>\n";
    }

    // ---- pages ----

    /** The account page: the member, the member's books (read), the certificate, and the page's actions. */
    static String account(ServerData d, String baseUrl, JsonObject user) {
        if (user == null) {
            return page("My account", "<p id=\"member\">Not logged in.</p>\n" + button("Close", "close"));
        }
        String memSno = ServerData.str(user, "memSno");
        StringBuilder body = new StringBuilder();
        body.append("<p id=\"member\">").append(escape(ServerData.str(user, "loginid"))).append(" (")
                .append(escape(memSno)).append(")</p>\n");
        body.append("<p id=\"monthly\">Monthly pass: ").append(escape(ServerData.str(user, "monthlyAuth"))).append("</p>\n");
        body.append("<h2>My books</h2>\n<ul id=\"books\">\n");
        // BookView(productId, isbn, title, type, learnType): the app opens the shelf of the category
        // in "type" (a category code) and, when it does not know that code, names the shelf "learnType".
        for (JsonObject book : d.ownedBooks(user)) {
            String series = ServerData.str(book, "series_id");
            body.append("<li>").append(escape(ServerData.str(book, "goodsnm"))).append(' ')
                    .append(button("Read", "BookView", ServerData.str(book, "bid"), ServerData.str(book, "isbn"),
                            ServerData.str(book, "goodsnm"), series,
                            ServerData.str(ServerData.findCategory(d.categories, series), "catenm")))
                    .append("</li>\n");
        }
        body.append("</ul>\n");
        body.append(button("Certificate", "PDFdownload", baseUrl + ReplacementServer.V3 + "certificate.php?m_no=" + memSno));
        body.append(button("Categories", "showCategoryList"));
        body.append(button("Enter a class code", "showCodeInputPopup"));
        body.append(button("Buy a season pass", "purchaseSeason", baseUrl + ReplacementServer.STORE));
        body.append(button("Log out", "logout"));
        body.append(button("Close", "close"));
        return page("My account", body.toString());
    }

    /** The device page: the member's registered devices against the limit, each with a remove link. */
    static String devices(ServerData d, String baseUrl, JsonObject user, String deviceId) {
        if (user == null) {
            return page("My devices", "<p id=\"member\">Not logged in.</p>\n" + button("Close", "close"));
        }
        String memSno = ServerData.str(user, "memSno");
        Map<String, String> devices = d.devices(memSno);
        StringBuilder body = new StringBuilder();
        body.append("<p id=\"count\">").append(devices.size()).append(" of ").append(d.deviceLimit(user))
                .append(" devices registered.</p>\n<ul id=\"devices\">\n");
        for (Map.Entry<String, String> device : devices.entrySet()) {
            body.append("<li>").append(escape(device.getValue())).append(" (").append(escape(device.getKey())).append(')');
            if (device.getKey().equals(deviceId)) body.append(" - this device");
            body.append(" <a href=\"").append(escape(baseUrl + ReplacementServer.V3 + "app_device.php?m_no=" + memSno
                    + "&remove=" + device.getKey())).append("\">Remove</a></li>\n");
        }
        body.append("</ul>\n").append(button("Close", "close"));
        return page("My devices", body.toString());
    }

    /** The store: each book in service with its descriptor link and a download-all button. */
    static String store(ServerData d, String baseUrl) {
        StringBuilder body = new StringBuilder("<ul id=\"books\">\n");
        List<String> urls = new ArrayList<>();
        for (JsonObject book : d.sorted(d.allBooks())) {
            if (!"Y".equalsIgnoreCase(ServerData.str(book, "service"))) continue;
            String url = baseUrl + SHELF + code(ServerData.str(book, "bid")) + "/info/book.xml";
            urls.add(url);
            body.append("<li data-url=\"").append(escape(url)).append("\">")
                    .append(escape(ServerData.str(book, "goodsnm")))
                    .append(" <a href=\"spindlebook://ContentInfo=").append(escape(url)).append("\">Download</a>")
                    .append(" <span class=\"status\"></span></li>\n");
        }
        body.append("</ul>\n");
        StringBuilder all = new StringBuilder("eplis.requestDownload([");
        for (int i = 0; i < urls.size(); i++) all.append(i > 0 ? ", " : "").append(new JsonPrimitive(urls.get(i)));
        body.append("<button onclick=\"").append(escape(all.append("])").toString())).append("\">Download all</button>\n");
        body.append("<script>\nfunction updateDownloadStatus(urls) {\n"
                + "  document.querySelectorAll('li[data-url]').forEach(function (li) {\n"
                + "    if (urls.indexOf(li.getAttribute('data-url')) >= 0) li.querySelector('.status').textContent = 'downloaded';\n"
                + "  });\n}\n</script>\n");
        return page("Store", body.toString());
    }

    // ---- the certificate ----

    /** A one-page PDF naming the member and the books the member completed. */
    static byte[] certificate(ServerData d, JsonObject user, String baseUrl) {
        List<String> lines = new ArrayList<>();
        lines.add("Certificate of study");
        lines.add("Member: " + ServerData.str(user, "loginid") + " (" + ServerData.str(user, "memSno") + ")");
        lines.add("Completed books:");
        for (JsonObject book : d.ownedBooks(user)) {
            JsonObject state = d.bookFor(book, user, "", baseUrl);
            if (ServerData.YES.equals(ServerData.str(state, "studyComplete"))) lines.add("- " + ServerData.str(book, "goodsnm"));
        }
        if (lines.size() == 3) lines.add("(none yet)");
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 72 740 Td 20 TL\n");
        for (String line : lines) {
            StringBuilder safe = new StringBuilder();
            for (char ch : line.toCharArray()) {
                if (ch == '\\' || ch == '(' || ch == ')') safe.append('\\');
                safe.append(ch >= 32 && ch < 127 ? ch : '?');
            }
            text.append('(').append(safe).append(") Tj T*\n");
        }
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- files ----

    /**
     * The store's books: SHELF + code + "/info/book.xml" is a book's descriptor and SHELF + code + "/"
     * + entry a file of it. The app files a store book under its bid plus the descriptor's folder, and
     * adds the bid itself only when the address lacks it, so the address names the book by a code of
     * letters that no bid (digits) can be part of.
     */
    static final String SHELF = "store/";

    /** The letters code of a bid: each digit d as the letter 'a' + d. */
    static String code(String bid) {
        StringBuilder code = new StringBuilder();
        for (char c : bid.toCharArray()) code.append(Character.isDigit(c) ? (char) ('a' + c - '0') : c);
        return code.toString();
    }

    static void file(ReplacementServer.Request request, ServerData d, String baseUrl, String path) throws IOException {
        byte[] content = null;
        String type = null;
        if (path.startsWith(SHELF)) {
            String[] parts = path.substring(SHELF.length()).split("/", 2);
            JsonObject book = null;
            for (JsonObject each : d.allBooks()) if (code(ServerData.str(each, "bid")).equals(parts[0])) book = each;
            if (book != null && parts.length == 2 && parts[1].equals("info/book.xml")) {
                content = descriptor(d, baseUrl, ServerData.str(book, "bid"));
                type = "text/xml; charset=utf-8";
            } else if (book != null && parts.length == 2) {
                content = entry(d.bookZip(ServerData.fileName(ServerData.str(book, "download_url"))), parts[1]);
            }
        } else if (path.startsWith("books/")) {
            String rest = path.substring("books/".length());
            int slash = rest.indexOf('/');
            if (slash < 0 && rest.endsWith(".zip")) {
                content = d.bookZip(rest);
            } else if (slash < 0 && rest.endsWith(".xml")) {
                content = descriptor(d, baseUrl, rest.substring(0, rest.length() - 4));
                type = "text/xml; charset=utf-8";
            } else if (slash > 0) {
                content = entry(d.bookZip(rest.substring(0, slash) + ".zip"), rest.substring(slash + 1));
            }
        } else if (path.startsWith("img/")) {
            content = image(d, path.substring("img/".length()));
        } else if (path.startsWith(ReplacementServer.APK)) {
            content = apk(d, path.substring(ReplacementServer.APK.length()));
            type = "application/vnd.android.package-archive";
        }
        if (content == null) {
            ReplacementServer.send(request, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (type == null) type = contentType(path);
        ranged(request, content, type);
    }

    private static String contentType(String path) {
        String name = path.toLowerCase(Locale.ROOT);
        if (name.endsWith(".zip")) return "application/zip";
        if (name.endsWith(".xml")) return "text/xml; charset=utf-8";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".mp3")) return "audio/mpeg";
        String guessed = URLConnection.guessContentTypeFromName(name);
        return guessed != null ? guessed : "application/octet-stream";
    }

    /**
     * Serves bytes with Range support: "bytes=N-", "bytes=N-M" and "bytes=-N" give 206 with
     * Content-Range; a start at or past the size gives 416 with "bytes * /size"; no (or an unreadable)
     * Range gives 200 with everything. HEAD gives the same headers without the body.
     */
    static void ranged(ReplacementServer.Request request, byte[] content, String type) throws IOException {
        request.exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = request.exchange.getRequestHeaders().getFirst("Range");
        long size = content.length;
        if (range != null && range.trim().startsWith("bytes=")) {
            String spec = range.trim().substring(6).split(",")[0].trim();
            int dash = spec.indexOf('-');
            try {
                long start;
                long end;
                if (dash == 0) {
                    start = Math.max(0, size - Long.parseLong(spec.substring(1)));
                    end = size - 1;
                } else {
                    start = Long.parseLong(spec.substring(0, dash));
                    end = dash == spec.length() - 1 ? size - 1 : Math.min(size - 1, Long.parseLong(spec.substring(dash + 1)));
                }
                if (start >= size || end < start) {
                    request.exchange.getResponseHeaders().set("Content-Range", "bytes */" + size);
                    ReplacementServer.send(request, 416, null, new byte[0]);
                    return;
                }
                request.exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + size);
                byte[] part = new byte[(int) (end - start + 1)];
                System.arraycopy(content, (int) start, part, 0, part.length);
                ReplacementServer.sendFile(request, 206, type, part);
                return;
            } catch (NumberFormatException | StringIndexOutOfBoundsException ignored) {
                // an unreadable Range is ignored
            }
        }
        ReplacementServer.sendFile(request, 200, type, content);
    }

    /** A file inside a book zip, or null. */
    private static byte[] entry(byte[] zip, String name) throws IOException {
        if (zip == null) return null;
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (!entry.isDirectory() && entry.getName().equals(name)) return in.readAllBytes();
            }
        }
        return null;
    }

    /**
     * A book's XML descriptor, computed from its zip: bid, title, author, cover, the size of its
     * files, its page count (img/NNNN.jpg) and, as item texts (BookParser reads each item's text and
     * adds it to host), every file the page list does not fetch (resource/, subtitle/, answer/,
     * buttons/), with host pointing at the files.
     */
    private static byte[] descriptor(ServerData d, String baseUrl, String bid) throws IOException {
        JsonObject book = d.book(bid);
        if (book == null) return null;
        String zipName = ServerData.fileName(ServerData.str(book, "download_url"));
        byte[] zip = d.bookZip(zipName);
        if (zip == null) return null;
        long size = 0;
        int pages = 0;
        List<String> resources = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (entry.isDirectory()) continue;
                size += in.readAllBytes().length;
                String name = entry.getName();
                if (name.matches("img/\\d{4}\\.jpg")) pages++;
                boolean paged = name.equals("info/content.xml") || name.equals("info/search.xml")
                        || name.matches("img/\\d{4}\\.jpg") || name.matches("thumbnail/t_\\d{4}\\.png");
                if (!paged) resources.add("/" + name);
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<spindlebook");
        String[][] attributes = {
                {"bid", bid}, {"title", ServerData.str(book, "goodsnm")}, {"author", ServerData.str(book, "ebook_author")},
                {"cover_img", ServerData.absolute(baseUrl, ServerData.str(book, "cover_img_url"))},
                {"size", String.valueOf(size)}, {"totalPage", String.valueOf(pages)},
                {"host", baseUrl + SHELF + code(bid)},
        };
        for (String[] attribute : attributes) xml.append(' ').append(attribute[0]).append("=\"").append(escape(attribute[1])).append('"');
        xml.append(">\n  <resource>\n");
        for (String resource : resources) xml.append("    <item>").append(escape(resource)).append("</item>\n");
        xml.append("  </resource>\n</spindlebook>\n");
        return xml.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** img/cover/BID.png, img/user/MEMSNO.png, img/category/CODE.png: a plain tile in a colour of its own. */
    private static byte[] image(ServerData d, String name) throws IOException {
        String[] parts = name.split("/");
        if (parts.length != 2 || !parts[1].endsWith(".png")) return null;
        String key = parts[1].substring(0, parts[1].length() - 4);
        boolean known = (parts[0].equals("cover") && d.book(key) != null)
                || (parts[0].equals("user") && d.userByMemSno(key) != null)
                || (parts[0].equals("category") && d.categoryExists(key));
        if (!known) return null;
        int colour = 0x404040 | (name.hashCode() & 0xbfbfbf);
        BufferedImage image = new BufferedImage(48, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                boolean edge = x < 2 || y < 2 || x >= image.getWidth() - 2 || y >= image.getHeight() - 2;
                image.setRGB(x, y, edge ? 0x202020 : colour);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * The update package for the version the server offers: the app asks for
     * update_file_name + version with "." turned to "-" + ".apk". A placeholder zip, not an app.
     */
    private static byte[] apk(ServerData d, String name) throws IOException {
        String version = Float.toString(Float.parseFloat(d.settings.getAsJsonObject("app_version").get("android").getAsString()));
        if (name.contains("/") || !name.endsWith(version.replace('.', '-') + ".apk")) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry entry = new ZipEntry("placeholder.txt");
            entry.setTime(0L);
            zip.putNextEntry(entry);
            zip.write(("Placeholder update package for version " + version + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
