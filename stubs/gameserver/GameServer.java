// Stand-in for the game's server (api.*.example: /game/activation, /game/callbackadvtime and /brickgame/*).
// A JDK HTTP server on 127.0.0.1 holding one user's state, seeded from user.json beside this file, that
// answers the app's JSON posts and updates the state from each request.
package gameserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class GameServer {
    /** The live user state (the seed's layout); each request is handled while holding its lock. */
    public final JSONObject state;
    /** Each handled request as "PATH BODY". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    private GameServer(JSONObject state) throws IOException {
        this.state = state;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free port with fresh state from the seed. */
    public static GameServer start() {
        try (InputStream in = GameServer.class.getResourceAsStream("user.json")) {
            return new GameServer(JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The body of the last request to path, or null when there was none. */
    public JSONObject lastBody(String path) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                String r = requests.get(i);
                if (r.startsWith(path + " ")) {
                    return JSON.parseObject(r.substring(path.length() + 1));
                }
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(path + " " + body);
        System.out.println("[server] " + path + " " + body);
        JSONObject reply;
        byte[] bytes;
        synchronized (state) {
            JSONObject req = body.isEmpty() ? new JSONObject() : JSON.parseObject(body);
            countLog(req.getJSONArray("log"));
            reply = answer(path, req);
            bytes = reply == null ? null : reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        }
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String path, JSONObject req) {
        switch (path) {
            case "/game/activation":
                return activation();
            case "/brickgame/login":
                return login(req);
            case "/brickgame/step":
            case "/brickgame/fill":
            case "/game/callbackadvtime":
                return ok();
            case "/brickgame/userdata":
            case "/brickgame/game_task":
            case "/brickgame/getday_task_red":
            case "/brickgame/redget":
                String openId = state.getString("openid");
                if (openId == null || !openId.equals(req.getString("openid"))) {
                    return fail("未登录");
                }
                if (path.endsWith("userdata")) {
                    return data().clone().fluentPut("status", 1);
                }
                if (path.endsWith("game_task")) {
                    return gameTask(req);
                }
                return path.endsWith("redget") ? withdraw(req) : claim(req.getString("type"));
            default:
                return null;
        }
    }

    private JSONObject activation() {
        if (state.getBooleanValue("refuse_activation")) {
            return fail("激活失败");
        }
        String token = UUID.randomUUID().toString();
        state.put("token", token);
        return ok().fluentPut("user_id", state.getString("user_id")).fluentPut("token", token)
                .fluentPut("login_type", state.getString("login_type")).fluentPut("config", state.getJSONObject("config"));
    }

    private JSONObject login(JSONObject req) {
        String token = state.getString("token");
        if (token == null || !token.equals(req.getString("token"))
                || !state.getString("user_id").equals(req.getString("user_id"))) {
            return fail("token无效");
        }
        String code = req.getString("code");
        boolean hasCode = code != null && !code.isEmpty();
        String openId;
        if ("1".equals(req.getString("login_type"))) {
            if (!hasCode) {
                return fail("微信授权失败");
            }
            openId = "wx_" + code;
        } else {
            openId = "u_" + req.getString("user_id");
        }
        // A WeChat code, in either login type, binds the user to WeChat.
        if (hasCode) {
            user().put("login_type", "1");
        }
        state.put("openid", openId);
        return ok().fluentPut("openid", openId).fluentPut("first_channelid", state.getString("first_channelid"))
                .fluentPut("red_arch", user().getIntValue("red_arch")).fluentPut("walletCount", user().getDoubleValue("walletCount"));
    }

    /** Each log entry counts in user_data's TYPEevent counter; a click also counts in the type's config slot. */
    private void countLog(JSONArray log) {
        if (log == null) {
            return;
        }
        for (int i = 0; i < log.size(); i++) {
            JSONObject e = log.getJSONObject(i);
            String type = e.getString("type");
            String event = e.getString("event");
            add(user(), type + event, 1);
            if ("onAdClicked".equals(event)) {
                JSONArray slots = data().getJSONArray("config");
                for (int j = 0; j < slots.size(); j++) {
                    if (slots.getJSONObject(j).getString("adv_type").equals(type)) {
                        add(slots.getJSONObject(j), "click_count", 1);
                    }
                }
            }
        }
    }

    private JSONObject gameTask(JSONObject req) {
        double ecpm;
        try {
            ecpm = Double.parseDouble(req.getString("ECPM"));
        } catch (Exception e) {
            ecpm = 0;
        }
        int coupons = 0;
        if (ecpm > 0) {
            coupons = (int) Math.max(1, Math.round(ecpm / 10));
            add(user(), "red_arch", coupons);
            add(user(), "day_red_arch", coupons);
            add(user(), "day_user_catv_count", 1);
            JSONObject task = data().getJSONObject("day_task_data");
            task.put("watch_video_already", Math.min(task.getIntValue("watch_video_already") + 1,
                    task.getIntValue("watch_video_total")));
            if ("9".equals(req.getString("type"))) { // a paid daily-lottery draw uses up one draw
                JSONObject draws = data().getJSONObject("choujiang_cishu");
                draws.put("cishu", Math.max(0, draws.getIntValue("cishu") - 1));
            }
        }
        double wallet = user().getDoubleValue("walletCount");
        return ok().fluentPut("msg", coupons > 0 ? "奖励已发放" : "无奖励").fluentPut("redarch", coupons)
                .fluentPut("walletCount", wallet).fluentPut("allwalletCount", wallet)
                .fluentPut("cash_coupon", coupons).fluentPut("cash_coupon_all", user().getIntValue("red_arch"));
    }

    private JSONObject claim(String type) {
        JSONObject task = data().getJSONObject("day_task_data");
        int coupons = state.getJSONObject("task_red").getIntValue(type);
        if ("1".equals(type) && user().getIntValue("saving_pot") > 0 && data().getIntValue("day_pot") == 0) {
            coupons = user().getIntValue("saving_pot");
            user().put("saving_pot", 0);
            data().put("day_pot", 1);
        } else if ("2".equals(type) && task.getBooleanValue("day_login")) {
            task.put("day_login", false);
        } else if ("3".equals(type) && task.getBooleanValue("draw_watch_video")
                && task.getIntValue("watch_video_already") >= task.getIntValue("watch_video_total")) {
            task.put("draw_watch_video", false);
        } else if ("4".equals(type) && task.getBooleanValue("draw_playgame_customspass")
                && task.getIntValue("playgame_customspass_already") >= task.getIntValue("playgame_customspass_total")) {
            task.put("draw_playgame_customspass", false);
        } else {
            return fail("不可领取");
        }
        add(user(), "red_arch", coupons);
        return ok().fluentPut("redarch", coupons);
    }

    private JSONObject withdraw(JSONObject req) {
        String type = req.getString("type");
        String id = req.getString("dangwei");
        double amount;
        String remark;
        if ("1".equals(type)) {
            JSONObject tier = byId(data().getJSONArray("dw_data"), id);
            if (tier == null) {
                return fail("档位不存在");
            }
            if (user().getIntValue("red_arch") < tier.getIntValue("red_arch")) {
                return fail("红包券不足");
            }
            add(user(), "red_arch", -tier.getIntValue("red_arch"));
            amount = tier.getDoubleValue("amount");
            remark = "红包券提现";
        } else if ("2".equals(type)) {
            JSONObject record = byId(data().getJSONArray("day_get_amount"), id);
            if (record == null || !"100%".equals(record.getString("bili"))) {
                return fail("进度未满");
            }
            data().getJSONArray("day_get_amount").remove(record);
            amount = record.getDoubleValue("amount");
            remark = "每日现金提现";
        } else if ("3".equals(type)) {
            amount = user().getDoubleValue("can_cash_out_total");
            if (amount <= 0) {
                return fail("没有可提现的邀请收益");
            }
            user().put("can_cash_out_total", "0.00");
            user().put("already_cash_out_total", money(user().getDoubleValue("already_cash_out_total") + amount));
            remark = "邀请收益提现";
        } else if ("5".equals(type)) {
            amount = req.getDoubleValue("dangwei");
            double wallet = user().getDoubleValue("walletCount");
            if (amount < user().getIntValue("minimumWithdrawSum")) {
                return fail("最低提现" + user().getIntValue("minimumWithdrawSum") + "元");
            }
            if (amount > wallet) {
                return fail("余额不足");
            }
            user().put("walletCount", wallet - amount);
            remark = "钱包提现";
        } else {
            return fail("不支持的提现类型");
        }
        JSONObject item = new JSONObject();
        item.put("remark", remark);
        item.put("addtime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        item.put("amount", money(amount));
        data().getJSONArray("withdraw_list").add(0, item);
        return ok().fluentPut("msg", "提现成功");
    }

    private JSONObject data() {
        return state.getJSONObject("userdata");
    }

    private JSONObject user() {
        return data().getJSONObject("user_data");
    }

    private static JSONObject byId(JSONArray list, String id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getJSONObject(i).getString("id").equals(id)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private static void add(JSONObject o, String key, int n) {
        if (o.containsKey(key)) {
            o.put(key, o.getIntValue(key) + n);
        }
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static JSONObject ok() {
        return fail(null).fluentPut("status", 1);
    }

    private static JSONObject fail(String msg) {
        return new JSONObject().fluentPut("status", 0).fluentPut("msg", msg);
    }
}
