/*
 * Plays the app's server for tests. Each API path in call is answered from the seed JSON and from
 * users, orders, sub-orders, trades and coupons that live only in this object. Because call is
 * synchronized and runs sweep first, unpaid orders close and paid ones move into and out of
 * service only when a request arrives. The Alipay order string and the Qiniu upload token are
 * signed with plain SHA-256 digests rather than those services' keyed signatures. The WeChat
 * notice is taken without checking a signature.
 */
package stubs.server;

import com.google.gson.Gson;
import com.umeng.message.PushAgent;

import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static stubs.server.Server.BASE;

/**
 * The app's API paths (after api_v1/), answered from the seed (stubs/seed.json) and the state the
 * calls make. Answers use the envelope {status "1"/"0", msg, data} with every scalar a string; money
 * is kept in cents.
 */
@SuppressWarnings("unchecked")
final class Api {
    private static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"),
            DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd"), NO = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final String[] TITLES = {"", "待付款", "待服务", "待评价", "已完成", "已取消", "已退款", "已关闭", "服务中"};
    private static final String WEEK = "一二三四五六日", LOGIN = "登录已失效，请重新登录", APPID = "wx5a1c0b0e7f3d2a11",
            MCH = "1482735901", PAY_KEY = "b7c1e0a4d9f25c3e8a6b1d0f4e2c9a7b";
    private static final int PAY_MINUTES = 15, FIRST_HOUR = 10, LAST_HOUR = 20;

    private final Map<String, Object> seed;
    private final List<Map<String, Object>> cities, studios, crafts, goods, items, votes, packages, reviews;
    private final Map<String, Object[]> options = new HashMap<>(); // pl_id -> {item, option, tab}
    private final SecureRandom rnd = new SecureRandom();

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String[]> tokens = new HashMap<>(), codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Sub> subs = new ArrayList<>();
    private final Map<String, Trade> trades = new LinkedHashMap<>();
    private final Set<String> uploadTokens = new HashSet<>();
    private final List<Map<String, Object>> outbox = new ArrayList<>(), suggestions = new ArrayList<>(), applications = new ArrayList<>();
    private int seq = 1000;

    private static final class User {
        String phone, vid, nickname, sex = "1", photo, ppwd = "", device = "";
        long cash, gift, spent;
        final Map<String, Integer> favs = new LinkedHashMap<>();
        final Set<String> voted = new HashSet<>();
        final List<Coupon> coupons = new ArrayList<>();
        final List<Map<String, Object>> messages = new ArrayList<>(), recharges = new ArrayList<>(),
                withdrawals = new ArrayList<>(), files = new ArrayList<>(), invoices = new ArrayList<>();
    }

    private static final class Coupon {
        String uc;
        Map<String, Object> template;
        LocalDate end;
        Order usedBy;
    }

    private static final class Line {
        Map<String, Object> item, opt;
        String tab;
        long price;
    }

    private static final class Order {
        int id, status = 1, minutes;
        String number, channel = "";
        User user;
        Map<String, Object> studio, stylist, goods;
        LocalDateTime appoint, created, paidAt, cancelAt;
        List<Line> lines;
        long total, couponPrice, payable, fromCash, fromGift, external, refunded;
        Coupon coupon;
        boolean invoiced;
        String remarks = "";
        Map<String, Object> review;
    }

    private static final class Sub {
        int id;
        String number;
        Order order;
        long payable, fromCash, fromGift, external;
        boolean paid;
        LocalDateTime created, paidAt;
    }

    private static final class Trade {
        String no, prepay, channel;
        User user;
        Order order;
        Sub sub;
        long amount, give;
        boolean paid;
        LocalDateTime paidAt;
    }

    Api() {
        try (Reader r = new InputStreamReader(Api.class.getResourceAsStream("/stubs/seed.json"), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(r, Map.class);
        } catch (Exception e) {
            throw new IllegalStateException("stubs/seed.json", e);
        }
        cities = maps(seed.get("cities"));
        studios = maps(seed.get("studios"));
        crafts = maps(seed.get("craftsmen"));
        goods = maps(seed.get("goods"));
        items = maps(seed.get("items"));
        votes = maps(seed.get("votes"));
        packages = maps(seed.get("packages"));
        reviews = maps(seed.get("reviews"));
        for (Map<String, Object> it : items) {
            for (Map<String, Object> o : maps(it.get("options"))) options.put(str(o, "pl_id"), new Object[]{it, o, ""});
            for (Map<String, Object> tab : maps(it.get("tabs")))
                for (Map<String, Object> o : maps(tab.get("result"))) options.put(str(o, "pl_id"), new Object[]{it, o, str(tab, "name")});
        }
    }

    synchronized Object call(String path, Map<String, String> p) {
        sweep();
        User u = user(p);
        switch (path) {
            case "Index/locations": return locations(u, p);
            case "Public/index": return ok(seed.get("home"));
            case "Public/ads": return ok(seed.get("ads"));
            case "Index/item": return ok(((Map<?, ?>) seed.get("menus")).get(type(p)));
            case "Index/adept": return ok(((Map<?, ?>) seed.get("adepts")).get(type(p)));
            case "Index/getCoupon": return getCoupon(u, p);
            case "Oauth/api_get_sms": return sms(p);
            case "Oauth/login": return ok(map("message", "请输入图形验证码", "images", BASE + "/img/captcha-" + Server.enc(param(p, "uuid")) + "_120x40.png", "status", "1"));
            case "Oauth/login_with_vrcode": return login(p);
            case "Oauth/set_ppwd": return setPayPassword(u, p);
            case "Oauth/check_ppwd": return u == null ? act(false, LOGIN) : act(!u.ppwd.isEmpty(), u.ppwd.isEmpty() ? "尚未设置支付密码" : "已设置支付密码");
            case "Vip/user_info": return u == null ? fail(LOGIN, map()) : ok(info(u));
            case "Vip/modify_all": case "Vip/modify_head": case "Vip/modify_name": case "Vip/modify_sex": return modify(u, p);
            case "Public/getToken": return qiniuToken();
            case "Goods/lists": return goodsList(u, p);
            case "Goods/detail": return goodsDetail(u, p);
            case "Craftsman/lists108": return manList(u, p);
            case "Craftsman/detail": return manDetail(u, p);
            case "Craftsman/history_works": return works(p);
            case "Craftsman/evaluate": case "Studio/evaluate": return evaluations(p);
            case "Studio/studio_list108": return studioList(u, p);
            case "Studio/detail": return studioDetail(u, p);
            case "Studio/get_craftsman": return studioCraftsmen(p);
            case "Studio/doVote": case "Vip/doVote": return doVote(u, p);
            case "Public/collect": return collect(u, p);
            case "Vip/get_collect": return collections(u, p);
            case "Bespeak/product": return bespeakProduct(p);
            case "Bespeak/craftsman": return bespeakCraftsman(p);
            case "Bespeak/studio108": return bespeakStudio(p);
            case "Bespeak/recommendBarber": return recommendBarber(p);
            case "Bespeak/recommendStudio": return recommendStudio(p);
            case "Bespeak/substitute": return substitute(p);
            case "Bespeak/calendar_android": return calendar(p);
            case "Bespeak/serverount": return quote(u, p);
            case "Bespeak/getOption": return option(p);
            case "Bespeak/vote": return ok(confirmVote(u));
            case "Bespeak/submitOrder": return submitOrder(u, p);
            case "Bespeak/new_coupon_able_list": return ableCoupons(u, p);
            case "Order/get_my_order": return myOrders(u, p);
            case "Order/get_one_order": return oneOrder(u, p, o -> ok(order(o, true)));
            case "Order/cancel_order": return oneOrder(u, p, this::cancel);
            case "Order/update_time": return oneOrder(u, p, o -> updateTime(o, p));
            case "Order/again": return oneOrder(u, p, o -> again(o, p));
            case "Order/see_evaluate": return oneOrder(u, p, this::seeEvaluate);
            case "Order/evaluate": return oneOrder(u, p, this::toEvaluate);
            case "Order/submit_evaluate": return oneOrder(u, p, o -> submitEvaluate(o, p));
            case "Order/refund_log": return oneOrder(u, p, this::refundLog);
            case "Order/here_to": return hereTo(p);
            case "Order/balance_pay": return balancePay(u, p, null);
            case "SubOrder/extra_page": return oneOrder(u, p, this::extraPage);
            case "SubOrder/sub_order": return oneOrder(u, p, o -> subOrder(o, p));
            case "SubOrder/balance_pay": return balancePay(u, p, sub(u, param(p, "sub_order_id")));
            case "Public/getRechargeOrder": return prepay(u, p, "ali");
            case "Public/unifiedorder": return prepay(u, p, "wx");
            case "Public/check_pay": return checkPay(u, p);
            case "Vip/get_user_money": return u == null ? fail(LOGIN, map("hd", List.of())) : ok(money(u));
            case "Vip/recharge_log106": return u == null ? fail(LOGIN, List.of()) : ok(reversed(u.recharges));
            case "Vip/consume_log": return u == null ? fail(LOGIN, List.of()) : ok(history(u, false));
            case "Vip/refund_log": return u == null ? fail(LOGIN, List.of()) : ok(history(u, true));
            case "Vip/out_of_money_submit": return withdraw(u, p);
            case "Vip/out_of_money_history": return u == null ? fail(LOGIN, List.of()) : ok(reversed(u.withdrawals));
            case "Vip/check_invoice": return u == null ? fail(LOGIN, map("type", List.of())) : ok(invoiceInfo(u));
            case "Vip/no_invoice_order": return u == null ? fail(LOGIN, List.of()) : ok(uninvoiced(u).stream().map(this::invoiceOrder).collect(Collectors.toList()));
            case "Vip/save_invoice": return saveInvoice(u, p);
            case "Vip/get_invoice_list": return u == null ? fail(LOGIN, List.of()) : ok(reversed(u.invoices));
            case "Vip/get_one_invoice": return oneInvoice(u, p);
            case "Vip/get_message": return messages(u, p);
            case "Vip/get_coupon": return u == null ? fail(LOGIN, List.of()) : ok(coupons(u, "3".equals(param(p, "type"))));
            case "Vip/get_my_file": return u == null ? fail(LOGIN, map("list", List.of())) : ok(map("welcome", "亲爱的" + u.nickname + "，这是您的专属发型档案", "photo", u.photo, "list", reversed(u.files)));
            case "Vip/vote": return ok(votes.stream().filter(x -> "suggest".equals(str(x, "kind"))).map(this::voteJson).collect(Collectors.toList()));
            case "Vip/sub_suggest": return suggest(u, p);
            case "Vip/get_job_list": return ok(maps(seed.get("jobs")).stream().filter(j -> str(j, "type").equals(param(p, "type", "1"))).collect(Collectors.toList()));
            case "Vip/join_job": return joinJob(u, p);
            case "Public/aboutus": return ok(map("title", "关于我们", "url", BASE + "/h5/about", "share", map("name", "独角兽美业", "bewrite", "预约发型师、美甲师、化妆师", "url", BASE + "/h5/about", "image", BASE + "/img/logo_200x200.png")));
            case "Public/callback_ads_share": return act(true, "分享成功");
            default: return fail("接口不存在", map());
        }
    }

    // ---------------------------------------------------------------- home, location, account

    private Object locations(User u, Map<String, String> p) {
        String uuid = param(p, "uuid").isEmpty() ? UUID.randomUUID().toString() : param(p, "uuid");
        List<Map<String, Object>> open = filter(cities, c -> "1".equals(str(c, "open")));
        Map<String, Object> here = open.get(0);
        double lat = toDouble(param(p, "lat")), lng = toDouble(param(p, "lng"));
        if (lat != 0 || lng != 0)
            here = open.stream().min(Comparator.comparingDouble(c -> metres(lat, lng, toDouble(str(c, "lat")), toDouble(str(c, "lng"))))).get();
        return ok(map("uuid", uuid, "callcenter", str(seed, "callcenter"), "location", city(here), "default_city", city(open.get(0)),
                "list", open.stream().map(this::city).collect(Collectors.toList()),
                "plan", filter(cities, c -> !"1".equals(str(c, "open"))).stream().map(this::city).collect(Collectors.toList()),
                "version", seed.get("version"), "coupon", homeCoupon(u)));
    }

    /** The home tab's coupon picture (a coupon for everyone), until this user has taken it (Index/getCoupon). */
    private Map<String, Object> homeCoupon(User u) {
        Map<String, Object> t = find(maps(seed.get("coupons")), "new_user", "0");
        if (t == null || u != null && u.coupons.stream().anyMatch(c -> c.template == t)) return null;
        return map("coupon_id", str(t, "coupon_id"), "image", BASE + "/img/coupon-" + str(t, "coupon_id") + "_600x800.png", "click", "3", "url", "",
                "title", str(t, "title"), "width", "600", "height", "800");
    }

    private Map<String, Object> city(Map<String, Object> c) {
        return map("area_id", str(c, "area_id"), "area_name", str(c, "area_name"),
                "studio", String.valueOf(filter(studios, x -> str(x, "area_id").equals(str(c, "area_id")) && "1".equals(str(x, "status"))).size()));
    }

    private Object sms(Map<String, String> p) {
        String phone = param(p, "phone"), type = param(p, "type", "login");
        if (!phone.matches("1\\d{10}")) return fail("请输入正确的手机号码", map("message", "请输入正确的手机号码", "images", "", "status", "0"));
        if (!"login".equals(type) && !users.containsKey(phone)) return fail("该手机号尚未注册", map("message", "该手机号尚未注册", "images", "", "status", "0"));
        String code = String.format("%06d", rnd.nextInt(1000000));
        codes.put(phone + "|" + kind(type), new String[]{code, String.valueOf(System.currentTimeMillis())});
        lastCodes.put(phone, code);
        outbox.add(map("phone", phone, "type", type, "code", code, "text", "【独角兽美业】您的验证码是" + code + "，10分钟内有效，请勿泄露给他人。"));
        String msg = "验证码已发送至" + phone.substring(0, 3) + "****" + phone.substring(7);
        return ok(msg, map("message", msg, "images", "", "status", "1"));
    }

    synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    private static String kind(String type) {
        return "payment".equals(type) || "pay".equals(type) ? "pay" : type;
    }

    /** Takes the code sent to phone for this kind of use; a code works once and for 10 minutes. */
    private boolean useCode(String phone, String kind, String code) {
        String[] c = codes.get(phone + "|" + kind);
        if (c == null || code == null || !c[0].equals(code.trim())) return false;
        codes.remove(phone + "|" + kind);
        return System.currentTimeMillis() - Long.parseLong(c[1]) < 10 * 60_000;
    }

    private Object login(Map<String, String> p) {
        String phone = param(p, "phone");
        if (!phone.matches("1\\d{10}")) return fail("请输入正确的手机号码", map());
        if (!useCode(phone, "login", param(p, "vrcode"))) return fail("验证码错误或已过期", map());
        User u = users.get(phone);
        if (u == null) {
            u = new User();
            u.phone = phone;
            u.vid = String.valueOf(10001 + users.size());
            u.nickname = "独角兽" + phone.substring(7);
            u.photo = BASE + "/img/avatar-default_200x200.png";
            users.put(phone, u);
            for (Map<String, Object> t : maps(seed.get("coupons"))) if ("1".equals(str(t, "new_user"))) giveCoupon(u, t);
            message(u, "注册成功", "欢迎加入独角兽美业，新人优惠券已放入您的账户。");
        }
        if (!param(p, "device_tokens").isEmpty()) u.device = param(p, "device_tokens");
        String token = hex(16), secret = hex(16);
        tokens.put(token, new String[]{secret, phone});
        Map<String, Object> data = info(u);
        data.put("oauth_token", token);
        data.put("oauth_token_secret", secret);
        return ok("登录成功", data);
    }

    private User user(Map<String, String> p) {
        String[] t = tokens.get(param(p, "oauth_token"));
        return t != null && t[0].equals(param(p, "oauth_token_secret")) ? users.get(t[1]) : null;
    }

    private int level(User u) {
        long y = u.spent / 100;
        return y < 1000 ? 1 : y < 3000 ? 2 : y < 6000 ? 3 : y < 10000 ? 4 : 5;
    }

    private Map<String, Object> info(User u) {
        int lv = level(u);
        long[] next = {0, 1000, 3000, 6000, 10000};
        String levelInfo = lv == 5 ? "您已是最高等级会员" : "再消费" + money(next[lv] * 100 - u.spent) + "元升级为V" + (lv + 1);
        return map("v_id", u.vid, "nickname", u.nickname, "sex", u.sex, "level", String.valueOf(lv), "level_info", levelInfo,
                "integral", String.valueOf(u.spent / 100), "phone", u.phone, "photo", u.photo,
                "url", BASE + "/h5/my?v_id=" + u.vid, "cilck_title", "会员等级说明", "click_url", BASE + "/w3g/WebView/view?name=level");
    }

    private Object setPayPassword(User u, Map<String, String> p) {
        if (u == null) return act(false, LOGIN);
        if (!useCode(u.phone, "pay", param(p, "vrcode"))) return act(false, "验证码错误或已过期");
        if (param(p, "ppwd").isEmpty()) return act(false, "请输入支付密码");
        u.ppwd = param(p, "ppwd");
        return act(true, "支付密码设置成功");
    }

    private Object modify(User u, Map<String, String> p) {
        if (u == null) return act(false, LOGIN);
        String nick = param(p, "nickname"), sex = param(p, "sex"), photo = param(p, "photo");
        if (nick.length() > 16) return act(false, "昵称不能超过16个字");
        if (!sex.isEmpty() && !sex.equals("1") && !sex.equals("2")) return act(false, "性别有误");
        if (!photo.isEmpty() && !photo.startsWith("http")) return act(false, "头像地址有误");
        if (!nick.isEmpty()) u.nickname = nick;
        if (!sex.isEmpty()) u.sex = sex;
        if (!photo.isEmpty()) u.photo = photo;
        return act(true, "修改成功");
    }

    private Object qiniuToken() {
        String policy = "{\"scope\":\"unicorn-avatar\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        String encoded = Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        // A Qiniu upload token signs the encoded put policy with HMAC-SHA1 keyed by the secret
        // key, which gives 28 URL-safe Base64 characters. Here the middle part is a plain SHA-256
        // digest of the text HmacSHA1 followed by the policy, with no secret, cut to 27
        // characters. uploadTokenValid accepts such a token by finding it in uploadTokens and
        // reading its deadline, not by checking that part.
        String token = "unicornAK:" + Base64.getUrlEncoder().encodeToString(sha("HmacSHA1" + encoded)).substring(0, 27) + ":" + encoded;
        uploadTokens.add(token);
        return ok(map("domain", BASE + "/qiniu/", "uptoken", token));
    }

    synchronized boolean uploadTokenValid(String token) {
        if (token == null || !uploadTokens.contains(token)) return false;
        String policy = new String(Base64.getUrlDecoder().decode(token.split(":")[2]), StandardCharsets.UTF_8);
        return Long.parseLong(policy.replaceAll(".*\"deadline\":(\\d+).*", "$1")) > System.currentTimeMillis() / 1000;
    }

    private Object getCoupon(User u, Map<String, String> p) {
        if (u == null) return act(false, LOGIN);
        Map<String, Object> t = find(maps(seed.get("coupons")), "coupon_id", param(p, "coupon_id"));
        if (t == null) return act(false, "优惠券不存在");
        if (u.coupons.stream().anyMatch(c -> c.template == t)) return act(false, "您已领取过该优惠券");
        giveCoupon(u, t);
        return act(true, "领取成功，已放入您的账户");
    }

    private void giveCoupon(User u, Map<String, Object> t) {
        Coupon c = new Coupon();
        c.uc = String.valueOf(++seq);
        c.template = t;
        c.end = LocalDate.now().plusDays(toInt(str(t, "days")));
        u.coupons.add(c);
    }

    // ---------------------------------------------------------------- lists and details

    private Object goodsList(User u, Map<String, String> p) {
        String ot = param(p, "ot_id", "1"), oi = param(p, "oi_id", "0"), sex = param(p, "sex", "0"), hair = param(p, "hair", "0");
        List<?> range = (List<?>) ((Map<?, ?>) seed.get("price_ranges")).get(param(p, "price"));
        List<Map<String, Object>> list = filter(goods, g -> str(g, "ot_id").equals(ot) && any(oi, str(g, "oi_id")) && any(sex, str(g, "sex"))
                && any(hair, str(g, "hair")) && (range == null || minPrice(g) >= toInt((String) range.get(0)) * 100L && minPrice(g) < toInt((String) range.get(1)) * 100L));
        switch (param(p, "orderby")) {
            case "sales": list.sort(Comparator.comparingInt(g -> -sold(g))); break;
            case "price": list.sort(Comparator.comparingLong(this::minPrice)); break;
            case "price_desc": list.sort(Comparator.comparingLong(g -> -minPrice(g))); break;
            default:
        }
        return ok(page(list.stream().map(g -> goodsCard(g, u)).collect(Collectors.toList()), p, 10));
    }

    private static boolean any(String want, String have) {
        return want.isEmpty() || "0".equals(want) || "0".equals(have) || want.equals(have);
    }

    private long minPrice(Map<String, Object> g) {
        return price((Map<String, Object>) options.get(str(g, "pl_id"))[1], 1);
    }

    private int sold(Map<String, Object> g) {
        return toInt(str(g, "sold")) + (int) orders.stream().filter(o -> o.goods == g && o.paidAt != null).count();
    }

    private Map<String, Object> goodsCard(Map<String, Object> g, User u) {
        return map("g_id", str(g, "g_id"), "name", str(g, "name"), "label", str(g, "label"), "image", str(g, "image"), "sold", String.valueOf(sold(g)),
                "min_price", money(minPrice(g)), "is_collection", fav(u, "2", str(g, "g_id")), "ot_id", str(g, "ot_id"));
    }

    private Object goodsDetail(User u, Map<String, String> p) {
        Map<String, Object> g = find(goods, "g_id", param(p, "g_id"));
        if (g == null) return fail("该项目不存在", map());
        Map<String, Object> it = (Map<String, Object>) options.get(str(g, "pl_id"))[0];
        List<Long> prices = itemOptions(it).stream().map(o -> price(o, 1)).sorted().collect(Collectors.toList());
        Map<String, Object> s = nearestStudio(str(g, "ot_id"), p), c = s == null ? null : best(s, str(g, "ot_id"));
        return ok(map("name", str(g, "name"), "g_id", str(g, "g_id"), "min_price", money(prices.get(0)), "max_price", money(prices.get(prices.size() - 1)),
                "price", money(minPrice(g)), "hours", String.valueOf(toInt(str(it, "minutes")) / 60.0), "between", money(prices.get(0)) + "-" + money(prices.get(prices.size() - 1)),
                "is_collection", fav(u, "2", str(g, "g_id")), "bewrite", str(g, "bewrite"), "share", share(str(g, "name"), str(g, "bewrite"), str(g, "image"), "goods-" + str(g, "g_id")),
                "images", List.of(str(g, "image")), "bigImages", List.of(str(g, "image")), "server_band", List.of(map("icon", BASE + "/img/icon-safe_40x40.png", "content", "不满意免费重做")),
                "effect", List.of(str(g, "image")), "barber", c == null ? null : with(barber(c), "total", String.valueOf(toInt(str(c, "praise")))),
                "studio", s == null ? null : with(studioBrief(s, p), "total", str(s, "sold")),
                "introduce", List.of(map("title", "项目介绍", "content", str(g, "bewrite"))), "service_guarantee", List.of(map("content", "正品保障", "icon", BASE + "/img/icon-safe_40x40.png")),
                "flowsheet", List.of(map("step", "沟通设计", "time", "10分钟"), map("step", str(it, "item"), "time", str(it, "minutes") + "分钟"))));
    }

    private Object manList(User u, Map<String, String> p) {
        String city = cityId(p), ot = param(p, "type", "1"), adept = param(p, "adept", "0");
        int free = toInt(param(p, "free_time"));
        List<Map<String, Object>> list = filter(crafts, c -> str(c, "ot_id").equals(ot) && str(studio(c), "area_id").equals(city)
                && ("0".equals(adept) || adept.isEmpty() || ((List<?>) c.get("adept")).contains(adept))
                && (free == 0 || freeSlots(c, LocalDate.now().plusDays(free - 1)) > 0));
        if ("praise".equals(param(p, "orderby"))) list.sort(Comparator.comparingInt(c -> -praise(c)));
        return ok(page(list.stream().map(c -> manCard(c, u)).collect(Collectors.toList()), p, 10));
    }

    private int praise(Map<String, Object> c) {
        return toInt(str(c, "praise")) + (int) reviews.stream().filter(r -> r.get("order") != null && str(r, "c_id").equals(str(c, "c_id")) && "1".equals(str(r, "good"))).count();
    }

    private Map<String, Object> manCard(Map<String, Object> c, User u) {
        return map("type", "1", "ot_id", str(c, "ot_id"), "c_id", str(c, "c_id"), "name", str(studio(c), "name"), "id", str(c, "c_id"), "good", str(c, "good"),
                "good_info", str(c, "good_info"), "url", "", "image", str(c, "photo"), "level", str(c, "level"), "real_name", str(c, "real_name"), "photo", str(c, "photo"),
                "nickname", str(c, "nickname"), "tonsure_price", str(c, "tonsure_price"), "width", "200", "height", "200",
                "is_collection", fav(u, "3", str(c, "c_id")), "praise", String.valueOf(praise(c)), "title", str(c, "job_title"), "activity", map("at_id", "", "name", ""));
    }

    private Object manDetail(User u, Map<String, String> p) {
        Map<String, Object> c = find(crafts, "c_id", param(p, "c_id"));
        if (c == null) return fail("手艺人不存在", map());
        List<Map<String, Object>> mine = filter(reviews, r -> str(r, "c_id").equals(str(c, "c_id")));
        List<Map<String, Object>> starts = filter(items, it -> str(it, "ot_id").equals(str(c, "ot_id")));
        return ok(map("c_id", str(c, "c_id"), "nickname", str(c, "nickname"), "photo", str(c, "photo"), "bewrite", str(c, "nickname") + "，擅长" + adeptNames(c),
                "real_name", str(c, "real_name"), "job_title", str(c, "job_title"), "level", str(c, "level"), "start_price_count", String.valueOf(starts.size()),
                "tonsure_price", str(c, "tonsure_price"), "good", str(c, "good"), "good_info", str(c, "good_info"), "is_collection", fav(u, "3", str(c, "c_id")),
                "share", share(str(c, "nickname"), str(c, "job_title"), str(c, "photo"), "man-" + str(c, "c_id")), "total_evaluate", String.valueOf(mine.size()),
                "studio", studioBrief(studio(c), p), "images", List.of(str(c, "photo")),
                "filter", starts.stream().map(it -> map("name", str(it, "item"), "oi_id", str(it, "oi_id"))).collect(Collectors.toList()),
                "start_price", starts.stream().map(it -> map("name", str(it, "item"), "price", money(itemOptions(it).stream().mapToLong(o -> price(o, stylistLevel(c))).min().orElse(0)), "main", str(it, "oi_id").equals(str(starts.get(0), "oi_id")) ? "1" : "0")).collect(Collectors.toList()),
                "evaluate", mine.stream().limit(3).map(r -> map("e_id", str(r, "e_id"), "nickname", str(r, "nickname"), "evaluate", str(r, "evaluate"))).collect(Collectors.toList()),
                "history_works", maps(c.get("works")).stream().map(w -> map("w_id", str(w, "w_id"), "name", str(w, "name"), "cover", maps(w.get("images")).isEmpty() ? "" : String.valueOf(((List<?>) w.get("images")).get(0)))).collect(Collectors.toList()),
                "service_guarantee", List.of(map("title", "不满意重做", "content", "服务后7天内不满意可免费重做")),
                "introduce", List.of(map("title", "个人简介", "content", str(c, "job_title") + "，擅长" + adeptNames(c))),
                "star_explain", List.of(map("level", str(c, "level"), "content", "星级越高，技术越资深")), "tool", List.of()));
    }

    private String adeptNames(Map<String, Object> c) {
        List<Map<String, Object>> all = maps(((Map<?, ?>) seed.get("adepts")).get(str(c, "ot_id")));
        return all.stream().filter(a -> ((List<?>) c.get("adept")).contains(str(a, "adept_id"))).map(a -> str(a, "name")).collect(Collectors.joining("、"));
    }

    private Object works(Map<String, String> p) {
        Map<String, Object> c = find(crafts, "c_id", param(p, "c_id"));
        String oi = param(p, "oi_id", "0");
        List<Object> list = new ArrayList<>();
        if (c != null) for (Map<String, Object> w : maps(c.get("works")))
            if (any(oi, str(w, "oi_id"))) list.add(map("w_id", str(w, "w_id"), "name", str(w, "name"), "bewrite", str(w, "bewrite"), "images", w.get("images")));
        return ok(page(list, p, 10));
    }

    private Object evaluations(Map<String, String> p) {
        String cid = param(p, "c_id"), sid = param(p, "s_id");
        List<Map<String, Object>> all = filter(reviews, r -> cid.isEmpty() ? str(studio(find(crafts, "c_id", str(r, "c_id"))), "s_id").equals(sid) : str(r, "c_id").equals(cid));
        Predicate<Map<String, Object>> good = r -> "1".equals(str(r, "good")), pics = r -> !maps(r.get("image")).isEmpty();
        Predicate<Map<String, Object>> want = "2".equals(param(p, "status")) ? good.negate() : "3".equals(param(p, "status")) ? pics : "1".equals(param(p, "status")) ? good : r -> true;
        List<Object> list = all.stream().filter(want).sorted(Comparator.comparing((Map<String, Object> r) -> str(r, "created")).reversed())
                .map(r -> map("e_id", str(r, "e_id"), "evaluate", str(r, "evaluate"), "created", str(r, "created"), "nickname", str(r, "nickname"), "photo", str(r, "photo"), "image", r.get("image")))
                .collect(Collectors.toList());
        Map<String, Object> data = page(list, p, 10);
        data.put("goods", String.valueOf(all.stream().filter(good).count()));
        data.put("bad", String.valueOf(all.stream().filter(good.negate()).count()));
        data.put("image", String.valueOf(all.stream().filter(pics).count()));
        return ok(data);
    }

    private Object studioList(User u, Map<String, String> p) {
        String city = cityId(p);
        List<Map<String, Object>> list = filter(studios, s -> str(s, "area_id").equals(city));
        list.sort(Comparator.comparing((Map<String, Object> s) -> !"1".equals(str(s, "status"))).thenComparingLong(s -> juli(s, p)));
        List<Object> cards = list.stream().map(s -> studioCard(s, u, p)).collect(Collectors.toList());
        Map<String, Object> vote = votes.stream().filter(x -> "studio".equals(str(x, "kind"))).findFirst().orElse(null);
        if (vote != null && !cards.isEmpty() && (u == null || !u.voted.contains(str(vote, "vote_id")))) {
            Map<String, Object> card = voteJson(vote);
            card.putAll(map("type", "0", "status", "1", "s_id", "", "service", List.of(), "option", card.get("option")));
            cards.add(Math.min(1, cards.size()), card);
        }
        return ok(page(cards, p, 10));
    }

    private Map<String, Object> studioCard(Map<String, Object> s, User u, Map<String, String> p) {
        return map("s_id", str(s, "s_id"), "name", str(s, "name"), "type", "1", "status", str(s, "status"), "address", str(s, "address"), "id", str(s, "s_id"),
                "image", str(s, "cover"), "service", s.get("service"), "topic", "", "title", str(s, "name"), "url", "", "option", List.of(),
                "latitude", str(s, "lat"), "longitude", str(s, "lng"), "juli", String.valueOf(juli(s, p)), "district", str(s, "district"),
                "is_collection", fav(u, "1", str(s, "s_id")), "share", share(str(s, "name"), str(s, "address"), str(s, "cover"), "studio-" + str(s, "s_id")),
                "vote_id", "", "height", "400", "width", "750");
    }

    private Object studioDetail(User u, Map<String, String> p) {
        Map<String, Object> s = find(studios, "s_id", param(p, "s_id"));
        if (s == null) return fail("门店不存在", map());
        List<Map<String, Object>> men = filter(crafts, c -> str(c, "s_id").equals(str(s, "s_id")));
        List<Map<String, Object>> ev = filter(reviews, r -> men.stream().anyMatch(c -> str(c, "c_id").equals(str(r, "c_id"))));
        Map<String, Object> data = studioBrief(s, p);
        data.putAll(map("is_collection", fav(u, "1", str(s, "s_id")), "total_evaluate", String.valueOf(ev.size()), "latitude", str(s, "lat"), "longitude", str(s, "lng"),
                "total_craftsman", String.valueOf(men.size()), "images", List.of(str(s, "cover")), "bigImages", List.of(str(s, "cover")),
                "share", share(str(s, "name"), str(s, "address"), str(s, "cover"), "studio-" + str(s, "s_id")),
                "craftsman", men.stream().map(this::staff).collect(Collectors.toList()),
                "craftsman_type", List.of("1", "2", "3").stream().map(t -> map("type", t, "title", t.equals("1") ? "发型师" : t.equals("2") ? "美甲师" : "化妆师",
                        "counts", String.valueOf(men.stream().filter(c -> str(c, "ot_id").equals(t)).count()))).collect(Collectors.toList()),
                "evaluate", ev.stream().limit(3).map(r -> map("e_id", str(r, "e_id"), "nickname", str(r, "nickname"), "evaluate", str(r, "evaluate"))).collect(Collectors.toList()),
                "introduce", List.of(map("title", "门店介绍", "content", str(s, "name") + "，位于" + str(s, "district") + str(s, "address"))),
                "service_guarantee", List.of(map("title", "不满意重做", "content", "服务后7天内不满意可免费重做")),
                "studio_service", ((List<?>) s.get("service")).stream().map(i -> map("title", "门店服务", "icon", i)).collect(Collectors.toList()),
                "goods", List.of(map("title", "美发", "status", "1"), map("title", "美甲", "status", men.stream().anyMatch(c -> "2".equals(str(c, "ot_id"))) ? "1" : "0"),
                        map("title", "美妆", "status", men.stream().anyMatch(c -> "3".equals(str(c, "ot_id"))) ? "1" : "0"))));
        return ok(data);
    }

    private Map<String, Object> staff(Map<String, Object> c) {
        return map("nickname", str(c, "nickname"), "c_id", str(c, "c_id"), "photo", str(c, "photo"), "real_name", str(c, "real_name"),
                "praise", String.valueOf(praise(c)), "level", str(c, "level"), "good", str(c, "good"), "good_info", str(c, "good_info"));
    }

    private Object studioCraftsmen(Map<String, String> p) {
        List<Object> men = filter(crafts, c -> str(c, "s_id").equals(param(p, "s_id")) && (param(p, "type").isEmpty() || str(c, "ot_id").equals(param(p, "type"))))
                .stream().map(this::staff).collect(Collectors.toList());
        return ok(map("total_craftsman", String.valueOf(men.size()), "craftsman", men));
    }

    private Map<String, Object> voteJson(Map<String, Object> x) {
        return map("vote_id", str(x, "vote_id"), "topic", str(x, "topic"), "option", maps(x.get("option")).stream()
                .map(o -> map("option_id", str(o, "option_id"), "answer", str(o, "answer"), "votes", str(o, "votes"))).collect(Collectors.toList()));
    }

    private Map<String, Object> confirmVote(User u) {
        return votes.stream().filter(x -> "confirm".equals(str(x, "kind")) && (u == null || !u.voted.contains(str(x, "vote_id"))))
                .findFirst().map(this::voteJson).orElse(map("vote_id", "", "topic", "", "option", List.of()));
    }

    private Object doVote(User u, Map<String, String> p) {
        Map<String, Object> x = find(votes, "vote_id", param(p, "vote_id"));
        if (x == null) return fail("投票不存在", List.of());
        List<Map<String, Object>> opts = maps(x.get("option"));
        Map<String, Object> o = find(opts, "option_id", param(p, "option_id"));
        String msg = u == null ? LOGIN : o == null ? "选项不存在" : u.voted.contains(str(x, "vote_id")) ? "您已经投过票了" : null;
        if (msg == null) {
            o.put("votes", String.valueOf(toInt(str(o, "votes")) + 1));
            u.voted.add(str(x, "vote_id"));
        }
        long total = Math.max(1, opts.stream().mapToLong(y -> toInt(str(y, "votes"))).sum());
        List<Object> ratios = opts.stream().map(y -> map("option_id", str(y, "option_id"), "answer", str(y, "answer"),
                "ratio", Math.round(toInt(str(y, "votes")) * 100.0 / total) + "%")).collect(Collectors.toList());
        return msg == null ? ok("投票成功", ratios) : fail(msg, ratios);
    }

    private Object collect(User u, Map<String, String> p) {
        String type = param(p, "type"), id = param(p, "obj_id");
        if (u == null) return fail(LOGIN, map("success", LOGIN, "collection_id", "0"));
        List<Map<String, Object>> in = "1".equals(type) ? studios : "2".equals(type) ? goods : "3".equals(type) ? crafts : List.of();
        if (find(in, "1".equals(type) ? "s_id" : "2".equals(type) ? "g_id" : "c_id", id) == null) return fail("收藏对象不存在", map("success", "收藏对象不存在", "collection_id", "0"));
        if (u.favs.remove(type + ":" + id) != null) return ok("取消收藏", map("success", "取消收藏", "collection_id", "0"));
        u.favs.put(type + ":" + id, ++seq);
        return ok("收藏成功", map("success", "收藏成功", "collection_id", String.valueOf(seq)));
    }

    private String fav(User u, String type, String id) {
        return u != null && u.favs.containsKey(type + ":" + id) ? "1" : "0";
    }

    private Object collections(User u, Map<String, String> p) {
        String type = param(p, "type", "1");
        if (u == null) return fail(LOGIN, map("nowPage", "1", "count", "0", "totalPage", "0", "result", List.of()));
        List<String> ids = new ArrayList<>();
        u.favs.keySet().forEach(k -> {
            if (k.startsWith(type + ":")) ids.add(0, k.substring(type.length() + 1));
        });
        List<Object> cards = new ArrayList<>();
        for (String id : ids) {
            if ("1".equals(type)) cards.add(studioCard(find(studios, "s_id", id), u, p));
            else if ("2".equals(type)) cards.add(goodsCard(find(goods, "g_id", id), u));
            else cards.add(manCard(find(crafts, "c_id", id), u));
        }
        return ok(page(cards, p, 20));
    }

    // ---------------------------------------------------------------- booking

    private Map<String, Object> studio(Map<String, Object> c) {
        return find(studios, "s_id", str(c, "s_id"));
    }

    private String cityId(Map<String, String> p) {
        String city = param(p, "city");
        return find(cities, "area_id", city) != null ? city : str(cities.get(0), "area_id");
    }

    private long juli(Map<String, Object> s, Map<String, String> p) {
        double lat = toDouble(param(p, "lat")), lng = toDouble(param(p, "lng"));
        if (lat == 0 && lng == 0) {
            Map<String, Object> c = find(cities, "area_id", str(s, "area_id"));
            lat = toDouble(str(c, "lat"));
            lng = toDouble(str(c, "lng"));
        }
        return Math.round(metres(lat, lng, toDouble(str(s, "lat")), toDouble(str(s, "lng"))));
    }

    private Map<String, Object> studioBrief(Map<String, Object> s, Map<String, String> p) {
        return map("s_id", str(s, "s_id"), "name", str(s, "name"), "cover", str(s, "cover"), "juli", String.valueOf(juli(s, p)), "address", str(s, "address"),
                "district", str(s, "district"), "service", s.get("service"), "sold", str(s, "sold"), "visit", str(s, "visit"), "forgery", str(s, "forgery"));
    }

    private Map<String, Object> barber(Map<String, Object> c) {
        return map("level", str(c, "level"), "nickname", str(c, "nickname"), "c_id", str(c, "c_id"), "photo", str(c, "photo"),
                "praise", String.valueOf(praise(c)), "tonsure_price", str(c, "tonsure_price"), "real_name", str(c, "real_name"));
    }

    /** The bookable stylist of this kind in the studio with the highest level (null if none). */
    private Map<String, Object> best(Map<String, Object> s, String ot) {
        return crafts.stream().filter(c -> str(c, "s_id").equals(str(s, "s_id")) && str(c, "ot_id").equals(ot) && "1".equals(str(c, "good")))
                .max(Comparator.comparingInt(c -> stylistLevel(c))).orElse(null);
    }

    private Map<String, Object> nearestStudio(String ot, Map<String, String> p) {
        String city = cityId(p);
        return studios.stream().filter(s -> str(s, "area_id").equals(city) && "1".equals(str(s, "status")) && best(s, ot) != null)
                .min(Comparator.comparingLong(s -> juli(s, p))).orElse(null);
    }

    private Object bespeakProduct(Map<String, String> p) {
        Map<String, Object> g = find(goods, "g_id", param(p, "g_id"));
        if (g == null) return fail("该项目不存在", map());
        Map<String, Object> s = nearestStudio(str(g, "ot_id"), p);
        if (s == null) return fail("当前城市暂无可预约的门店", map());
        return ok(product(g, s, best(s, str(g, "ot_id")), p));
    }

    private Map<String, Object> product(Map<String, Object> g, Map<String, Object> s, Map<String, Object> c, Map<String, String> p) {
        return map("g_id", str(g, "g_id"), "label", str(g, "label"), "name", str(g, "name"), "cover", str(g, "image"), "item_id", str(g, "oi_id"),
                "studio", studioBrief(s, p), "barber", barber(c));
    }

    private Object bespeakCraftsman(Map<String, String> p) {
        Map<String, Object> c = find(crafts, "c_id", param(p, "c_id"));
        if (c == null) return fail("手艺人不存在", map());
        Map<String, Object> data = barber(c);
        data.put("free", String.valueOf(freeSlots(c, LocalDate.now()) > 0 ? 1 : 0));
        data.put("studio", studioBrief(studio(c), p));
        return "1".equals(str(c, "good")) ? ok(data) : fail(str(c, "good_info"), data);
    }

    private Object bespeakStudio(Map<String, String> p) {
        Map<String, Object> s = find(studios, "s_id", param(p, "s_id"));
        if (s == null) return fail("门店不存在", map());
        Map<String, Object> data = studioBrief(s, p), c = best(s, param(p, "type", "1"));
        data.put("barber", c == null ? null : barber(c));
        if (!"1".equals(str(s, "status"))) return fail("该门店即将开业，敬请期待", data);
        return c == null ? fail("该门店暂无此类手艺人", data) : ok(data);
    }

    private String otOf(Map<String, String> p) {
        Map<String, Object> g = find(goods, "g_id", param(p, "g_id")), it = find(items, "oi_id", param(p, "item_id"));
        return g != null ? str(g, "ot_id") : !param(p, "type").isEmpty() ? param(p, "type") : it != null ? str(it, "ot_id") : "1";
    }

    private Object recommendBarber(Map<String, String> p) {
        String ot = otOf(p), day = param(p, "day");
        LocalDate date = LocalDate.now().plusDays("tomorrow".equals(day) ? 1 : "other".equals(day) ? 2 : 0);
        List<Map<String, Object>> men = filter(crafts, c -> str(c, "s_id").equals(param(p, "s_id")) && str(c, "ot_id").equals(ot));
        List<Map<String, Object>> list = men.stream().map(c -> {
            Map<String, Object> r = barber(c);
            r.put("studio", str(studio(c), "name"));
            r.put("free", !"1".equals(str(c, "good")) ? "3" : freeSlots(c, date) > 0 ? "2" : "1");
            return r;
        }).sorted(Comparator.comparing((Map<String, Object> r) -> !"2".equals(r.get("free"))).thenComparing(r -> -toInt(str(r, "level")))).collect(Collectors.toList());
        return list.isEmpty() ? fail("该门店暂无可预约的手艺人", list) : ok(list);
    }

    private Object recommendStudio(Map<String, String> p) {
        String ot = otOf(p), city = cityId(p);
        List<Object> list = studios.stream().filter(s -> str(s, "area_id").equals(city) && "1".equals(str(s, "status")) && best(s, ot) != null)
                .sorted(Comparator.comparingLong(s -> juli(s, p))).map(s -> {
                    Map<String, Object> r = studioBrief(s, p);
                    r.put("barber", barber(best(s, ot)));
                    return r;
                }).collect(Collectors.toList());
        return ok(list);
    }

    private Object substitute(Map<String, String> p) {
        Map<String, Object> g = find(goods, "g_id", param(p, "g_id")), s = find(studios, "s_id", param(p, "s_id"));
        LocalDateTime at = time(param(p, "time"));
        if (g == null || s == null || at == null) return fail("预约信息有误", map());
        Map<String, Object> c = crafts.stream().filter(x -> str(x, "s_id").equals(str(s, "s_id")) && str(x, "ot_id").equals(str(g, "ot_id"))
                && "1".equals(str(x, "good")) && slot(x, at, null) == 0).max(Comparator.comparingInt(x -> stylistLevel(x))).orElse(null);
        return c == null ? fail("该时段暂无其他可预约的手艺人", map()) : ok("已为您更换手艺人", product(g, s, c, p));
    }

    /** 0 free, 2 past or not working, 3 booked (by an order other than except). */
    private int slot(Map<String, Object> c, LocalDateTime at, Order except) {
        if (!"1".equals(str(c, "good")) || at.getHour() < FIRST_HOUR || at.getHour() > LAST_HOUR || !at.isAfter(LocalDateTime.now())) return 2;
        for (Order o : orders)
            if (o != except && o.stylist == c && (o.status == 1 || o.status == 2 || o.status == 8)
                    && !at.isBefore(o.appoint) && at.isBefore(o.appoint.plusMinutes(Math.max(60, o.minutes)))) return 3;
        return 0;
    }

    private int freeSlots(Map<String, Object> c, LocalDate day) {
        int n = 0;
        for (int h = FIRST_HOUR; h <= LAST_HOUR; h++) if (slot(c, day.atTime(h, 0), null) == 0) n++;
        return n;
    }

    private Object calendar(Map<String, String> p) {
        Map<String, Object> c = find(crafts, "c_id", param(p, "c_id"));
        if (c == null) return fail("手艺人不存在", map("now", "0", "result", List.of()));
        List<Object> days = new ArrayList<>();
        for (int k = 0; k < 7; k++) {
            LocalDate day = LocalDate.now().plusDays(k);
            List<Object> hours = new ArrayList<>();
            for (int h = FIRST_HOUR; h <= LAST_HOUR; h++) {
                int st = slot(c, day.atTime(h, 0), null);
                hours.add(map("status", String.valueOf(st == 3 && !param(p, "g_id").isEmpty() ? 1 : st), "hour", String.format("%02d:00", h)));
            }
            days.add(map("k", day.format(DateTimeFormatter.ofPattern("MM-dd")) + " " + WEEK.charAt(day.getDayOfWeek().getValue() - 1), "v", hours));
        }
        return ok(map("now", "0", "result", days));
    }

    private List<Map<String, Object>> itemOptions(Map<String, Object> it) {
        List<Map<String, Object>> all = new ArrayList<>(maps(it.get("options")));
        for (Map<String, Object> tab : maps(it.get("tabs"))) all.addAll(maps(tab.get("result")));
        return all;
    }

    private static int stylistLevel(Map<String, Object> c) {
        return Math.max(1, toInt(str(c, "level")));
    }

    /** An option's price at a stylist's level: +10% a level above 1. */
    private static long price(Map<String, Object> opt, int level) {
        return Math.round(toInt(str(opt, "price")) * 100L * (9 + level) / 10.0 / 100) * 100;
    }

    private Object option(Map<String, String> p) {
        Map<String, Object> it = find(items, "oi_id", param(p, "oi_id"));
        if (it == null) return fail("服务项目不存在", map());
        int level = Math.max(1, toInt(param(p, "level")));
        Object list;
        if (it.get("tabs") != null) list = maps(it.get("tabs")).stream().map(t -> map("name", str(t, "name"), "result", maps(t.get("result")).stream()
                .map(o -> map("price", money(price(o, level)), "pl_id", str(o, "pl_id"), "name", str(o, "name"))).collect(Collectors.toList()))).collect(Collectors.toList());
        else list = maps(it.get("options")).stream().map(o -> map("price", money(price(o, level)), "pl_id", str(o, "pl_id"), "name", str(o, "name"))).collect(Collectors.toList());
        return ok(map("tpl", str(it, "tpl"), "title", "选择" + str(it, "item"), "item", list));
    }

    /** The chosen option of each service of the stylist's kind; a product's own service defaults to its option. */
    private List<Line> lines(Map<String, Object> c, Map<String, Object> g, String project) {
        Map<String, Line> chosen = new LinkedHashMap<>();
        List<String> pls = new ArrayList<>();
        if (g != null) pls.add(str(g, "pl_id"));
        Matcher m = Pattern.compile("\"pl_id\"\\s*:\\s*\"?(\\d+)").matcher(project == null ? "" : project);
        while (m.find()) pls.add(m.group(1));
        for (String pl : pls) {
            Object[] o = options.get(pl);
            if (o == null || !str((Map<String, Object>) o[0], "ot_id").equals(str(c, "ot_id"))) continue;
            Line line = new Line();
            line.item = (Map<String, Object>) o[0];
            line.opt = (Map<String, Object>) o[1];
            line.tab = (String) o[2];
            line.price = price(line.opt, stylistLevel(c));
            chosen.put(str(line.item, "oi_id"), line);
        }
        return new ArrayList<>(chosen.values());
    }

    private Coupon usable(User u, String uc, long all) {
        if (u == null) return null;
        return u.coupons.stream().filter(x -> x.usedBy == null && !x.end.isBefore(LocalDate.now()) && all >= toInt(str(x.template, "min")) * 100L && all > 0
                && (uc == null || x.uc.equals(uc))).max(Comparator.comparingInt(x -> toInt(str(x.template, "worth")))).orElse(null);
    }

    private Object quote(User u, Map<String, String> p) {
        Map<String, Object> c = find(crafts, "c_id", param(p, "c_id")), g = find(goods, "g_id", param(p, "g_id"));
        if (c == null) return fail("请选择手艺人", map());
        List<Line> lines = lines(c, g, param(p, "project"));
        long all = lines.stream().mapToLong(x -> x.price).sum();
        String uc = param(p, "uc_id"), msg = "";
        Coupon cp = usable(u, uc.isEmpty() ? null : uc, all);
        if (!uc.isEmpty() && cp == null) {
            msg = "该优惠券不满足使用条件";
            cp = usable(u, null, all);
        }
        long worth = cp == null ? 0 : Math.min(all, toInt(str(cp.template, "worth")) * 100L);
        List<Object> rows = new ArrayList<>(), need = new ArrayList<>();
        for (Map<String, Object> it : filter(items, x -> str(x, "ot_id").equals(str(c, "ot_id")))) {
            Line line = lines.stream().filter(x -> x.item == it).findFirst().orElse(null);
            Map<String, Object> row = map("tpl", str(it, "tpl"), "pl_id", line == null ? "" : str(line.opt, "pl_id"), "item", str(it, "item"),
                    "tabName", line == null ? "" : line.tab, "price", line == null ? "" : money(line.price),
                    "item_e", line == null ? "" : (line.tab.isEmpty() ? "" : line.tab + " ") + str(line.opt, "name"), "oi_id", str(it, "oi_id"));
            (g != null && str(g, "oi_id").equals(str(it, "oi_id")) ? need : rows).add(row);
        }
        return ok(msg.isEmpty() ? "成功" : msg, map("user", u == null ? map("sex", "", "nickname", "", "v_id", "") : map("sex", u.sex, "nickname", u.nickname, "v_id", u.vid),
                "level", str(c, "level"), "opt_item", lines.stream().map(x -> str(x.item, "oi_id")).collect(Collectors.joining(",")),
                "goods", map("name", g == null ? "" : str(g, "name")), "all_money", money(all), "pay_money", money(all - worth), "msg", msg,
                "nickname", str(c, "nickname"), "coupon", couponJson(cp, worth), "item", rows, "needitem", need));
    }

    private Map<String, Object> couponJson(Coupon cp, long worth) {
        return map("coupon", cp == null ? "" : str(cp.template, "title"), "type", "1", "uc_id", cp == null ? "" : cp.uc, "worth", money(worth),
                "worth_show", cp == null ? "" : "-¥" + money(worth), "worth_ture", money(worth));
    }

    private Object ableCoupons(User u, Map<String, String> p) {
        if (u == null) return fail(LOGIN, List.of());
        long all = cents(param(p, "money"));
        return ok(u.coupons.stream().filter(x -> x.usedBy == null && !x.end.isBefore(LocalDate.now()) && all >= toInt(str(x.template, "min")) * 100L)
                .map(x -> coupon(x)).collect(Collectors.toList()));
    }

    private Object submitOrder(User u, Map<String, String> p) {
        if (u == null) return fail(LOGIN, map());
        Map<String, Object> c = find(crafts, "c_id", param(p, "c_id")), s = find(studios, "s_id", param(p, "s_id")), g = find(goods, "g_id", param(p, "g_id"));
        if (c == null || s == null) return fail("请选择门店和手艺人", map());
        if (!str(c, "s_id").equals(str(s, "s_id"))) return fail("该手艺人不在所选门店", map());
        if (!"1".equals(str(c, "good"))) return fail(str(c, "good_info"), map());
        LocalDateTime at = time(param(p, "appoint_time"));
        if (at == null) return fail("请选择预约时间", map());
        int st = slot(c, at, null);
        if (st != 0) return fail(st == 3 ? "该时间已被预约，请重新选择" : "该时间不可预约，请重新选择", map());
        List<Line> lines = lines(c, g, param(p, "project"));
        if (lines.isEmpty()) return fail("请选择服务项目", map());
        long all = lines.stream().mapToLong(x -> x.price).sum();
        Coupon cp = param(p, "coupon_id").isEmpty() ? null : usable(u, param(p, "coupon_id"), all);
        if (!param(p, "coupon_id").isEmpty() && cp == null) return fail("优惠券不可用，请重新选择", map());
        long worth = cp == null ? 0 : Math.min(all, toInt(str(cp.template, "worth")) * 100L);
        if (cents(param(p, "payable")) != all - worth) return fail("订单金额已变化，请返回重新确认", map());
        Order o = new Order();
        o.id = ++seq;
        o.created = LocalDateTime.now();
        o.number = o.created.format(NO) + o.id;
        o.user = u;
        o.studio = s;
        o.stylist = c;
        o.goods = g;
        o.appoint = at;
        o.lines = lines;
        o.minutes = lines.stream().mapToInt(x -> toInt(str(x.item, "minutes"))).sum();
        o.total = all;
        o.coupon = cp;
        o.couponPrice = worth;
        o.payable = all - worth;
        o.remarks = param(p, "remarks");
        if (cp != null) cp.usedBy = o;
        orders.add(o);
        return ok("下单成功", map("order_number", o.number, "order_id", String.valueOf(o.id), "countdown", String.valueOf(countdown(o)),
                "account", money(u.cash + u.gift), "total_money", money(o.payable)));
    }

    // ---------------------------------------------------------------- orders

    private long countdown(Order o) {
        return o.status != 1 ? 0 : Math.max(0, Duration.between(LocalDateTime.now(), o.created.plusMinutes(PAY_MINUTES)).getSeconds());
    }

    /** Closes unpaid orders past their time (money back) and moves paid ones through service as time passes. */
    private void sweep() {
        LocalDateTime now = LocalDateTime.now();
        for (Order o : orders) {
            if (o.status == 1 && countdown(o) == 0) {
                o.status = 7;
                o.cancelAt = now;
                giveBack(o);
                message(o.user, "订单已关闭", "订单" + o.number + "超时未支付，已自动关闭。");
            } else if ((o.status == 2 || o.status == 8) && !now.isBefore(o.appoint)) {
                if (now.isBefore(o.appoint.plusMinutes(o.minutes))) o.status = 8;
                else finish(o);
            }
        }
        subs.stream().filter(x -> !x.paid && x.created.plusMinutes(PAY_MINUTES).isBefore(now) && x.fromCash + x.fromGift > 0).forEach(x -> {
            x.order.user.cash += x.fromCash;
            x.order.user.gift += x.fromGift;
            x.fromCash = x.fromGift = 0;
        });
    }

    /** Unpaid order closed: balance part back, coupon free again. */
    private void giveBack(Order o) {
        o.user.cash += o.fromCash + o.external;
        o.user.gift += o.fromGift;
        o.fromCash = o.fromGift = o.external = 0;
        if (o.coupon != null) o.coupon.usedBy = null;
    }

    synchronized void publishVersion(String codeAndMin) {
        String[] v = codeAndMin.split(",");
        Map<String, Object> version = (Map<String, Object>) seed.get("version");
        version.put("now", v[0] + ".0");
        version.put("code", v[0]);
        version.put("min_code", v[1]);
    }

    synchronized void finishService(String id) {
        Order o = orders.stream().filter(x -> String.valueOf(x.id).equals(id)).findFirst().orElse(null);
        if (o != null && (o.status == 2 || o.status == 8)) finish(o);
    }

    private void finish(Order o) {
        o.status = 3;
        List<?> works = maps(maps(o.stylist.get("works")).isEmpty() ? null : maps(o.stylist.get("works")).get(0).get("images"));
        o.user.files.add(map("file_id", String.valueOf(++seq), "suggest", str(o.stylist, "nickname") + "建议：" + o.lines.stream().map(x -> str(x.item, "item")).collect(Collectors.joining("、"))
                + "后注意护理，4-6周后再来修整。", "created", LocalDateTime.now().format(DT), "images", works.isEmpty() ? List.of(str(o.studio, "cover")) : works));
        message(o.user, "服务已完成", "您在" + str(o.studio, "name") + "的服务已完成，快去评价吧。");
    }

    private Object oneOrder(User u, Map<String, String> p, java.util.function.Function<Order, Object> then) {
        if (u == null) return act(false, LOGIN);
        Order o = orders.stream().filter(x -> x.user == u && String.valueOf(x.id).equals(param(p, "order_id"))).findFirst().orElse(null);
        return o == null ? act(false, "订单不存在") : then.apply(o);
    }

    private Object myOrders(User u, Map<String, String> p) {
        if (u == null) return fail(LOGIN, map("nowPage", "1", "count", "0", "totalPage", "0", "result", List.of()));
        String type = param(p, "type", "1");
        List<Object> list = new ArrayList<>();
        for (int k = orders.size() - 1; k >= 0; k--) {
            Order o = orders.get(k);
            if (o.user == u && ("1".equals(type) || "2".equals(type) && (o.status == 2 || o.status == 8) || "3".equals(type) && o.status == 3
                    || "4".equals(type) && o.status == 4)) list.add(order(o, false));
        }
        return ok(page(list, p, 20));
    }

    private boolean canCancel(Order o) {
        return o.status == 1 || o.status == 2 && LocalDateTime.now().plusHours(2).isBefore(o.appoint);
    }

    private String payText(Order o) {
        if (o.paidAt == null) return "应付";
        String ch = "wx".equals(o.channel) ? "微信支付" : "ali".equals(o.channel) ? "支付宝支付" : "";
        return o.fromCash + o.fromGift > 0 ? (ch.isEmpty() ? "余额支付" : "余额+" + ch) : ch;
    }

    private Map<String, Object> order(Order o, boolean detail) {
        String cover = o.goods != null ? str(o.goods, "image") : str(o.studio, "cover");
        String name = o.goods != null ? str(o.goods, "name") : o.lines.stream().map(x -> str(x.item, "item")).collect(Collectors.joining("+"));
        Map<String, Object> goods = map("label", o.goods == null ? "" : str(o.goods, "label"), "g_id", o.goods == null ? "" : str(o.goods, "g_id"), "name", name,
                "cover", cover, "is_collection", o.goods == null ? "0" : fav(o.user, "2", str(o.goods, "g_id")), "images", List.of(cover));
        Map<String, Object> man = map("photo", str(o.stylist, "photo"), "nickname", str(o.stylist, "nickname"), "real_name", str(o.stylist, "real_name"), "level", str(o.stylist, "level"),
                "info", str(o.stylist, "job_title"), "is_collection", fav(o.user, "3", str(o.stylist, "c_id")), "adept", detail ? List.of() : Arrays.asList(adeptNames(o.stylist).split("、")));
        Object opt;
        if (detail) {
            goods.put("bigImages", List.of(cover));
            opt = o.lines.stream().map(x -> map("item", str(x.item, "item"), "brand", (x.tab.isEmpty() ? "" : x.tab + " ") + str(x.opt, "name"), "price", money(x.price), "hair", "")).collect(Collectors.toList());
        } else {
            opt = o.lines.stream().map(x -> str(x.item, "item") + "：" + (x.tab.isEmpty() ? "" : x.tab + " ") + str(x.opt, "name")).collect(Collectors.toList());
        }
        Map<String, Object> r = map("order_id", String.valueOf(o.id), "order_number", o.number, "ot_id", str(o.stylist, "ot_id"), "total_price", money(o.total),
                "status_title", TITLES[o.status], "status", String.valueOf(o.status), "store", str(o.studio, "name"), "v_id", o.user.vid, "s_id", str(o.studio, "s_id"),
                "c_id", str(o.stylist, "c_id"), "user", o.user.nickname, "account", money(o.user.cash + o.user.gift), "phone", o.user.phone, "address", str(o.studio, "address"),
                "payable", money(o.payable), "pay_time", o.paidAt == null ? "" : o.paidAt.format(DT), "pay_type", payText(o),
                "child", money(subs.stream().filter(x -> x.order == o && x.paid).mapToLong(x -> x.payable).sum()), "is_can_cancel", canCancel(o) ? "1" : "0",
                "_pay_type", "wx".equals(o.channel) ? "1" : "ali".equals(o.channel) ? "2" : "0", "total_time", o.minutes + "分钟",
                "appoint_time", o.appoint.format(DT), "countdown", String.valueOf(countdown(o)), "coupon_price", money(o.couponPrice),
                "district", str(o.studio, "district"), "goods", goods, "man", man, "opt", opt);
        if (detail) r.put("remarks", o.remarks);
        return r;
    }

    private Object cancel(Order o) {
        if (o.status == 1) {
            o.status = 5;
            o.cancelAt = LocalDateTime.now();
            giveBack(o);
            return act(true, "订单已取消");
        }
        if (o.status != 2) return act(false, "该订单不能取消");
        if (!canCancel(o)) return act(false, "距预约时间不足2小时，不能取消订单");
        o.status = 6;
        o.cancelAt = LocalDateTime.now();
        o.refunded = o.fromCash + o.fromGift + o.external;
        o.user.cash += o.fromCash + o.external;
        o.user.gift += o.fromGift;
        for (Sub x : subs)
            if (x.order == o && x.paid) {
                o.refunded += x.fromCash + x.fromGift + x.external;
                o.user.cash += x.fromCash + x.external;
                o.user.gift += x.fromGift;
            }
        o.user.spent -= Math.min(o.user.spent, o.refunded);
        if (o.coupon != null && !o.coupon.end.isBefore(LocalDate.now())) o.coupon.usedBy = null;
        message(o.user, "退款成功", "订单" + o.number + "已取消，¥" + money(o.refunded) + "已退回您的账户余额。");
        return act(true, "订单已取消，¥" + money(o.refunded) + "已退回账户余额");
    }

    private Object updateTime(Order o, Map<String, String> p) {
        if (o.status != 1 && o.status != 2) return act(false, "该订单不能修改预约时间");
        LocalDateTime at = time(param(p, "appoint_time"));
        if (at == null) return act(false, "请选择预约时间");
        int st = slot(o.stylist, at, o);
        if (st != 0) return act(false, st == 3 ? "该时间已被预约，请重新选择" : "该时间不可预约，请重新选择");
        o.appoint = at;
        return act(true, "预约时间已修改为" + at.format(DT));
    }

    private Object again(Order o, Map<String, String> p) {
        Map<String, Object> data = map("studio", studioBrief(o.studio, p), "goods", o.goods == null
                        ? map("g_id", "", "cover", "", "name", "", "is_collection", "0", "item_id", "", "label", "", "images", List.of())
                        : map("g_id", str(o.goods, "g_id"), "cover", str(o.goods, "image"), "name", str(o.goods, "name"), "is_collection", fav(o.user, "2", str(o.goods, "g_id")),
                        "item_id", str(o.goods, "oi_id"), "label", str(o.goods, "label"), "images", List.of(str(o.goods, "image"))),
                "craftsman", barber(o.stylist));
        return "1".equals(str(o.stylist, "good")) ? ok(data) : fail(str(o.stylist, "good_info"), data);
    }

    private Object seeEvaluate(Order o) {
        Map<String, Object> r = o.review;
        Map<String, Object> data = map("e_id", str(r, "e_id"), "satisfaction", r == null ? "0" : str(r, "satisfaction"), "evaluate", str(r, "evaluate"),
                "created", str(r, "created"), "environment", r == null ? "0" : str(r, "environment"), "service", r == null ? "0" : str(r, "service"),
                "specialty", r == null ? "0" : str(r, "specialty"), "studio", map("s_id", str(o.studio, "s_id"), "name", str(o.studio, "name"), "cover", str(o.studio, "cover")),
                "craftsman", map("c_id", str(o.stylist, "c_id"), "photo", str(o.stylist, "photo"), "real_name", str(o.stylist, "real_name"), "nickname", str(o.stylist, "nickname")),
                "reply", map("e_id", "", "evaluate", "", "created", ""), "image", r == null ? List.of() : r.get("image"));
        return r == null ? fail("该订单尚未评价", data) : ok(data);
    }

    private Object toEvaluate(Order o) {
        Map<String, Object> data = map("s_id", str(o.studio, "s_id"), "g_id", o.goods == null ? "" : str(o.goods, "g_id"), "name", str(o.studio, "name"), "cover", str(o.studio, "cover"),
                "order_id", String.valueOf(o.id), "craftsman", map("c_id", str(o.stylist, "c_id"), "photo", str(o.stylist, "photo"), "real_name", str(o.stylist, "real_name"),
                        "nickname", str(o.stylist, "nickname"), "level", str(o.stylist, "level")));
        return o.status == 3 ? ok(data) : fail(o.status == 4 ? "该订单已评价" : "服务完成后才能评价", data);
    }

    /** Order/submit_evaluate: order_id, evaluate, satisfaction, environment, service, specialty (1-5), image (addresses, comma separated). */
    private Object submitEvaluate(Order o, Map<String, String> p) {
        if (o.status != 3) return act(false, o.status == 4 ? "该订单已评价" : "服务完成后才能评价");
        if (param(p, "evaluate").isEmpty()) return act(false, "请输入评价内容");
        String sat = score(param(p, "satisfaction"));
        o.review = map("e_id", String.valueOf(++seq), "c_id", str(o.stylist, "c_id"), "nickname", o.user.nickname, "photo", o.user.photo, "evaluate", param(p, "evaluate"),
                "created", LocalDateTime.now().format(DT), "good", toInt(sat) >= 3 ? "1" : "0", "satisfaction", sat, "environment", score(param(p, "environment")),
                "service", score(param(p, "service")), "specialty", score(param(p, "specialty")), "order", String.valueOf(o.id),
                "image", Arrays.stream(param(p, "image").split(",")).map(String::trim).filter(x -> !x.isEmpty()).collect(Collectors.toList()));
        reviews.add(o.review);
        o.status = 4;
        return act(true, "评价成功，感谢您的反馈");
    }

    private static String score(String s) {
        return String.valueOf(Math.max(1, Math.min(5, s.isEmpty() ? 5 : toInt(s))));
    }

    private Object refundLog(Order o) {
        Map<String, Object> data = map("payable", money(o.refunded), "cancel", o.status == 6 ? "3" : "1", "cancel_time", o.cancelAt == null ? "" : o.cancelAt.format(DT));
        return o.status == 6 ? ok(data) : fail("该订单没有退款记录", data);
    }

    private Object hereTo(Map<String, String> p) {
        Order o = orders.stream().filter(x -> String.valueOf(x.id).equals(param(p, "order_id"))).findFirst().orElse(null);
        Map<String, Object> s = o != null ? o.studio : find(studios, "s_id", param(p, "s_id"));
        if (s == null) return fail("门店不存在", map());
        return ok(map("traffic", "地铁站步行约5分钟", "name", str(s, "name"), "address", str(s, "address"), "city", str(find(cities, "area_id", str(s, "area_id")), "area_name"),
                "district", str(s, "district"), "latitude", str(s, "lat"), "longitude", str(s, "lng"), "s_id", str(s, "s_id"),
                "baidu", BASE + "/h5/map?s_id=" + str(s, "s_id")));
    }

    private Object extraPage(Order o) {
        return ok(map("order_id", String.valueOf(o.id), "order_number", o.number, "total_price", money(o.total), "coupon_price", money(o.couponPrice),
                "payable", money(o.payable), "status_title", TITLES[o.status],
                "opt", o.lines.stream().map(x -> map("item", str(x.item, "item"), "price", money(x.price), "brand", (x.tab.isEmpty() ? "" : x.tab + " ") + str(x.opt, "name"), "hair", "")).collect(Collectors.toList())));
    }

    private Sub sub(User u, String id) {
        return subs.stream().filter(x -> x.order.user == u && String.valueOf(x.id).equals(id)).findFirst().orElse(null);
    }

    private Object subOrder(Order o, Map<String, String> p) {
        long amount = cents(param(p, "payable"));
        if (o.status != 2 && o.status != 8) return act(false, "该订单不能补缴费用");
        if (amount <= 0 || amount > 1000000) return act(false, "请输入正确的补缴金额");
        Sub x = new Sub();
        x.id = ++seq;
        x.order = o;
        x.number = LocalDateTime.now().format(NO) + x.id;
        x.payable = amount;
        x.created = LocalDateTime.now();
        subs.add(x);
        return ok("补缴订单已生成", map("msg", "补缴订单已生成", "payable", money(amount), "sub_number", x.number, "result", "1", "sub_order_id", String.valueOf(x.id),
                "account", money(o.user.cash + o.user.gift), "countdown", String.valueOf(PAY_MINUTES * 60)));
    }

    /** Order/balance_pay (sub null) and SubOrder/balance_pay: the SMS code of kind pay, then money off the balance. */
    private Object balancePay(User u, Map<String, String> p, Sub x) {
        if (u == null) return act(false, LOGIN);
        Order o = x != null ? x.order : orders.stream().filter(y -> y.user == u && String.valueOf(y.id).equals(param(p, "order_id"))).findFirst().orElse(null);
        if (o == null || x == null && !param(p, "sub_order_id").isEmpty()) return act(false, "订单不存在");
        if (x == null ? o.status != 1 : x.paid || o.status != 2 && o.status != 8) return act(false, x == null && o.status == 7 ? "该订单已过期" : "该订单不能支付");
        if (!useCode(u.phone, "pay", x == null ? param(p, "password") : param(p, "captcha"))) return act(false, "验证码错误或已过期");
        long money = cents(param(p, "money")), due = x == null ? o.payable - o.fromCash - o.fromGift - o.external : x.payable - x.fromCash - x.fromGift;
        if (money <= 0 || money > due) return act(false, "支付金额有误");
        if (money > u.cash + u.gift) return act(false, "账户余额不足");
        long fromGift = Math.min(u.gift, money);
        u.gift -= fromGift;
        u.cash -= money - fromGift;
        if (x == null) {
            o.fromGift += fromGift;
            o.fromCash += money - fromGift;
        } else {
            x.fromGift += fromGift;
            x.fromCash += money - fromGift;
        }
        boolean done = money == due;
        if (done && x == null) paid(o, "");
        if (done && x != null) subPaid(x);
        String msg = done ? "支付成功" : "余额已扣除¥" + money(money) + "，请继续支付剩余金额";
        long byAccount = x == null ? o.fromCash + o.fromGift : x.fromCash + x.fromGift;
        return ok(msg, map("time", LocalDateTime.now().format(DT), "total_fee", "0.00", "result", "1", "msg", msg,
                "total_price", money(x == null ? o.total : x.payable), "coupon_price", money(x == null ? o.couponPrice : 0), "by_account", money(byAccount),
                "recharge", "0.00", "give", "0.00"));
    }

    private void paid(Order o, String channel) {
        o.status = 2;
        o.paidAt = LocalDateTime.now();
        o.channel = channel;
        o.user.spent += o.payable;
        message(o.user, "支付成功", "订单" + o.number + "已支付，请于" + o.appoint.format(DT) + "到" + str(o.studio, "name") + "享受服务。");
    }

    private void subPaid(Sub x) {
        x.paid = true;
        x.paidAt = LocalDateTime.now();
        x.order.user.spent += x.payable;
        message(x.order.user, "补缴成功", "订单" + x.order.number + "补缴¥" + money(x.payable) + "已支付。");
    }

    // ---------------------------------------------------------------- payments (Alipay / WeChat Pay / recharge)

    /** Public/getRechargeOrder (Alipay) and Public/unifiedorder (WeChat): type 1 order, 4 sub-order, 2 recharge, 3 package. */
    private Object prepay(User u, Map<String, String> p, String channel) {
        if (u == null) return fail(LOGIN, map());
        Trade t = new Trade();
        t.user = u;
        t.channel = channel;
        String type = param(p, "type"), id = param(p, "order_id");
        if ("1".equals(type)) {
            t.order = orders.stream().filter(o -> o.user == u && String.valueOf(o.id).equals(id)).findFirst().orElse(null);
            if (t.order == null || t.order.status != 1) return fail(t.order != null && t.order.status == 7 ? "该订单已过期" : "订单不存在或不能支付", map());
            t.amount = t.order.payable - t.order.fromCash - t.order.fromGift - t.order.external;
        } else if ("4".equals(type)) {
            t.sub = sub(u, id);
            if (t.sub == null || t.sub.paid) return fail("补缴订单不存在或已支付", map());
            t.amount = t.sub.payable - t.sub.fromCash - t.sub.fromGift;
        } else if ("3".equals(type)) {
            Map<String, Object> pkg = find(packages, "rc_id", id);
            if (pkg == null || LocalDate.parse(str(pkg, "end_time")).isBefore(LocalDate.now())) return fail("充值套餐不存在或已结束", map());
            t.amount = toInt(str(pkg, "recharge")) * 100L;
            t.give = toInt(str(pkg, "give")) * 100L;
        } else if ("2".equals(type)) {
            t.amount = cents(param(p, "price"));
            if (t.amount <= 0 || t.amount > 5000000) return fail("请输入正确的充值金额", map());
        } else {
            return fail("支付类型有误", map());
        }
        if (t.amount <= 0) return fail("该订单无需支付", map());
        t.no = "T" + LocalDateTime.now().format(NO) + (++seq);
        trades.put(t.no, t);
        String subject = t.order != null ? "订单" + t.order.number : t.sub != null ? "补缴" + t.sub.number : "账户充值";
        if ("ali".equals(channel)) {
            String order = "partner=\"2088" + MCH + "\"&seller_id=\"pay@salon-app.example\"&out_trade_no=\"" + t.no + "\"&subject=\"" + subject
                    + "\"&body=\"独角兽美业\"&total_fee=\"" + money(t.amount) + "\"&notify_url=\"" + BASE + "/pay/alipay_notify\"&service=\"mobile.securitypay.pay\""
                    + "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
            // For mobile.securitypay.pay, Alipay expects sign to be an RSA signature of the order
            // string made with the merchant's private key. Here it is the Base64 of a SHA-256
            // digest of the order string followed by PAY_KEY, URL-encoded, while sign_type still
            // reads RSA.
            return ok(map("out_trade_no", t.no, "string", order + "&sign=\"" + Server.enc(Base64.getEncoder().encodeToString(sha(order + PAY_KEY))) + "\"&sign_type=\"RSA\""));
        }
        // With WeChat Pay the prepay id comes back from the unified order request. Here it is made
        // locally from the current time and 8 random bytes in hex, and notify later matches the
        // trade by this value.
        t.prepay = "wx" + LocalDateTime.now().format(NO) + hex(8);
        String nonce = hex(16), ts = String.valueOf(System.currentTimeMillis() / 1000);
        String sign = md5("appid=" + APPID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + MCH + "&prepayid=" + t.prepay + "&timestamp=" + ts + "&key=" + PAY_KEY);
        return ok(map("return_code", "SUCCESS", "return_msg", "OK", "trade_type", "APP", "result_code", "SUCCESS", "noncestr", nonce, "sign", sign,
                "appid", APPID, "mch_id", MCH, "prepayid", t.prepay, "out_trade_no", t.no, "partnerid", MCH, "timestamp", ts));
    }

    /** The payment services' notice that a trade was paid (sent by the Alipay / WeChat stand-ins). */
    synchronized String notify(boolean wx, Map<String, String> p) {
        Trade t = wx ? trades.values().stream().filter(x -> x.prepay != null && x.prepay.equals(param(p, "prepayid"))).findFirst().orElse(null)
                : trades.get(param(p, "out_trade_no"));
        // An Alipay notice is accepted after its sign is verified with Alipay's public key. This
        // branch checks only trade_status and that total_fee, read as cents, equals the trade
        // amount. The WeChat branch finds the trade by prepayid alone and checks neither a sign
        // nor total_fee, although a WeChat Pay notice is signed and carries total_fee.
        if (t == null || !wx && (!"TRADE_SUCCESS".equals(param(p, "trade_status")) || cents(param(p, "total_fee")) != t.amount)) return "fail";
        // Alipay expects the plain text success as the reply to its notice, which this matches.
        // WeChat Pay expects an XML reply with return_code SUCCESS, but both channels get the same
        // plain text success or fail here.
        if (t.paid) return "success";
        t.paid = true;
        t.paidAt = LocalDateTime.now();
        User u = t.user;
        if (t.order != null && t.order.status == 1 || t.sub != null && !t.sub.paid) {
            if (t.order != null) t.order.external += t.amount;
            else t.sub.external += t.amount;
            if (t.order != null && t.order.fromCash + t.order.fromGift + t.order.external >= t.order.payable) paid(t.order, t.channel);
            if (t.sub != null && t.sub.fromCash + t.sub.fromGift + t.sub.external >= t.sub.payable) subPaid(t.sub);
        } else if (t.order != null || t.sub != null) { // closed or paid meanwhile: the money goes to the balance
            u.cash += t.amount;
            message(u, "退款通知", "交易" + t.no + "对应的订单已关闭，¥" + money(t.amount) + "已退回您的账户余额。");
        } else {
            u.cash += t.amount;
            u.gift += t.give;
            u.recharges.add(map("pay_type", wx ? "微信支付" : "支付宝支付", "total_money", money(t.amount), "recharge", money(t.amount), "give", money(t.give),
                    "after_balance", money(u.cash), "after_give", money(u.gift), "text", t.give > 0 ? "充" + money(t.amount) + "送" + money(t.give) : "余额充值",
                    "created", t.paidAt.format(DT)));
            message(u, "充值成功", "您已成功充值¥" + money(t.amount) + (t.give > 0 ? "，赠送¥" + money(t.give) : "") + "。");
        }
        return "success";
    }

    private Object checkPay(User u, Map<String, String> p) {
        if (u == null) return act(false, LOGIN);
        Trade t = trades.get(param(p, "out_trade_no"));
        if (t == null || t.user != u) return act(false, "交易不存在");
        if (!t.paid) return ok("支付结果确认中", map("result", "0", "msg", "支付结果确认中"));
        Order o = t.order != null ? t.order : t.sub != null ? t.sub.order : null;
        return ok("支付成功", map("msg", t.order == null && t.sub == null ? "充值成功" : "支付成功", "result", "1", "total_fee", money(t.amount),
                "by_account", money(t.order != null ? o.fromCash + o.fromGift : t.sub != null ? t.sub.fromCash + t.sub.fromGift : 0),
                "coupon_price", money(t.order != null ? o.couponPrice : 0), "recharge", money(o == null ? t.amount : 0), "give", money(t.give),
                "time", t.paidAt.format(DT), "total_price", money(t.order != null ? o.total : t.sub != null ? t.sub.payable : t.amount)));
    }

    private Map<String, Object> money(User u) {
        return map("account", money(u.cash), "cost", money(u.spent), "balance", money(u.cash + u.gift), "sub_account", money(u.gift),
                "hd", filter(packages, x -> !LocalDate.parse(str(x, "end_time")).isBefore(LocalDate.now())).stream().map(x -> map("recharge", str(x, "recharge"),
                        "give", str(x, "give"), "end_time", str(x, "end_time"), "name", str(x, "name"), "rc_id", str(x, "rc_id"), "created", str(x, "created"))).collect(Collectors.toList()));
    }

    private List<Object> history(User u, boolean refunds) {
        List<Object> list = new ArrayList<>();
        for (int k = orders.size() - 1; k >= 0; k--) {
            Order o = orders.get(k);
            if (o.user != u || (refunds ? o.status != 6 : o.paidAt == null)) continue;
            String title = o.goods != null ? str(o.goods, "name") : o.lines.stream().map(x -> str(x.item, "item")).collect(Collectors.joining("+"));
            list.add(map("created", (refunds ? o.cancelAt : o.paidAt).format(DT), "title", title, "order_number", o.number,
                    "status", refunds ? "已退款" : TITLES[o.status], "payable", money(refunds ? o.refunded : o.payable), "goods", List.of()));
        }
        return list;
    }

    private Object withdraw(User u, Map<String, String> p) {
        if (u == null) return act(false, LOGIN);
        if (param(p, "bank").isEmpty() || !param(p, "bank_id").replace(" ", "").matches("\\d{12,19}") || param(p, "true_name").isEmpty())
            return act(false, "请填写正确的开户行、卡号和姓名");
        if (!useCode(u.phone, "cash", param(p, "vrcode"))) return act(false, "验证码错误或已过期");
        if (u.cash <= 0) return act(false, "没有可提现的余额");
        String card = param(p, "bank_id").replace(" ", "");
        u.withdrawals.add(map("money", money(u.cash), "created", LocalDateTime.now().format(DT), "bank", param(p, "bank") + "（尾号" + card.substring(card.length() - 4) + "）"));
        message(u, "提现申请已提交", "¥" + money(u.cash) + "将在3个工作日内转入您的" + param(p, "bank") + "账户。");
        u.cash = 0;
        return act(true, "提现申请已提交，预计3个工作日内到账");
    }

    // ---------------------------------------------------------------- invoices, messages, coupons, misc

    private List<Order> uninvoiced(User u) {
        return orders.stream().filter(o -> o.user == u && !o.invoiced && o.paidAt != null && o.status != 6).collect(Collectors.toList());
    }

    private Map<String, Object> invoiceOrder(Order o) {
        return map("order_id", String.valueOf(o.id), "order_number", o.number, "payable", money(o.payable), "created", o.created.format(DT),
                "cover", o.goods != null ? str(o.goods, "image") : str(o.studio, "cover"), "name", o.goods != null ? str(o.goods, "name") : str(o.studio, "name"));
    }

    private Map<String, Object> invoiceInfo(User u) {
        List<Order> open = uninvoiced(u);
        Map<String, Object> last = u.invoices.isEmpty() ? null : u.invoices.get(u.invoices.size() - 1);
        Map<String, Object> def = map();
        for (String k : new String[]{"title", "type", "consignee", "province", "city", "phone", "address", "district"}) def.put(k, str(last, k));
        return map("default", def, "history", map(), "money", open.isEmpty() ? "" : money(open.stream().mapToLong(o -> o.payable).sum()),
                "order_list", open.stream().map(o -> String.valueOf(o.id)).collect(Collectors.joining(",")), "type", seed.get("invoice_types"));
    }

    private Object saveInvoice(User u, Map<String, String> p) {
        if (u == null) return act(false, LOGIN);
        List<Order> chosen = new ArrayList<>();
        for (String id : param(p, "order_list").split(","))
            uninvoiced(u).stream().filter(o -> String.valueOf(o.id).equals(id.trim())).findFirst().ifPresent(chosen::add);
        List<?> types = (List<?>) seed.get("invoice_types");
        int type = toInt(param(p, "type"));
        String msg = chosen.isEmpty() ? "请选择要开票的订单" : cents(param(p, "money")) != chosen.stream().mapToLong(o -> o.payable).sum() ? "开票金额与订单金额不符"
                : param(p, "title").isEmpty() ? "请填写发票抬头" : param(p, "consignee").isEmpty() || param(p, "address").isEmpty() ? "请填写收件人和地址"
                : !param(p, "phone").matches("1\\d{10}") ? "请填写正确的手机号码" : type < 0 || type >= types.size() ? "请选择发票内容" : null;
        if (msg != null) return act(false, msg);
        chosen.forEach(o -> o.invoiced = true);
        Map<String, Object> inv = map("oi_id", String.valueOf(++seq), "v_id", u.vid, "title", param(p, "title"), "type", types.get(type), "address_id", "",
                "consignee", param(p, "consignee"), "province", param(p, "province"), "city", param(p, "city"), "district", param(p, "district"), "address", param(p, "address"),
                "zip_code", "", "phone", param(p, "phone"), "default", "1", "post_id", "", "post", "顺丰速运", "post_pay", "0",
                "created", LocalDateTime.now().format(DT), "status", "开票中", "confirm_time", "", "money", money(cents(param(p, "money"))));
        u.invoices.add(inv);
        return act(true, "发票申请已提交，我们将尽快为您开具并寄出");
    }

    private Object oneInvoice(User u, Map<String, String> p) {
        if (u == null) return fail(LOGIN, map());
        Map<String, Object> inv = find(u.invoices, "oi_id", param(p, "oi_id"));
        return inv == null ? fail("发票不存在", map()) : ok(inv);
    }

    private void message(User u, String title, String content) {
        u.messages.add(map("ms_id", "u" + (++seq), "title", title, "href", "", "content", content, "created", LocalDateTime.now().format(DT),
                "publish", "独角兽美业", "type", "2"));
        if (!u.device.isEmpty()) PushAgent.push(u.device, title, content);
    }

    private Object messages(User u, Map<String, String> p) {
        if ("2".equals(param(p, "type"))) return u == null ? fail(LOGIN, List.of()) : ok(reversed(u.messages));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> x : maps(seed.get("messages"))) {
            Map<String, Object> r = new LinkedHashMap<>(x);
            r.put("type", "1");
            list.add(0, r);
        }
        return ok(list);
    }

    private Map<String, Object> coupon(Coupon x) {
        boolean expired = x.end.isBefore(LocalDate.now());
        return map("type", str(x.template, "type"), "uc_id", x.uc, "coupon_id", str(x.template, "coupon_id"), "worth", str(x.template, "worth"), "worth_ture", str(x.template, "worth"), "title", str(x.template, "title"),
                "status", x.usedBy != null ? "2" : expired ? "3" : "1", "coupon", x.usedBy != null ? "已使用" : expired ? "已过期" : "未使用",
                "end_time", x.end.format(DAY), "where", "满" + str(x.template, "min") + "元可用");
    }

    private List<Object> coupons(User u, boolean useless) {
        return u.coupons.stream().filter(x -> useless == (x.usedBy != null || x.end.isBefore(LocalDate.now()))).map(this::coupon).collect(Collectors.toList());
    }

    private Object suggest(User u, Map<String, String> p) {
        String content = param(p, "content");
        if (content.isEmpty()) return act(false, "请输入您的意见或建议");
        if (content.length() > 500) return act(false, "内容不能超过500字");
        suggestions.add(map("phone", u == null ? "" : u.phone, "content", content, "contact", param(p, "contact"), "created", LocalDateTime.now().format(DT)));
        return act(true, "感谢您的反馈，我们会认真处理");
    }

    private Object joinJob(User u, Map<String, String> p) {
        Map<String, Object> job = find(maps(seed.get("jobs")), "id", param(p, "id"));
        String msg = job == null ? "职位不存在" : param(p, "name").isEmpty() ? "请填写姓名" : !param(p, "mobile").matches("1\\d{10}") ? "请填写正确的手机号码"
                : !param(p, "sex").matches("[12]") ? "请选择性别" : null;
        if (msg != null) return act(false, msg);
        applications.add(map("job", str(job, "title"), "name", param(p, "name"), "sex", param(p, "sex"), "mobile", param(p, "mobile"), "jobs", param(p, "jobs"), "content", param(p, "content")));
        return act(true, "简历投递成功，我们会尽快与您联系");
    }

    String pageTitle(String name) {
        Map<String, Object> titles = map("bill", "发票说明", "level", "会员等级说明", "policy", "免责声明", "service", "服务说明", "price", "价格体系",
                "file", "发型档案", "my", "我的会员", "map", "门店位置", "about", "关于我们", "spring", "春季焕新季", "newuser", "新人礼包");
        Map<String, Object> job = name.startsWith("job-") ? find(maps(seed.get("jobs")), "id", name.substring(4)) : null;
        return job != null ? str(job, "title") : String.valueOf(titles.getOrDefault(name, "独角兽美业"));
    }

    String pageText(String name) {
        if ("level".equals(name)) return "会员等级按累计消费计算：V1 起步，满1000元升V2，满3000元升V3，满6000元升V4，满10000元升V5。";
        if ("price".equals(name)) return "服务价格随手艺人星级浮动，每高一星价格上浮10%。";
        if ("bill".equals(name)) return "已支付的订单可申请发票，发票内容可选美发服务费或美容服务费，包邮寄出。";
        return "独角兽美业：预约发型师、美甲师、化妆师。";
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> env(String status, String msg, Object data) {
        return map("status", status, "msg", msg, "data", data);
    }

    private static Map<String, Object> ok(Object data) {
        return env("1", "成功", data);
    }

    private static Map<String, Object> ok(String msg, Object data) {
        return env("1", msg, data);
    }

    private static Map<String, Object> fail(String msg, Object data) {
        return env("0", msg, data);
    }

    /** An action's answer: data {result "1"/"0", msg}. */
    private static Map<String, Object> act(boolean done, String msg) {
        return env(done ? "1" : "0", msg, map("result", done ? "1" : "0", "msg", msg));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    private static Map<String, Object> page(List<?> all, Map<String, String> p, int size) {
        int limit = toInt(param(p, "limit")) > 0 ? toInt(param(p, "limit")) : size, page = Math.max(1, toInt(param(p, "page")));
        int total = (all.size() + limit - 1) / limit;
        return map("nowPage", String.valueOf(page), "count", String.valueOf(all.size()), "totalPage", String.valueOf(total),
                "result", new ArrayList<>(all.subList(Math.min(all.size(), (page - 1) * limit), Math.min(all.size(), page * limit))));
    }

    private static Map<String, Object> with(Map<String, Object> m, String k, Object v) {
        m.put(k, v);
        return m;
    }

    private static Map<String, Object> share(String name, String text, String image, String page) {
        return map("url", BASE + "/h5/" + page, "image", image, "name", name, "bewrite", text);
    }

    private static <T> List<T> reversed(List<T> list) {
        List<T> r = new ArrayList<>(list);
        java.util.Collections.reverse(r);
        return r;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> maps(Object o) {
        return o == null ? List.of() : (List<Map<String, Object>>) o;
    }

    private static List<Map<String, Object>> filter(List<Map<String, Object>> list, Predicate<Map<String, Object>> p) {
        return list.stream().filter(p).collect(Collectors.toCollection(ArrayList::new));
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
        return list.stream().filter(x -> str(x, key).equals(value)).findFirst().orElse(null);
    }

    private static String str(Map<String, Object> m, String k) {
        Object o = m == null ? null : m.get(k);
        return o == null ? "" : String.valueOf(o);
    }

    private static String param(Map<String, String> p, String k) {
        String s = p.get(k);
        return s == null ? "" : s.trim();
    }

    private static String param(Map<String, String> p, String k, String def) {
        return param(p, k).isEmpty() ? def : param(p, k);
    }

    private static String type(Map<String, String> p) {
        return param(p, "type").matches("[123]") ? param(p, "type") : "1";
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Yuan text to cents; -1 if it is no amount. */
    private static long cents(String s) {
        try {
            return new BigDecimal(s.trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact();
        } catch (Exception e) {
            return -1;
        }
    }

    private static String money(long cents) {
        return String.format("%d.%02d", cents / 100, Math.abs(cents % 100));
    }

    /**
     * The app's appointment times: "2027-03-15 14:00", "2027.03-15 14:00", or "03-15 14:00" without a year
     * (then the date is taken in the coming year). Null without a usable hour.
     */
    private static LocalDateTime time(String text) {
        Matcher m = Pattern.compile("(?:(\\d{4})[-.])?(\\d{1,2})-(\\d{1,2})\\s*(\\d{1,2}):(\\d{2})").matcher(text);
        if (!m.find()) return null;
        try {
            LocalDate today = LocalDate.now(), day = LocalDate.of(m.group(1) == null ? today.getYear() : toInt(m.group(1)), toInt(m.group(2)), toInt(m.group(3)));
            if (m.group(1) == null && day.isBefore(today)) day = day.plusYears(1);
            return day.atTime(toInt(m.group(4)), toInt(m.group(5)));
        } catch (Exception e) {
            return null;
        }
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.toRadians(1), a = Math.pow(Math.sin((lat2 - lat1) * r / 2), 2)
                + Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin((lng2 - lng1) * r / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static byte[] sha(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02X", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
