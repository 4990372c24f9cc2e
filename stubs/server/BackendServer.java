// The backend stand-in: a small HTTP(S) proxy on 127.0.0.1 that answers every URL the app names, so that no run
// reaches a real address. POSTs to .../jsonclient get <cmd>_<action>.json from the data folder (else {"code":"0"}),
// the object storage uploads are kept and served back, the storage token URL gets a token. Plain JDK only.
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Start it with {@link #start(File)} (or {@link #start()}, which reads the data folder from the system property
 * backend.data, default stubs/server/data): it listens on 127.0.0.1 (port: system property backend.port, default 0 =
 * a free one) and points this JVM's proxy settings and trust store at itself. HTTPS comes as CONNECT; the TLS is
 * ended with a certificate for the host asked, signed by a CA made at start with the JDK's keytool.
 * <p>
 * Answers: a POST to a path ending in "jsonclient" gets the file &lt;cmd&gt;_&lt;action&gt;.json of the data folder, cmd and
 * action read from the posted JSON (raw body or a form field), else {"code":"0"}. Where &lt;cmd&gt;_&lt;action&gt;.users.json
 * exists (a JSON object: account -&gt; MD5 of its password), the posted "cid" and "mm" must match one of its entries,
 * else the answer is &lt;cmd&gt;_&lt;action&gt;.fail.json. A PUT (or a multipart upload) keeps the body under its path; a GET
 * gets what is kept under its path, whatever the host, or 404. A multipart/form-data POST to a path ending in "FileUpload"
 * keeps its file under upload/... and gets that file's address as plain text. A GET to a path ending in "AppTokenServer" gets a
 * storage token. Each request is appended as one line (method, URL, body) to requests.log in the data folder.
 */
public class BackendServer {

    private static final String STORE_PASSWORD = "backend";
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[-\\w.]+)");

    private final File dataDir;
    private final ServerSocket serverSocket;
    private final File keyDir;
    private final Map<String, SSLContext> hostContexts = new HashMap<String, SSLContext>();
    private final Map<String, byte[]> objects = Collections.synchronizedMap(new HashMap<String, byte[]>());
    private final Map<String, TreeMap<Integer, byte[]>> uploads = new HashMap<String, TreeMap<Integer, byte[]>>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private volatile boolean running = true;

    private BackendServer(File dataDir, int port) throws Exception {
        this.dataDir = dataDir;
        this.keyDir = Files.createTempDirectory("backend-ca").toFile();
        keytool("-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=Backend stand-in CA", "-ext", "bc:c", "-keystore", key("ca.p12"));
        keytool("-exportcert", "-rfc", "-alias", "ca", "-keystore", key("ca.p12"), "-file", key("ca.crt"));
        keytool("-importcert", "-noprompt", "-alias", "ca", "-file", key("ca.crt"), "-keystore", key("trust.p12"));
        keytool("-genkeypair", "-alias", "host", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=Backend stand-in", "-keystore", key("host.p12"));
        keytool("-certreq", "-alias", "host", "-keystore", key("host.p12"), "-file", key("host.csr"));
        keytool("-importcert", "-noprompt", "-alias", "ca", "-file", key("ca.crt"), "-keystore", key("host.p12"));
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        }, "backend-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts on the data folder of the system property backend.data (default stubs/server/data). */
    public static BackendServer start() throws Exception {
        return start(new File(System.getProperty("backend.data", "stubs/server/data")));
    }

    /** Starts on this data folder and points the JVM's proxy settings and trust store at the new server. */
    public static BackendServer start(File dataDir) throws Exception {
        BackendServer server = new BackendServer(dataDir, Integer.getInteger("backend.port", 0));
        String port = String.valueOf(server.port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("javax.net.ssl.trustStore", server.key("trust.p12"));
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        KeyStore trust = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(server.key("trust.p12"))) {
            trust.load(in, STORE_PASSWORD.toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        return server;
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public File dataDir() {
        return dataDir;
    }

    /** The lines logged so far by this server: "METHOD URL BODY". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    /** Stops listening and takes the proxy settings back. */
    public void stop() throws IOException {
        running = false;
        serverSocket.close();
        for (String name : new String[] {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"}) {
            System.clearProperty(name);
        }
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = args.length > 0 ? start(new File(args[0])) : start();
        System.out.println("backend stand-in on 127.0.0.1:" + server.port() + ", data " + server.dataDir()
                + ", CA certificate " + server.key("ca.crt"));
        Thread.currentThread().join();
    }

    private void accept() {
        while (running) {
            try {
                final Socket socket = serverSocket.accept();
                Thread worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "backend-connection");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                if (running) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Serves one connection: requests one after another; a CONNECT turns it into TLS for the host asked. */
    private void serve(Socket socket) {
        String tunnelHost = null;
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            while (true) {
                String requestLine = readLine(in);
                if (requestLine == null || requestLine.isEmpty()) {
                    break;
                }
                String[] parts = requestLine.split(" ");
                Map<String, String> headers = new HashMap<String, String>();
                for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                    }
                }
                if ("CONNECT".equals(parts[0])) {
                    tunnelHost = parts[1].substring(0, parts[1].lastIndexOf(':'));
                    out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    SSLSocket tls = (SSLSocket) contextFor(tunnelHost).getSocketFactory()
                            .createSocket(socket, tunnelHost, socket.getPort(), true);
                    tls.setUseClientMode(false);
                    tls.startHandshake();
                    socket = tls;
                    in = tls.getInputStream();
                    out = tls.getOutputStream();
                    continue;
                }
                if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
                byte[] body = readBody(in, headers);
                String target = parts[1];
                String url = target.startsWith("http://") || target.startsWith("https://") ? target
                        : (tunnelHost != null ? "https://" + tunnelHost : "http://" + headers.get("host")) + target;
                answer(parts[0], url, body, out);
                if ("close".equalsIgnoreCase(headers.get("connection"))) {
                    break;
                }
            }
        } catch (Exception e) {
            // the client went away or spoke something else: drop the connection
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private void answer(String method, String url, byte[] body, OutputStream out) throws IOException {
        String path = url.replaceFirst("^\\w+://[^/]*", "");
        String query = path.contains("?") ? path.substring(path.indexOf('?') + 1) : "";
        path = path.contains("?") ? path.substring(0, path.indexOf('?')) : path;
        String key = URLDecoder.decode(path.startsWith("/") ? path.substring(1) : path, "UTF-8");
        boolean text = "POST".equals(method) && path.endsWith("jsonclient");
        log(method + " " + url + (body.length == 0 ? "" : " " + (text ? new String(body, StandardCharsets.UTF_8)
                .replaceAll("[\r\n]+", " ") : "<" + body.length + " bytes>")));
        Map<String, String> params = queryParams(query);
        if (text) {
            respond(out, 200, "application/json; charset=utf-8", jsonAnswer(new String(body, StandardCharsets.UTF_8)), null);
        } else if ("POST".equals(method) && path.endsWith("FileUpload")) {
            String stored = "upload/" + Long.toHexString(System.nanoTime()) + "-" + uploadedName(body);
            objects.put(stored, uploadedFile(body));
            respond(out, 200, "text/plain; charset=utf-8", (url.replaceFirst("^(\\w+://[^/]*).*", "$1") + "/" + stored)
                    .getBytes(StandardCharsets.UTF_8), null);
        } else if ("GET".equals(method) && path.endsWith("AppTokenServer")) {
            respond(out, 200, "application/json; charset=utf-8", token(), null);
        } else if ("POST".equals(method) && params.containsKey("uploads")) {
            String uploadId = Long.toHexString(System.nanoTime());
            synchronized (uploads) {
                uploads.put(uploadId, new TreeMap<Integer, byte[]>());
            }
            // The Bucket element is left empty here, whereas OSS names the bucket in this reply;
            // only Key and UploadId carry values.
            respond(out, 200, "application/xml", ("<InitiateMultipartUploadResult><Bucket></Bucket><Key>" + key
                    + "</Key><UploadId>" + uploadId + "</UploadId></InitiateMultipartUploadResult>").getBytes(StandardCharsets.UTF_8), null);
        } else if ("PUT".equals(method) && params.containsKey("uploadId")) {
            synchronized (uploads) {
                TreeMap<Integer, byte[]> parts = uploads.get(params.get("uploadId"));
                // A part sent for an uploadId this server never handed out is dropped, yet it
                // still gets 200 and an ETag, whereas OSS answers such a part with 404
                // NoSuchUpload.
                if (parts != null) {
                    parts.put(Integer.valueOf(params.get("partNumber")), body);
                }
            }
            respond(out, 200, null, new byte[0], etag(body));
        } else if ("POST".equals(method) && params.containsKey("uploadId")) {
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            synchronized (uploads) {
                // The part list in the posted body is ignored: every part received is joined in
                // part-number order, and an unknown uploadId yields an empty object. OSS instead
                // checks the list against the uploaded parts and answers an unknown id with
                // NoSuchUpload.
                TreeMap<Integer, byte[]> parts = uploads.remove(params.get("uploadId"));
                if (parts != null) {
                    for (byte[] part : parts.values()) {
                        whole.write(part);
                    }
                }
            }
            objects.put(key, whole.toByteArray());
            // The ETag here is the MD5 of the whole joined object, whereas OSS gives an object
            // made by multipart upload an ETag that is not the MD5 of its content.
            respond(out, 200, "application/xml", ("<CompleteMultipartUploadResult><Location>" + url + "</Location><Bucket></Bucket><Key>"
                    + key + "</Key><ETag>" + etag(whole.toByteArray()) + "</ETag></CompleteMultipartUploadResult>").getBytes(StandardCharsets.UTF_8), etag(whole.toByteArray()));
        } else if ("PUT".equals(method)) {
            objects.put(key, body);
            respond(out, 200, null, new byte[0], etag(body));
        } else if (("GET".equals(method) || "HEAD".equals(method)) && objects.containsKey(key)) {
            byte[] object = objects.get(key);
            // A HEAD gets Content-Length 0, because respond counts the empty body, and every
            // object is typed application/octet-stream. OSS instead reports the object's size and
            // the type it was stored with.
            respond(out, 200, "application/octet-stream", "HEAD".equals(method) ? new byte[0] : object, etag(object));
        } else {
            // OSS answers a missing object with a 404 whose body is an XML error naming NoSuchKey,
            // whereas this stub sends the plain text "not found" for every unmatched request.
            respond(out, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
        }
    }

    /** The file name of the first file in a multipart/form-data body. */
    private static String uploadedName(byte[] body) {
        Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(new String(body, StandardCharsets.ISO_8859_1));
        return m.find() ? m.group(1) : "file";
    }

    /** The content of the first file in a multipart/form-data body, up to the boundary line that closes it. */
    private static byte[] uploadedFile(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = text.substring(0, Math.max(0, text.indexOf("\r\n")));
        int start = text.indexOf("\r\n\r\n", text.indexOf("filename=")) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        return start < 4 || end < 0 ? new byte[0] : Arrays.copyOfRange(body, start, end);
    }

    /** The answer to a posted JSON request, by its cmd and action. */
    private byte[] jsonAnswer(String body) throws IOException {
        Map<String, String> fields = jsonFields(body);
        if (!fields.containsKey("cmd")) {
            for (String value : queryParams(body).values()) {
                if (value.trim().startsWith("{")) {
                    fields = jsonFields(value);
                }
            }
        }
        String name = fields.get("cmd") + "_" + fields.get("action");
        File users = new File(dataDir, name + ".users.json");
        if (users.exists()) {
            String hash = jsonFields(new String(Files.readAllBytes(users.toPath()), StandardCharsets.UTF_8)).get(fields.get("cid"));
            if (hash == null || !hash.equalsIgnoreCase(fields.get("mm"))) {
                name = name + ".fail";
            }
        }
        File file = new File(dataDir, name + ".json");
        return file.exists() ? Files.readAllBytes(file.toPath()) : "{\"code\":\"0\"}".getBytes(StandardCharsets.UTF_8);
    }

    /** The top-level string and number fields of a JSON object (nested ones too, which is harmless here). */
    private static Map<String, String> jsonFields(String json) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        Matcher m = FIELD.matcher(json);
        while (m.find()) {
            if (!fields.containsKey(m.group(1))) {
                fields.put(m.group(1), m.group(3) != null ? m.group(3) : m.group(2));
            }
        }
        return fields;
    }

    private static Map<String, String> queryParams(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : query.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** A storage token in the form the app reads, valid for an hour. */
    private static byte[] token() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String expiration = format.format(new Date(System.currentTimeMillis() + 3600 * 1000L));
        // The key id, secret and security token are the same on every call and only the expiry
        // moves. STS instead hands out fresh temporary credentials on each request.
        return ("{\"AccessKeyId\":\"STS.standin\",\"AccessKeySecret\":\"standin-secret\","
                + "\"SecurityToken\":\"standin-token\",\"Expiration\":\"" + expiration + "\"}").getBytes(StandardCharsets.UTF_8);
    }

    private static String etag(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.append('"').toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void respond(OutputStream out, int status, String type, byte[] body, String etag) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\n");
        if (type != null) {
            head.append("Content-Type: ").append(type).append("\r\n");
        }
        if (etag != null) {
            head.append("ETag: ").append(etag).append("\r\n");
        }
        // Every reply carries the same fixed request id, whereas OSS gives each request its own.
        head.append("x-oss-request-id: standin\r\nContent-Length: ").append(body.length).append("\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private synchronized void log(String line) {
        requests.add(line);
        try {
            Files.write(new File(dataDir, "requests.log").toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c == -1 && line.size() == 0 ? null : line.toString("ISO-8859-1");
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            for (int size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); size > 0;
                 size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
                copy(in, body, size);
                readLine(in);
            }
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                // trailers are not used
            }
        } else if (headers.containsKey("content-length")) {
            copy(in, body, Long.parseLong(headers.get("content-length")));
        }
        return body.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out, long count) throws IOException {
        byte[] buffer = new byte[8192];
        while (count > 0) {
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
            if (n < 0) {
                throw new IOException("body cut short");
            }
            out.write(buffer, 0, n);
            count -= n;
        }
    }

    /** The TLS context for a host: its certificate (made once) names the host and is signed by the CA. */
    private synchronized SSLContext contextFor(String host) throws Exception {
        SSLContext context = hostContexts.get(host);
        if (context == null) {
            String name = host.replaceAll("[^\\w.-]", "_");
            Files.copy(new File(key("host.p12")).toPath(), new File(key(name + ".p12")).toPath());
            String san = host.matches("[\\d.]+") || host.contains(":") ? "ip:" + host.replaceAll("[\\[\\]]", "") : "dns:" + host;
            keytool("-gencert", "-rfc", "-alias", "ca", "-keystore", key("ca.p12"), "-infile", key("host.csr"),
                    "-outfile", key(name + ".crt"), "-ext", "san=" + san, "-validity", "3650");
            keytool("-importcert", "-noprompt", "-alias", "host", "-file", key(name + ".crt"), "-keystore", key(name + ".p12"));
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(key(name + ".p12"))) {
                keyStore.load(in, STORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, STORE_PASSWORD.toCharArray());
            context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            hostContexts.put(host, context);
        }
        return context;
    }

    private String key(String file) {
        return new File(keyDir, file).getPath();
    }

    /** Runs the JDK's keytool with the store password and type of this server's key files. */
    private static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        Collections.addAll(command, args);
        Collections.addAll(command, "-storepass", STORE_PASSWORD, "-storetype", "PKCS12");
        if (args[0].equals("-genkeypair")) {
            Collections.addAll(command, "-keypass", STORE_PASSWORD);
        }
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        byte[] output = readAll(process.getInputStream());
        if (process.waitFor() != 0) {
            throw new IOException("keytool " + args[0] + " failed: " + new String(output, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
            all.write(buffer, 0, n);
        }
        return all.toByteArray();
    }
}
