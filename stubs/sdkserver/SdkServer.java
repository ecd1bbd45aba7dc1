/*
 * Stand-in for the SDK's server (a game's server, not rebuilt here): a small HTTP server on a
 * loopback port that answers the calls of the SDK's protocol (../shared/DESIGN.md) with
 * {"status","msg","time","token","data"}. It keeps accounts in memory and accepts each scratch
 * card of its cards file once, for the amount that the file gives.
 */
package sdkserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SdkServer implements HttpHandler {
    private static class Account {
        String userid, username, password, firstname, token;
    }

    private final Gson gson = new Gson();
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, Account> facebookAccounts = new HashMap<String, Account>();
    /** type, name, serial, pin, amount */
    private final List<String[]> cards = new ArrayList<String[]>();
    private final Set<String[]> usedCards = new HashSet<String[]>();
    private int transactions;
    private HttpServer server;

    public SdkServer(File cardsFile) throws IOException {
        for (String line : Files.readAllLines(cardsFile.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                cards.add(line.trim().split(","));
            }
        }
    }

    /** Listens on a free loopback port and gives the base URL for SdkConfig. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestBody());
        Map<String, Object> answer;
        synchronized (this) {
            answer = answer(exchange.getRequestURI().getPath().substring(1), params);
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private Map<String, Object> answer(String call, Map<String, String> params) {
        String username = params.get("username");
        if (call.equals("register")) {
            if (isEmpty(username) || isEmpty(params.get("password"))) {
                return refuse("username and password are required");
            }
            if (accounts.containsKey(username)) {
                return refuse("username is taken");
            }
            Account account = newAccount(username, params.get("password"));
            accounts.put(username, account);
            return signIn(account);
        }
        if (call.equals("login")) {
            Account account = accounts.get(username);
            if (account == null || !account.password.equals(params.get("password"))) {
                return refuse("wrong username or password");
            }
            return signIn(account);
        }
        if (call.equals("login/facebook")) {
            String userId = params.get("userId");
            if (isEmpty(userId) || isEmpty(params.get("token"))) {
                return refuse("no Facebook account");
            }
            Account account = facebookAccounts.get(userId);
            if (account == null) {
                account = newAccount(params.get("accountName"), null);
                facebookAccounts.put(userId, account);
            }
            return signIn(account);
        }
        if (call.equals("cardtype")) {
            List<Map<String, String>> types = new ArrayList<Map<String, String>>();
            Set<String> seen = new HashSet<String>();
            for (String[] card : cards) {
                if (seen.add(card[0])) {
                    Map<String, String> type = new LinkedHashMap<String, String>();
                    type.put("type", card[0]);
                    type.put("name", card[1]);
                    type.put("icon_image", "");
                    types.add(type);
                }
            }
            return reply(1, "ok", "", types);
        }
        if (call.equals("recharge/card")) {
            Account account = accounts.containsKey(username) ? accounts.get(username) : findFacebook(username);
            if (account == null) {
                return refuse("unknown user");
            }
            for (String[] card : cards) {
                if (card[0].equals(params.get("type")) && card[2].equals(params.get("serial"))
                        && card[3].equals(params.get("pin")) && usedCards.add(card)) {
                    Map<String, String> data = new LinkedHashMap<String, String>();
                    data.put("username", username);
                    data.put("amount", card[4]);
                    data.put("transId", "T" + (++transactions));
                    data.put("serverID", params.get("serverId"));
                    return reply(1, "recharged", account.token, data);
                }
            }
            return refuse("invalid or used card");
        }
        return refuse("unknown call " + call);
    }

    private Account findFacebook(String username) {
        for (Account account : facebookAccounts.values()) {
            if (account.username.equals(username)) {
                return account;
            }
        }
        return null;
    }

    private Account newAccount(String username, String password) {
        Account account = new Account();
        account.userid = String.valueOf(accounts.size() + facebookAccounts.size() + 1);
        account.username = username;
        account.password = password;
        account.firstname = username;
        return account;
    }

    private Map<String, Object> signIn(Account account) {
        account.token = UUID.randomUUID().toString();
        Map<String, String> user = new LinkedHashMap<String, String>();
        user.put("userid", account.userid);
        user.put("username", account.username);
        user.put("firstname", account.firstname);
        return reply(1, "ok", account.token, user);
    }

    private Map<String, Object> refuse(String msg) {
        return reply(0, msg, "", null);
    }

    private Map<String, Object> reply(int status, String msg, String token, Object data) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("status", status);
        answer.put("msg", msg);
        answer.put("time", System.currentTimeMillis());
        answer.put("token", token);
        answer.put("data", data);
        return answer;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static Map<String, String> parse(InputStream in) throws IOException {
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
