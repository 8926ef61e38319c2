// Stand-in for the question-and-answer service and its sign-in, written from the app's callers (AuthApiService, ApiQAService, TokenAuthenticator): answers from the sample content.
// Image recognition (search_by_image_v2 NetworkDataSource) picks sample terms by the uploaded image's hash.
// GET /premium_bay_pack.zip zips the premium screen's page pack (StartupSteps.downloadPremiumBayPack) from contentDir/premium_bay_pack.
package qaserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * POST /auth, POST /refresh, POST /qa/, POST /qa_examples/, POST /upload_image/, GET /result/{task_id},
 * POST /submit-feedback, POST /verify_purchase and GET /premium_bay_pack.zip on 127.0.0.1. Access tokens last the system property
 * qaserver.access.seconds (600).
 */
public final class QaServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    /** lang_id of the question (app.premium.LanguageIds) → its content file. */
    private static final Map<Integer, String> LANGUAGE_FILES = Map.of(1, "en.sql", 2, "ru.sql");
    private static final Map<Integer, String> NOT_FOUND = Map.of(
            1, "No dictionary term was found in the question.",
            2, "В вопросе не найдено ни одного термина словаря.");
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Map<Integer, String> RECOGNIZED = Map.of(
            1, "Possible terms for the photo.",
            2, "Возможные термины для снимка.");
    private static final Map<Integer, String> IMPROVE = Map.of(
            1, "Take the photo closer and in better light for a surer match.",
            2, "Сфотографируйте ближе и при лучшем освещении, чтобы совпадение было точнее.");

    public final String url;
    private final HttpServer server;
    private final byte[] key;
    private final long accessMillis = Long.getLong("qaserver.access.seconds", 600) * 1000;
    private final Map<Integer, List<Term>> terms;
    private final Path pack;
    /** Access token → time it expires. */
    private final Map<String, Long> accessTokens = new HashMap<>();
    private final Set<String> refreshTokens = new HashSet<>();
    private final Map<String, Task> tasks = new HashMap<>();
    private final Map<String, JsonObject> feedback = new HashMap<>();

    private static final class Term {
        final String name;
        final int entityId;
        final String text;
        final Pattern pattern;

        Term(String name, int entityId, String definition) {
            this.name = name;
            this.entityId = entityId;
            this.text = definition.replaceAll("</p>\\s*<p>", " ").replaceAll("<[^>]+>", "").trim();
            String first = name.split("\\s+")[0];
            this.pattern = Pattern.compile("(?<![\\p{L}\\p{N}])(" + Pattern.quote(name) + "|" + Pattern.quote(first)
                    + ")(?![\\p{L}\\p{N}])", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        }

        /** The first count sentences of the definition. */
        String sentences(int count) {
            String[] all = text.split("(?<=[.!?])\\s+");
            return String.join(" ", Arrays.asList(all).subList(0, Math.min(count, all.length)));
        }
    }

    /** A question, or an image's hash (question null). */
    private static final class Task {
        final String question;
        final byte[] image;
        final int langId;
        int polls;

        Task(String question, byte[] image, int langId) {
            this.question = question;
            this.image = image;
            this.langId = langId;
        }
    }

    private QaServer(HttpServer server, byte[] key, Map<Integer, List<Term>> terms, Path pack) {
        this.server = server;
        this.pack = pack;
        this.key = key;
        this.terms = terms;
        this.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The AES key of the sign-in: SHA-256 of the two Base64-decoded settings, one after the other. */
    public static byte[] key(String soundex1, String soundexPart) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(Base64.getDecoder().decode(soundex1));
            digest.update(Base64.getDecoder().decode(soundexPart));
            return digest.digest();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the server on 127.0.0.1 (port 0: any free port) with the content of contentDir. */
    public static QaServer start(int port, String contentDir, String soundex1, String soundexPart)
            throws IOException, SQLException {
        Map<Integer, List<Term>> terms = load(Path.of(contentDir));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        QaServer server = new QaServer(http, key(soundex1, soundexPart), terms,
                Path.of(contentDir, "premium_bay_pack"));
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs schema.sql and each language's file in memory and reads the article table. */
    private static Map<Integer, List<Term>> load(Path dir) throws IOException, SQLException {
        String schema = Files.readString(dir.resolve("schema.sql"));
        Map<Integer, List<Term>> terms = new HashMap<>();
        for (Map.Entry<Integer, String> language : LANGUAGE_FILES.entrySet()) {
            List<Term> list = new ArrayList<>();
            try (Connection db = DriverManager.getConnection("jdbc:sqlite::memory:");
                 Statement statement = db.createStatement()) {
                statement.executeUpdate(schema + Files.readString(dir.resolve(language.getValue())));
                try (ResultSet rows = statement.executeQuery(
                        "SELECT Name, EntityId, Definition FROM article ORDER BY Name")) {
                    while (rows.next()) {
                        list.add(new Term(rows.getString(1), rows.getInt(2), rows.getString(3)));
                    }
                }
            }
            terms.put(language.getKey(), list);
        }
        return terms;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            boolean post = exchange.getRequestMethod().equals("POST");
            byte[] raw = exchange.getRequestBody().readAllBytes();
            String body = new String(raw, StandardCharsets.UTF_8);
            if (post && path.equals("/auth")) {
                auth(exchange, body);
            } else if (post && path.equals("/refresh")) {
                refresh(exchange, body);
            } else if (path.equals("/premium_bay_pack.zip")) {
                sendPack(exchange);
            } else if (!signedIn(exchange)) {
                send(exchange, 401, message("unauthorized"));
            } else if (post && (path.equals("/qa/") || path.equals("/qa_examples/"))) {
                question(exchange, body);
            } else if (post && path.equals("/upload_image/")) {
                upload(exchange, raw);
            } else if (exchange.getRequestMethod().equals("GET") && path.startsWith("/result/")) {
                result(exchange, path.substring("/result/".length()));
            } else if (post && path.equals("/submit-feedback")) {
                feedback(exchange, body);
            } else if (post && path.equals("/verify_purchase")) {
                JsonObject reply = new JsonObject();
                reply.addProperty("purchaseState", 1); // the app retries only on 0 (purchased)
                send(exchange, 200, reply);
            } else {
                send(exchange, 404, message("not found"));
            }
        } catch (RuntimeException | GeneralSecurityException e) {
            send(exchange, 400, message(String.valueOf(e.getMessage())));
        } finally {
            exchange.close();
        }
    }

    private void auth(HttpExchange exchange, String body) throws IOException, GeneralSecurityException {
        JsonObject data = JsonParser.parseString(body).getAsJsonObject();
        if (!data.has("package_name") || !data.has("app_version_code")) {
            send(exchange, 400, message("package_name and app_version_code are required"));
            return;
        }
        String refreshToken = token();
        refreshTokens.add(refreshToken);
        JsonObject tokens = new JsonObject();
        tokens.addProperty("access_token", newAccessToken());
        tokens.addProperty("refresh_token", refreshToken);
        // IV (16 bytes) | GCM tag (16 bytes) | ciphertext; the JDK cipher puts the tag last.
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(GSON.toJson(tokens).getBytes(StandardCharsets.UTF_8));
        int length = sealed.length - 16;
        byte[] out = new byte[32 + length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(sealed, length, out, 16, 16);
        System.arraycopy(sealed, 0, out, 32, length);
        JsonObject reply = new JsonObject();
        reply.addProperty("encryptedResponse", Base64.getEncoder().encodeToString(out));
        send(exchange, 200, reply);
    }

    private void refresh(HttpExchange exchange, String body) throws IOException {
        String refreshToken = null;
        for (String field : body.split("&")) {
            String[] pair = field.split("=", 2);
            if (pair.length == 2 && URLDecoder.decode(pair[0], StandardCharsets.UTF_8).equals("refresh_token")) {
                refreshToken = URLDecoder.decode(pair[1], StandardCharsets.UTF_8);
            }
        }
        if (refreshToken == null || !refreshTokens.contains(refreshToken)) {
            send(exchange, 401, message("unknown refresh token"));
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", newAccessToken());
        reply.addProperty("refresh_token", refreshToken);
        send(exchange, 200, reply);
    }

    private boolean signedIn(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer ")) {
            return false;
        }
        String token = header.substring("Bearer ".length());
        Long expires = accessTokens.get(token);
        if (expires != null && expires <= System.currentTimeMillis()) {
            accessTokens.remove(token);
            return false;
        }
        return expires != null;
    }

    private void question(HttpExchange exchange, String body) throws IOException {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        JsonElement question = request.get("question");
        JsonElement langId = request.get("lang_id");
        if (question == null || !question.isJsonPrimitive() || question.getAsString().isBlank()
                || langId == null || !LANGUAGE_FILES.containsKey(langId.getAsInt())) {
            send(exchange, 400, message("question and lang_id (1 or 2) are required"));
            return;
        }
        String taskId = token();
        tasks.put(taskId, new Task(question.getAsString(), null, langId.getAsInt()));
        JsonObject reply = new JsonObject();
        reply.addProperty("task_id", taskId);
        send(exchange, 200, reply);
    }

    /** The first poll of a task is pending; later ones carry the answer. */
    private void result(HttpExchange exchange, String taskId) throws IOException {
        Task task = tasks.get(taskId);
        if (task == null) {
            send(exchange, 404, message("unknown task"));
            return;
        }
        JsonObject reply = new JsonObject();
        if (task.polls++ == 0) {
            reply.addProperty("state", "PENDING");
        } else {
            reply.addProperty("state", "SUCCESS");
            reply.add("result", task.question != null ? answer(task) : recognition(task));
        }
        send(exchange, 200, reply);
    }

    /** "**Name**: first sentence" for every term of the question's language named in it, with its citation. */
    private JsonObject answer(Task task) {
        List<String> lines = new ArrayList<>();
        JsonArray citations = new JsonArray();
        for (Term term : terms.get(task.langId)) {
            if (!term.pattern.matcher(task.question).find()) {
                continue;
            }
            lines.add("**" + term.name + "**: " + term.sentences(1));
            JsonArray sourceText = new JsonArray();
            sourceText.add(term.sentences(2));
            JsonObject citation = new JsonObject();
            citation.addProperty("article_id", term.entityId);
            citation.add("source_text", sourceText);
            citations.add(citation);
        }
        JsonObject result = new JsonObject();
        result.addProperty("answer", lines.isEmpty() ? NOT_FOUND.get(task.langId) : String.join("\n\n", lines));
        result.add("citations", citations);
        return result;
    }

    /** Multipart parts "file" (the image) and "lang_id". */
    private void upload(HttpExchange exchange, byte[] raw) throws IOException, GeneralSecurityException {
        Map<String, byte[]> parts = parts(exchange.getRequestHeaders().getFirst("Content-Type"), raw);
        byte[] image = parts.get("file");
        byte[] langId = parts.get("lang_id");
        int lang = langId == null ? 0 : Integer.parseInt(new String(langId, StandardCharsets.UTF_8).trim());
        if (image == null || image.length == 0 || !LANGUAGE_FILES.containsKey(lang)) {
            send(exchange, 400, message("file and lang_id (1 or 2) are required"));
            return;
        }
        String taskId = token();
        tasks.put(taskId, new Task(null, MessageDigest.getInstance("SHA-256").digest(image), lang));
        JsonObject reply = new JsonObject();
        reply.addProperty("task_id", taskId);
        send(exchange, 200, reply);
    }

    /** The parts of a multipart/form-data body by name; ISO-8859-1 keeps the bytes as they are. */
    private static Map<String, byte[]> parts(String contentType, byte[] raw) {
        Map<String, byte[]> parts = new HashMap<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = "--" + contentType.substring(at + "boundary=".length()).split(";")[0].replace("\"", "");
        for (String part : new String(raw, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(part.substring(0, Math.max(end, 0)));
            if (end >= 0 && name.find() && part.endsWith("\r\n")) {
                String content = part.substring(end + 4, part.length() - 2);
                parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    /** Three terms of the task's language chosen and scored by the image's hash, best first. */
    private JsonObject recognition(Task task) {
        Random random = new Random(ByteBuffer.wrap(task.image).getLong());
        List<Term> chosen = new ArrayList<>(terms.get(task.langId));
        Collections.shuffle(chosen, random);
        Map<Integer, String> english = new HashMap<>();
        for (Term term : terms.get(1)) {
            english.put(term.entityId, term.name);
        }
        JsonArray entities = new JsonArray();
        double confidence = 0.5 + 0.49 * random.nextDouble();
        double top = confidence;
        for (Term term : chosen.subList(0, Math.min(3, chosen.size()))) {
            JsonObject entity = new JsonObject();
            entity.addProperty("entity_id", term.entityId);
            entity.addProperty("name", term.name);
            entity.addProperty("name_en", english.get(term.entityId));
            entity.addProperty("confidence", Math.round(confidence * 100) / 100.0);
            entity.addProperty("description", term.sentences(1));
            entities.add(entity);
            confidence *= 0.2 + 0.6 * random.nextDouble();
        }
        JsonObject possible = new JsonObject();
        possible.add("possible_entities", entities);
        JsonObject result = new JsonObject();
        result.addProperty("error", false);
        result.addProperty("message", RECOGNIZED.get(task.langId));
        result.addProperty("improvement_suggestion", top < 0.8 ? IMPROVE.get(task.langId) : null);
        result.add("result", possible);
        return result;
    }

    private void feedback(HttpExchange exchange, String body) throws IOException {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        if (!request.has("task_id") || !request.has("thumbs_up")) {
            send(exchange, 400, message("task_id and thumbs_up are required"));
            return;
        }
        feedback.put(request.get("task_id").getAsString(), request);
        send(exchange, 200, message("ok"));
    }

    private String newAccessToken() {
        String token = token();
        accessTokens.put(token, System.currentTimeMillis() + accessMillis);
        return token;
    }

    private static String token() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static JsonObject message(String text) {
        JsonObject reply = new JsonObject();
        reply.addProperty("message", text);
        return reply;
    }

    private static void send(HttpExchange exchange, int code, JsonObject reply) throws IOException {
        byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The pack folder's files, zipped with their paths inside it. */
    private void sendPack(HttpExchange exchange) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(pack)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                zip.putNextEntry(new ZipEntry(pack.relativize(file).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        exchange.sendResponseHeaders(200, bytes.size());
        try (OutputStream out = exchange.getResponseBody()) {
            bytes.writeTo(out);
        }
    }

    /** Arguments: port [soundex1 soundexPart [contentDir]]; key settings left out are made at random. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String soundex1 = args.length > 2 ? args[1] : randomBase64();
        String soundexPart = args.length > 2 ? args[2] : randomBase64();
        String contentDir = args.length > 3 ? args[3] : "src/main/content";
        QaServer server = start(port, contentDir, soundex1, soundexPart);
        JsonObject params = new JsonObject();
        params.addProperty("url", server.url);
        JsonObject settings = new JsonObject();
        settings.addProperty("features_qa_with_citations_service_params", GSON.toJson(params));
        settings.addProperty("auth_service_soundex1", soundex1);
        settings.addProperty("auth_service_soundexpart", soundexPart);
        System.out.println("QA service: " + server.url);
        System.out.println("auth_service_soundex1: " + soundex1);
        System.out.println("auth_service_soundexpart: " + soundexPart);
        System.out.println("Remote settings: " + GSON.toJson(settings));
        System.out.println("premium_bay_pack_url: " + server.url + "premium_bay_pack.zip");
    }

    private static String randomBase64() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return Base64.getEncoder().encodeToString(bytes);
    }
}
