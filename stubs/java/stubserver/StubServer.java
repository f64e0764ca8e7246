package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's server, which cannot be had here: an HTTP server on this machine's
 * loopback that holds its state in memory, loaded from a data file (stubs/data.json), and does the
 * work of every URL the app calls. It answers {resultCode, resultMsg, data}; a refusal is
 * resultCode 0 with a message. Run: StubServer PORT [DATA_FILE]
 */
public class StubServer {
    private final JSONObject data;
    private final File dataDir;
    private int orders;

    private StubServer(File dataFile) throws IOException {
        data = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8), Feature.OrderedField);
        dataDir = dataFile.getAbsoluteFile().getParentFile();
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/data.json");
        System.out.println("stub server on http://127.0.0.1:" + server.getAddress().getPort() + "/config");
    }

    public static HttpServer start(int port, String dataFile) throws IOException {
        StubServer stub = new StubServer(new File(dataFile));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", stub::handle);
        server.start();
        return server;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
        }
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("/pages/")) {
            String page = data.getJSONObject("pages").getString(path);
            body = page == null ? null : page.getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else if (path.equals("/avatar")) {
            File avatar = new File(dataDir, "avatars/" + query.get("userId") + ".png");
            body = avatar.isFile() ? Files.readAllBytes(avatar.toPath()) : null;
            type = "image/png";
        } else {
            JSONObject answer;
            try {
                answer = answer(path, query);
            } catch (RuntimeException e) {
                answer = refuse("参数错误：" + e.getMessage());
            }
            body = JSON.toJSONBytes(answer);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private JSONObject answer(String path, Map<String, String> query) {
        JSONObject config = data.getJSONObject("config");
        if (path.equals("/config")) {
            return ok("", config);
        }
        JSONObject users = data.getJSONObject("users");
        JSONObject self = null;
        for (String id : users.keySet()) {
            if (users.getJSONObject(id).getString("accessToken").equals(query.get("access_token"))) {
                self = users.getJSONObject(id);
            }
        }
        if (self == null) {
            return refuse("登录已过期，请重新登录");
        }
        BigDecimal balance = self.getBigDecimal("balance");
        JSONArray cards = self.getJSONArray("cards");
        switch (path) {
            case "/user/get": {
                JSONObject user = users.getJSONObject(query.get("userId"));
                return user == null ? refuse("用户不存在") : ok("", publicView(user, user == self));
            }
            case "/nearby/user": {
                JSONArray found = new JSONArray();
                for (String id : users.keySet()) {
                    JSONObject user = users.getJSONObject(id);
                    if (user != self && (!query.containsKey("sex") || query.get("sex").equals(user.getString("sex")))) {
                        found.add(publicView(user, false));
                    }
                }
                int size = Integer.parseInt(query.get("pageSize"));
                int from = Math.min(found.size(), Integer.parseInt(query.get("pageIndex")) * size);
                return ok("", found.subList(from, Math.min(found.size(), from + size)));
            }
            case "/jinyou/info":
                return ok("", new JSONObject().fluentPut("cnyBalance", balance.toPlainString())
                        .fluentPut("cnyBuyJinYouRate", config.getString("cnyBuyJinYouRate")));
            case "/pay/type/list": {
                JSONArray payTypes = new JSONArray();
                payTypes.add(new JSONObject().fluentPut("payType", "余额"));
                payTypes.addAll(cards);
                payTypes.add(new JSONObject().fluentPut("payType", "支付宝"));
                return ok("", new JSONObject().fluentPut("bancks", payTypes));
            }
            case "/user/update/payPassword":
                if (!query.getOrDefault("payPassword", "").matches("[0-9a-f]{32}")) {
                    return refuse("支付密码格式错误");
                }
                self.put("payPassword", query.get("payPassword"));
                return ok("支付密码设置成功", null);
            case "/bank/bind":
                if (query.getOrDefault("bankName", "").isEmpty() || !query.getOrDefault("cardNo", "").matches("\\d{12,19}")) {
                    return refuse("请输入正确的银行名称和卡号");
                }
                cards.add(new JSONObject().fluentPut("payType", "银联").fluentPut("bankName", query.get("bankName"))
                        .fluentPut("bankCardNo", query.get("cardNo")).fluentPut("bindType", 1)
                        .fluentPut("bindOrderId", self.getString("userId") + "-" + (cards.size() + 1)));
                return ok("绑定成功", null);
            case "/alipay/order":
                BigDecimal total = new BigDecimal(query.get("price")).multiply(config.getBigDecimal("cnyBuyJinYouRate"));
                return ok("", "out_trade_no=" + self.getString("userId") + "-" + ++orders + "&total_amount=" + total.toPlainString() + "&subject=金柚");
            default:
                break;
        }
        // The rest spends money: the pay password, signed with the amount, must match.
        String amount = query.get(path.equals("/jinyou/buy/balance") ? "moneyStr" : path.equals("/jinyou/buy/bank") ? "price" : "tranAmt");
        if (amount == null || self.getString("payPassword") == null || !md5(amount + self.getString("payPassword")).equals(query.get("secret"))) {
            return refuse("支付密码错误");
        }
        BigDecimal money = new BigDecimal(amount);
        if (money.signum() <= 0) {
            return refuse("金额错误");
        }
        if (path.equals("/jinyou/buy/balance")) {
            if (money.compareTo(balance) > 0) {
                return refuse("余额不足");
            }
            self.put("balance", balance.subtract(money));
            self.put("jinyou", self.getBigDecimal("jinyou").add(new BigDecimal(query.get("amount"))));
            return ok("购买成功", null);
        }
        JSONObject card = null;
        for (int i = 0; i < cards.size(); i++) {
            if (cards.getJSONObject(i).getString("bindOrderId").equals(query.get("bindOrderId"))) {
                card = cards.getJSONObject(i);
            }
        }
        if (card == null) {
            return refuse("银行卡不存在");
        }
        if (path.equals("/jinyou/buy/bank")) {
            BigDecimal charged = money.multiply(config.getBigDecimal("cnyBuyJinYouRate"));
            card.put("charged", charged.add(card.containsKey("charged") ? card.getBigDecimal("charged") : BigDecimal.ZERO));
            self.put("jinyou", self.getBigDecimal("jinyou").add(money));
            return ok("购买成功", new JSONObject().fluentPut("tranFee", money.toPlainString()));
        }
        if (path.equals("/user/withdraw")) {
            // The same rule as the app's: a flat fee up to the threshold, else the rate.
            BigDecimal fee = money.compareTo(config.getBigDecimal("criticalFee")) <= 0 ? config.getBigDecimal("minReCharge")
                    : money.multiply(config.getBigDecimal("maxReCharge"));
            if (money.add(fee).compareTo(balance) > 0) {
                return refuse("余额不足");
            }
            self.put("balance", balance.subtract(money).subtract(fee));
            return ok("提现成功，手续费" + fee.stripTrailingZeros().toPlainString() + "元",
                    new JSONObject().fluentPut("balance", self.getBigDecimal("balance")));
        }
        return refuse("未知接口");
    }

    private static JSONObject publicView(JSONObject user, boolean self) {
        JSONObject view = new JSONObject(new HashMap<>(user));
        view.remove("accessToken");
        view.remove("payPassword");
        if (!self) {
            view.remove("balance");
            view.remove("jinyou");
            view.remove("cards");
        }
        return view;
    }

    private static JSONObject ok(String message, Object data) {
        return new JSONObject().fluentPut("resultCode", 1).fluentPut("resultMsg", message).fluentPut("data", data);
    }

    private static JSONObject refuse(String message) {
        return new JSONObject().fluentPut("resultCode", 0).fluentPut("resultMsg", message);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
