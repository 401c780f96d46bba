/*
 * FeedService: a stand-in for the reader's feed service (https://api.feedreader.example/i/reader/*.json),
 * written for this project because the real service can't be had. JDK only.
 *
 * It does the service's work from the files in its data folder (default stubs/feedservice):
 * accounts.txt (accounts, their folders, subscriptions and marks at start) and feeds/<feedid>.xml
 * (RSS 2.0). Read and favourite marks are kept in memory while it runs. A feed file that changed
 * (time or size) or was added is read again on the next request, so an article can be published
 * while it runs. An article's id is its pubDate in seconds * 1000 + feed id % 1000 (feed ids are
 * 1..999), so ids rise with publication time across all feeds and never change when a feed grows.
 * The auth of an account is derived from its name and password, so it outlives a restart.
 *
 * Run: java -cp <classes> feedservice.FeedService <port> [dataDir]   (listens on 127.0.0.1 only)
 * The app reaches it through the JVM proxy settings (https.proxyHost/https.proxyPort): the port is a
 * small proxy that answers a CONNECT with 200 and pipes the tunnel to an HttpsServer on another
 * loopback port. Its TLS key (CN and SAN api.feedreader.example) is made once per JVM by the JDK's
 * keytool in a temp file; sslContext() holds it and trusts it, so a client trusts the service with
 * HttpsURLConnection.setDefaultSSLSocketFactory(FeedService.sslContext().getSocketFactory()).
 * Requests are answered by their path. Unknown auth: HTTP 401; unknown call: 404;
 * readability.json for a url that no article has: HTTP 404 with {"content":""}.
 * Call it alone (-k: curl doesn't know the key): curl -k -x 127.0.0.1:<port>
 *     'https://api.feedreader.example/i/reader/login.json?username=reader&password=reader123'
 */
package feedservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FeedService implements HttpHandler {

    static final String ALL_ID = "0";
    static final String FAV_ID = "2147483646";
    static final String ROOT_ID = "2147483647";
    static final String ROOT_TITLE = "根目录";

    static final Set<String> KEPT_TAGS = new HashSet<String>(Arrays.asList("p", "br", "a", "img", "h2",
            "h3", "ul", "ol", "li", "blockquote", "pre", "code", "b", "strong", "i", "em"));
    static final Pattern TAG = Pattern.compile("<(/?)([a-zA-Z][a-zA-Z0-9]*)([^>]*)>");
    static final Pattern KEPT_ATTR = Pattern.compile("\\b(href|src|alt)\\s*=\\s*(\"[^\"]*\"|'[^']*')");
    static final Pattern JSON_OBJECT = Pattern.compile("\\{[^{}]*\\}");

    static class Feed {
        String id, title = "", description = "", link = "";
        long mtime, size;
        List<Item> items = new ArrayList<Item>();
    }

    static class Item {
        long id, time;
        Feed feed;
        String title, description, content, url;
    }

    static class Folder {
        String id, title;
        List<String> feedIds = new ArrayList<String>();
    }

    static class Account {
        String name, password, userId, avatar, auth;
        Map<String, Folder> folders = new LinkedHashMap<String, Folder>(); // the root folder included
        Set<Long> read = new HashSet<Long>();
        Set<Long> fav = new HashSet<Long>();
        List<String> readUrls = new ArrayList<String>(), favUrls = new ArrayList<String>();
    }

    private static SSLContext ssl;

    private final File dataDir;
    private HttpsServer server;
    private ServerSocket proxy;
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, Feed> feeds = new TreeMap<String, Feed>();
    private final TreeMap<Long, Item> items = new TreeMap<Long, Item>();

    private FeedService(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts the service on 127.0.0.1:port (0 = a free port) with the data in dataDir. */
    public static FeedService start(File dataDir, int port) {
        FeedService service = new FeedService(dataDir);
        try {
            service.loadAccounts();
            service.refreshFeeds();
            for (Account a : service.accounts.values()) {
                for (Item it : service.items.values()) {
                    if (a.readUrls.contains(it.url)) a.read.add(it.id);
                    if (a.favUrls.contains(it.url)) a.fav.add(it.id);
                }
            }
            service.proxy = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
            service.server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            service.server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            service.server.createContext("/", service);
            service.server.start();
            daemon(service::acceptTunnels);
        } catch (IOException e) {
            throw new IllegalStateException("feed service can't start: " + e, e);
        }
        return service;
    }

    /** The port of the proxy, for a client's https.proxyPort. */
    public int getPort() {
        return proxy.getLocalPort();
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.stop(0);
    }

    public static void main(String[] args) {
        if (args.length < 1) {
            System.err.println("usage: FeedService <port> [dataDir]");
            System.exit(2);
        }
        File dir = new File(args.length > 1 ? args[1] : "stubs/feedservice");
        FeedService service = start(dir, Integer.parseInt(args[0]));
        System.out.println("feed service on 127.0.0.1:" + service.getPort() + " with " + dir);
        System.out.println("try: curl -k -x 127.0.0.1:" + service.getPort()
                + " 'https://api.feedreader.example/i/reader/login.json?username=reader&password=reader123'");
    }

    // ---- HTTPS ----

    /** The service's TLS key, made once per JVM by the JDK's keytool; the context trusts it too, for clients. */
    public static synchronized SSLContext sslContext() {
        if (ssl == null) {
            try {
                File store = File.createTempFile("feedservice", ".p12");
                store.delete(); // keytool makes the file
                store.deleteOnExit();
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-keyalg", "RSA", "-keysize", "2048", "-storetype", "PKCS12", "-keystore", store.getPath(),
                        "-storepass", "feedservice", "-alias", "feedservice", "-dname", "CN=api.feedreader.example",
                        "-ext", "SAN=dns:api.feedreader.example", "-validity", "3650").redirectErrorStream(true).start();
                String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                if (keytool.waitFor() != 0) throw new IOException("keytool: " + output);
                KeyStore keys = KeyStore.getInstance(store, "feedservice".toCharArray());
                KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                km.init(keys, "feedservice".toCharArray());
                TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tm.init(keys);
                ssl = SSLContext.getInstance("TLS");
                ssl.init(km.getKeyManagers(), tm.getTrustManagers(), null);
            } catch (Exception e) {
                throw new IllegalStateException("feed service has no TLS key: " + e, e);
            }
        }
        return ssl;
    }

    /** The proxy: every connection is a tunnel of its own. */
    private void acceptTunnels() {
        try {
            while (true) {
                Socket client = proxy.accept();
                daemon(() -> tunnel(client));
            }
        } catch (IOException e) { // stop() closed the proxy
        }
    }

    /** Reads the CONNECT request head, answers 200 and pipes the bytes both ways to the https server. */
    private void tunnel(Socket client) {
        try (Socket c = client; Socket s = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            for (int b; head.indexOf("\r\n\r\n") < 0 && (b = in.read()) >= 0;) head.append((char) b);
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread up = daemon(() -> pipe(c, s));
            pipe(s, c);
            up.join();
        } catch (IOException | InterruptedException e) { // a side went away: the tunnel ends
        }
    }

    /** Copies one side to the other until its end, then half-closes the other side. */
    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) { // a side went away; tunnel() closes both
        }
    }

    private static Thread daemon(Runnable task) {
        Thread thread = new Thread(task, "feedservice proxy");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    // ---- data files ----

    private void loadAccounts() throws IOException {
        Account a = null;
        for (String line : Files.readAllLines(new File(dataDir, "accounts.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] w = line.trim().split("\\s+", 5);
            if (w[0].equals("account")) {
                a = new Account();
                a.name = w[1];
                a.password = w[2];
                a.userId = w[3];
                a.avatar = w.length > 4 ? w[4] : "";
                a.auth = sha1("feedservice:" + a.name + ":" + a.password).substring(0, 24);
                Folder root = new Folder();
                root.id = ROOT_ID;
                root.title = ROOT_TITLE;
                a.folders.put(ROOT_ID, root);
                accounts.put(a.name, a);
            } else if (w[0].equals("folder")) {
                Folder f = new Folder();
                f.id = w[1];
                f.title = line.trim().split("\\s+", 3)[2];
                a.folders.put(f.id, f);
            } else if (w[0].equals("feed")) {
                a.folders.get(w[1]).feedIds.add(w[2]);
            } else if (w[0].equals("read")) {
                a.readUrls.add(w[1]);
            } else if (w[0].equals("fav")) {
                a.favUrls.add(w[1]);
            }
        }
    }

    /** Reads every feed file that is new or changed since it was last read; drops removed ones. */
    private void refreshFeeds() {
        File[] files = new File(dataDir, "feeds").listFiles();
        Set<String> seen = new HashSet<String>();
        boolean changed = false;
        for (File f : files == null ? new File[0] : files) {
            if (!f.getName().matches("\\d{1,3}\\.xml")) continue;
            String id = f.getName().substring(0, f.getName().length() - 4);
            seen.add(id);
            Feed old = feeds.get(id);
            if (old == null || old.mtime != f.lastModified() || old.size != f.length()) {
                feeds.put(id, readFeed(id, f, old));
                changed = true;
            }
        }
        changed |= feeds.keySet().retainAll(seen);
        if (changed) {
            items.clear();
            for (Feed feed : feeds.values()) {
                for (Item it : feed.items) items.put(it.id, it);
            }
        }
    }

    private static Feed readFeed(String id, File file, Feed old) {
        Feed feed = new Feed();
        feed.id = id;
        feed.mtime = file.lastModified();
        feed.size = file.length();
        try {
            Element channel = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                    .getElementsByTagName("channel").item(0);
            feed.title = child(channel, "title");
            feed.description = child(channel, "description");
            feed.link = child(channel, "link");
            NodeList list = channel.getElementsByTagName("item");
            for (int i = 0; i < list.getLength(); i++) {
                Element e = (Element) list.item(i);
                Item it = new Item();
                it.feed = feed;
                it.title = child(e, "title");
                it.url = child(e, "link");
                String html = child(e, "description");
                it.content = child(e, "content:encoded").length() > 0 ? child(e, "content:encoded") : html;
                String text = readable(html).replaceAll("<[^>]*>", "").replaceAll("\\s+", " ").trim();
                it.description = text.length() > 100 ? text.substring(0, 100) : text;
                it.time = ZonedDateTime.parse(child(e, "pubDate"), DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond();
                feed.items.add(it);
            }
        } catch (Exception e) {
            System.err.println("feed service: can't read " + file + ": " + e);
            if (old != null) return old; // keep what was read last; tried again on the next request
            feed.mtime = 0;
            feed.items.clear();
            return feed;
        }
        // ids: pubDate seconds * 1000 + feed id; items of one feed with the same pubDate go by url
        Collections.sort(feed.items, new Comparator<Item>() {
            public int compare(Item x, Item y) {
                return x.time != y.time ? Long.compare(x.time, y.time) : x.url.compareTo(y.url);
            }
        });
        Set<Long> used = new HashSet<Long>();
        for (Item it : feed.items) {
            it.id = it.time * 1000 + Integer.parseInt(id);
            while (!used.add(it.id)) it.id += 1000;
        }
        return feed;
    }

    private static String child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name)) return n.getTextContent().trim();
        }
        return "";
    }

    // ---- HTTP ----

    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            synchronized (this) {
                String path = exchange.getRequestURI().getPath();
                String call = path.startsWith("/i/reader/") && path.endsWith(".json")
                        ? path.substring(10, path.length() - 5) : "";
                Map<String, String> p = params(exchange.getRequestURI().getRawQuery());
                Account a = p.containsKey("auth") ? accountByAuth(p.get("auth")) : null;
                refreshFeeds();
                if (call.equals("login")) {
                    body = login(p);
                } else if (!Arrays.asList("folderlist", "articlelist", "newarticlecount", "unreadarticleids",
                        "readability", "subscribe", "searchfeed", "favcreate", "favdestory",
                        "markarticleidlist", "markallread").contains(call)) {
                    status = 404;
                    body = "{\"error\":\"no such call\"}";
                } else if (a == null) {
                    status = 401;
                    body = "{\"error\":\"unknown auth\"}";
                } else {
                    body = answer(call, a, p);
                    if (body == null) { // readability of an unknown url
                        status = 404;
                        body = "{\"content\":\"\"}";
                    }
                }
            }
        } catch (RuntimeException e) { // 400: a number or base64 that doesn't parse
            status = e instanceof IllegalArgumentException ? 400 : 500;
            body = "{\"error\":" + q(e.toString()) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Query parameters, URL-decoded; an empty value or "null" counts as absent. */
    private static Map<String, String> params(String query) {
        Map<String, String> p = new HashMap<String, String>();
        if (query == null) return p;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (value.length() > 0 && !value.equals("null")) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), value);
            }
        }
        return p;
    }

    private Account accountByAuth(String auth) {
        for (Account a : accounts.values()) {
            if (a.auth.equals(auth)) return a;
        }
        return null;
    }

    private String login(Map<String, String> p) {
        Account a = p.get("username") == null ? null : accounts.get(p.get("username"));
        if (a == null || !a.password.equals(p.get("password"))) return "{\"result\":false}";
        return "{\"result\":true,\"auth\":" + q(a.auth) + ",\"userid\":" + q(a.userId) + ",\"username\":"
                + q(a.name) + ",\"avatar\":" + q(a.avatar) + "}";
    }

    private String answer(String call, Account a, Map<String, String> p) {
        boolean byFeed = "2".equals(p.get("flag"));
        long since = num(p.get("sinceid"), Long.MIN_VALUE);
        long max = num(p.get("maxid"), Long.MAX_VALUE);
        StringBuilder sb = new StringBuilder("[");
        if (call.equals("folderlist")) {
            List<Folder> list = new ArrayList<Folder>(a.folders.values());
            list.add(list.remove(0)); // the root folder goes last
            for (Folder f : list) {
                sb.append(sb.length() > 1 ? "," : "").append("{\"id\":").append(q(f.id)).append(",\"title\":")
                        .append(q(f.title)).append(",\"feeds\":[");
                for (int i = 0; i < f.feedIds.size(); i++) {
                    Feed feed = feeds.get(f.feedIds.get(i));
                    sb.append(i > 0 ? "," : "").append("{\"id\":").append(q(f.feedIds.get(i))).append(",\"title\":")
                            .append(q(feed == null ? "" : feed.title)).append("}");
                }
                sb.append("]}");
            }
        } else if (call.equals("articlelist")) {
            List<Item> list = new ArrayList<Item>();
            boolean unread = "1".equals(p.get("unread"));
            for (Item it : scope(a, p.get("folderid"), byFeed)) {
                if (it.id > since && it.id < max && !(unread && a.read.contains(it.id))) list.add(it);
            }
            int count = (int) Math.max(0, Math.min(num(p.get("count"), 20), list.size()));
            list = "1".equals(p.get("order")) ? list.subList(list.size() - count, list.size()) : list.subList(0, count);
            boolean showContent = "1".equals(p.get("showcontent"));
            for (Item it : list) {
                sb.append(sb.length() > 1 ? "," : "").append("{\"id\":").append(q("" + it.id))
                        .append(",\"feedid\":").append(q(it.feed.id)).append(",\"feedname\":").append(q(it.feed.title))
                        .append(",\"title\":").append(q(it.title)).append(",\"description\":").append(q(it.description))
                        .append(",\"content\":").append(q(showContent ? it.content : "")).append(",\"time\":")
                        .append(it.time).append(",\"isread\":").append(a.read.contains(it.id)).append(",\"isfav\":")
                        .append(a.fav.contains(it.id)).append(",\"url\":").append(q(it.url)).append("}");
            }
        } else if (call.equals("newarticlecount")) {
            int n = 0;
            for (Item it : scope(a, p.get("folderid"), byFeed)) {
                if (it.id > since) n++;
            }
            return "{\"count\":" + n + "}";
        } else if (call.equals("unreadarticleids")) {
            for (Item it : scope(a, p.get("folderid"), byFeed)) {
                if (it.id >= since && it.id <= max && !a.read.contains(it.id)) {
                    sb.append(sb.length() > 1 ? "," : "").append(q("" + it.id));
                }
            }
        } else if (call.equals("readability")) {
            for (Item it : items.values()) {
                if (it.url.equals(p.get("url"))) return "{\"content\":" + q(readable(it.content)) + "}";
            }
            return null;
        } else if (call.equals("searchfeed")) {
            String keyword = p.containsKey("keyword") ? p.get("keyword").toLowerCase() : null;
            List<Feed> found = new ArrayList<Feed>();
            for (Feed f : feeds.values()) {
                if (keyword != null && (f.title + "\n" + f.description + "\n" + f.link).toLowerCase().contains(keyword)) {
                    found.add(f);
                }
            }
            long count = Math.max(0, num(p.get("count"), 20));
            long from = (Math.max(1, num(p.get("pi"), 1)) - 1) * count; // the app sends pi 0 for the first page
            for (long i = from; i < found.size() && i < from + count; i++) {
                Feed f = found.get((int) i);
                sb.append(sb.length() > 1 ? "," : "").append("{\"id\":").append(q(f.id)).append(",\"title\":")
                        .append(q(f.title)).append(",\"description\":").append(q(f.description)).append("}");
            }
        } else if (call.equals("subscribe")) {
            return result(subscribe(a, p.get("feedidlist"), "1".equals(p.get("unsubscribe"))));
        } else if (call.equals("markallread")) {
            List<Item> list = p.containsKey("folderid") ? scope(a, p.get("folderid"), false)
                    : scope(a, p.get("feedid"), true);
            for (Item it : list) a.read.add(it.id);
            return result(p.containsKey("folderid") ? knownFolder(a, p.get("folderid")) : knownFeed(p.get("feedid")));
        } else if (call.equals("markarticleidlist")) {
            String flag = p.get("unreadflag");
            return result(("0".equals(flag) || "1".equals(flag)) && mark(a.read, p.get("articleidlist"), "0".equals(flag)));
        } else { // favcreate, favdestory
            return result(mark(a.fav, p.get("articleid"), call.equals("favcreate")));
        }
        return sb.append("]").toString();
    }

    private boolean knownFeed(String id) {
        return id != null && feeds.containsKey(id);
    }

    private boolean knownFolder(Account a, String id) {
        return ALL_ID.equals(id) || FAV_ID.equals(id) || a.folders.containsKey(id);
    }

    /** The articles of all subscribed feeds ("0"), the favourites, a folder or a feed; newest first. */
    private List<Item> scope(Account a, String id, boolean byFeed) {
        Set<String> feedIds = new HashSet<String>();
        if (ALL_ID.equals(id)) {
            for (Folder f : a.folders.values()) feedIds.addAll(f.feedIds);
        } else if (byFeed && !FAV_ID.equals(id)) {
            feedIds.add(id);
        } else if (a.folders.containsKey(id)) {
            feedIds.addAll(a.folders.get(id).feedIds);
        }
        List<Item> list = new ArrayList<Item>();
        for (Item it : items.descendingMap().values()) {
            if (FAV_ID.equals(id) ? a.fav.contains(it.id) : feedIds.contains(it.feed.id)) list.add(it);
        }
        return list;
    }

    /** Adds (or removes) the "$"-separated article ids to (from) marks; ids no article has are left out. */
    private boolean mark(Set<Long> marks, String idList, boolean add) {
        if (idList == null) return false;
        for (String id : idList.split("\\$")) {
            long n = num(id.trim(), -1);
            if (add && items.containsKey(n)) marks.add(n);
            if (!add) marks.remove(n);
        }
        return true;
    }

    /** feedidlist: base64 of [{"feedid":"..","folderid":".."}]; each feed is filed in its folder or unsubscribed. */
    private boolean subscribe(Account a, String feedIdList, boolean unsubscribe) {
        if (feedIdList == null) return false;
        String json = new String(Base64.getDecoder().decode(feedIdList), StandardCharsets.UTF_8);
        List<String[]> pairs = new ArrayList<String[]>();
        Matcher m = JSON_OBJECT.matcher(json);
        while (m.find()) {
            String feedId = field(m.group(), "feedid"), folderId = field(m.group(), "folderid");
            if (!knownFeed(feedId) || (!unsubscribe && !a.folders.containsKey(folderId))) return false;
            pairs.add(new String[] { feedId, folderId });
        }
        for (String[] pair : pairs) {
            for (Folder f : a.folders.values()) f.feedIds.remove(pair[0]);
            if (!unsubscribe) a.folders.get(pair[1]).feedIds.add(pair[0]);
        }
        return !pairs.isEmpty();
    }

    private static String field(String object, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}\\s]*)").matcher(object);
        return m.find() ? m.group(1) : null;
    }

    /** The article's html with scripts, styles and comments gone and only simple tags (and links, image sources) kept. */
    static String readable(String html) {
        String s = html.replaceAll("(?is)<(script|style|iframe|noscript)\\b[^>]*>.*?</\\1\\s*>", "")
                .replaceAll("(?s)<!--.*?-->", "");
        Matcher m = TAG.matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String name = m.group(2).toLowerCase();
            String tag = "";
            if (KEPT_TAGS.contains(name)) {
                tag = "<" + m.group(1) + name;
                Matcher attr = KEPT_ATTR.matcher(m.group(3));
                while (m.group(1).isEmpty() && attr.find()) tag += " " + attr.group(1).toLowerCase() + "=" + attr.group(2);
                tag += ">";
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(tag));
        }
        m.appendTail(sb);
        return sb.toString().trim();
    }

    private static long num(String s, long absent) {
        return s == null ? absent : Long.parseLong(s);
    }

    private static String result(boolean ok) {
        return "{\"result\":" + ok + "}";
    }

    /** A JSON string; everything outside printable ASCII is written as \\uXXXX, whatever charset the reader assumes. */
    static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : (s == null ? "" : s).toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    private static String sha1(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
