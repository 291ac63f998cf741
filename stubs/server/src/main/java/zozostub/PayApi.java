package zozostub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

/**
 * Endpoints of the red packets, wallet, payment and VIP. Money moves only here, on balances this
 * class keeps (in fen, 1/100 yuan). A top-up through Alipay stays pending until Alipay's notify
 * arrives, which only a test can play (alipayNotify); paying from the balance is what works.
 *
 * Pay password: the wallet's set-password screen sends crypt(pwd); the paying screens send
 * crypt(crypt(pwd) + salt), each with the salt written in its own code, so each endpoint checks
 * the salts of the screens that call it. Payment signature: for "a" the server answers b and
 * e = crypt(crypt(a + "." + b) + salt)[8:24], with the salt the calling screen verifies with.
 *
 * Seeds for tests (what the back office or Alipay would do): deposit, alipayNotify,
 * settleWithdrawals; balance() reads a balance.
 */
public final class PayApi extends Area {

    // the salts in the paying screens' code
    static final String SALT_CHARGE = "PAY_SALT_PLACEHOLDER";             // F8_1_ChargeActivity
    static final String SALT_PAY = "YOUR_PAY_SALT";                       // F8_5_PayActivity, C11_1_1_PayActivity
    static final String SALT_CHAT_REDBAG = "YOUR_PAY_PWD_SALT";           // ChatCommonRedBagActivity
    static final String SALT_POST_REDBAG = "PAY_PWD_SALT_PLACEHOLDER";    // CommonRedPocket, DiliverQuestionRedBag
    static final String SALT_ROOM_REDBAG = Crypt.RESET_KEY;               // SendRoomRedPocketActivity
    static final String SALT_REDPAY = "CRYPT_SALT_PLACEHOLDER";           // RedPayActivity

    static final int ST_WRONG_PWD = 200;
    static final int ST_NO_PWD = 513;
    static final int ST_NO_TRADE = 512;
    static final int ST_LOW_BALANCE = 515;
    static final int ST_WRONG_MONEY = 523;
    static final int ST_BAG_LOW_BALANCE = 1120;

    /** VIP prices per level: {days, fen}. */
    private static final long[][][] VIP_PRICES = {
            {},
            {{30, 1000}, {90, 2800}, {365, 10000}},
            {{30, 2000}, {90, 5600}, {365, 20000}},
            {{30, 3000}, {90, 8400}, {365, 30000}},
            {{30, 5000}, {90, 14000}, {365, 50000}},
    };
    private static final String[] VIP_POWERS = {"",
            "查看消息不标记为已读", "查看消息不标记为已读\n查看谁看过我", "查看消息不标记为已读\n查看谁看过我\n专属标识",
            "查看消息不标记为已读\n查看谁看过我\n专属标识\n优先推荐"};

    private static final Map<Store, PayApi> BY_STORE = Collections.synchronizedMap(new WeakHashMap<>());

    static final class Wallet {
        long usable;
        long frozen;
        /** crypt(pwd) as the set-password screen sent it; "" = not set. */
        String pwd = "";
        /** pwd is what the wallet's reset sent, crypt(crypt(pwd) + RESET_KEY), and is checked as is. */
        boolean reset;
        final List<Record> history = new ArrayList<>();
        /** Paid VIP orders not yet turned into a membership: level*100000+days -> count. */
        final Map<Long, Integer> paidVip = new LinkedHashMap<>();
        final long[] vipStart = new long[5];
        final long[] vipEnd = new long[5];
    }

    static final class Record {
        long id;
        long time;
        long money;
        int dir; // 0 in, 1 out
        String subject;
        String tradeid;
        int tdid;
    }

    static final class Trade {
        String tradeid;
        long gk;
        long money;      // paid through Alipay
        long bybalance;  // taken from the balance once paid
        String subject;
        int tid;
        int status = 1;  // 1 waiting, 2 paid, 3 failed
        /** An order paid for (money + bybalance go out); false for a top-up. */
        boolean order;
        boolean redpay;
        Map<String, String> orderParams;
        /** A removal vote's pledge (pay.php with vid): the vote it went to once paid. */
        int vid;
    }

    static final class Bag {
        long bagid;
        long from;
        int way;
        int mode;
        int moneytype;
        long money;
        long left;
        int maxpeople;
        String blessing;
        String extext;
        String extext2;
        long endtime;
        long pubtime;
        long roomid;
        /** The post it goes out with (way 0), else 0. */
        long oid;
        final List<Long[]> got = new ArrayList<>(); // {gk, fen, time}
    }

    static final class Withdrawal {
        long gk;
        long money;
        int mode;
        String account;
    }

    static final class Fapiao {
        long fid;
        final Map<String, String> f = new LinkedHashMap<>();
    }

    /** A merchant's page (set.php bussign), shown with its red packets. */
    static final class Merchant {
        String name = "";
        String present = "";
        String logourl = "";
        String imgurl = "";
        String roomid = "";
        String busweb = "";
        String blessing = "";
    }

    /** A merchant red packet: count shares of money, offered to the users it was sent to. */
    static final class MerchantBag {
        long rid;
        long from;
        int way;
        int mode;
        String modevalue;
        String name;
        String blessing;
        long money;
        long left;
        int count;
        long endtime;
        long createtime;
        /** Offers, in the order sent: {aid, gk}. */
        final List<long[]> offers = new ArrayList<>();
        /** Claims: gk -> {fen, time}. */
        final Map<Long, long[]> got = new LinkedHashMap<>();
    }

    private final Map<Long, Merchant> merchants = new LinkedHashMap<>();
    private final Map<Long, MerchantBag> merchantBags = new LinkedHashMap<>();
    private long nextRid = 1;
    private long nextOffer = 1;
    private final Map<Long, Wallet> wallets = new LinkedHashMap<>();
    private final Map<String, Trade> trades = new LinkedHashMap<>();
    private final Map<Long, Bag> bags = new LinkedHashMap<>();
    private final List<Withdrawal> withdrawals = new ArrayList<>();
    private final Map<Long, List<Fapiao>> fapiaos = new LinkedHashMap<>();
    private final Random random = new Random();
    private long nextRecord = 1;
    private long nextTrade = 1;
    private long nextBag = 1;
    private long nextFapiao = 1;

    PayApi(HttpApi api) {
        super(api);
        BY_STORE.put(store, this);
    }

    static PayApi of(StubServer s) {
        return BY_STORE.get(s.store());
    }

    // ---------------------------------------------------------------- seeds for tests

    /** Money arriving in gk's wallet from outside (a bank transfer booked by the back office). */
    public static void deposit(StubServer s, long gk, double yuan) {
        PayApi p = of(s);
        synchronized (p) {
            p.book(gk, fen(BigDecimal.valueOf(yuan).toPlainString()), 0, "转入", "", 0);
        }
    }

    /** gk set this pay password in the wallet (as F8_3_SetPwdActivity sends it: crypt(pwd)). */
    public static void setPayPassword(StubServer s, long gk, String plain) {
        PayApi p = of(s);
        synchronized (p) {
            p.wallet(gk).pwd = Crypt.crypt(plain);
        }
    }

    /** The wallet's reset (rspwd.php from F8_4_1_ResetPwdActivity): crypt(crypt(pwd) + RESET_KEY). */
    static void resetPayPassword(Store store, long gk, String pwd) {
        PayApi p = BY_STORE.get(store);
        synchronized (p) {
            p.wallet(gk).pwd = pwd;
            p.wallet(gk).reset = true;
        }
    }

    /** gk's merchant page (what set.php bussign stores from menChartSponsorActivity). */
    public static void setMerchant(StubServer s, long gk, String name, String present) {
        PayApi p = of(s);
        synchronized (p) {
            Merchant m = p.merchants.computeIfAbsent(gk, k -> new Merchant());
            m.name = name;
            m.present = present;
        }
    }

    /** gk's usable balance in yuan. */
    public static double balance(StubServer s, long gk) {
        PayApi p = of(s);
        synchronized (p) {
            return p.wallet(gk).usable / 100.0;
        }
    }

    /**
     * Alipay's notify that gk's newest waiting trade was paid: books it as the trade says.
     * Returns its trade id, or null when gk has none waiting.
     */
    public static String alipayNotify(StubServer s, long gk) {
        PayApi p = of(s);
        synchronized (p) {
            Trade last = null;
            for (Trade t : p.trades.values()) {
                if (t.gk == gk && t.status == 1) {
                    last = t;
                }
            }
            if (last == null) {
                return null;
            }
            p.settle(last);
            return last.tradeid;
        }
    }

    /**
     * A withdrawal gk applied for by other means (the web counter), paid out at once: the balance
     * goes down and gk gets the notice as settleWithdrawals sends it. False if the balance is short.
     */
    public static boolean payOut(StubServer s, long gk, double yuan, int mode) {
        PayApi p = of(s);
        synchronized (p) {
            Map<String, String> req = new LinkedHashMap<>();
            req.put("money", String.valueOf(fen(BigDecimal.valueOf(yuan).toPlainString())));
            req.put("mode", String.valueOf(mode));
            req.put("account", "");
            Store.User u = s.store().user(gk);
            if (u == null || toInt(String.valueOf(p.withdraw(u, req).get("status"))) != 1) {
                return false;
            }
        }
        return settleWithdrawals(s, gk) > 0;
    }

    /**
     * The back office pays out gk's applied withdrawals; each sends gk the message-centre notice
     * (type 'M', sub-code 'o'), delivered with the offline messages. Returns how many.
     */
    public static int settleWithdrawals(StubServer s, long gk) {
        PayApi p = of(s);
        List<Withdrawal> done = new ArrayList<>();
        synchronized (p) {
            for (Withdrawal w : new ArrayList<>(p.withdrawals)) {
                if (w.gk == gk) {
                    Wallet wl = p.wallet(gk);
                    wl.frozen -= w.money;
                    p.withdrawals.remove(w);
                    done.add(w);
                }
            }
        }
        for (Withdrawal w : done) {
            Store.OffMsg m = new Store.OffMsg();
            m.from = 0;
            m.msgid = System.nanoTime() & 0x7FFFFFFFL;
            m.date = System.currentTimeMillis() / 1000;
            m.type = 'M';
            m.control = 1;
            Map<String, Object> j = new LinkedHashMap<>();
            j.put("r", 1);
            j.put("d", w.mode);
            j.put("p", yuan(w.money));
            j.put("t", m.date);
            m.msg = "o" + Json.write(j);
            s.store().storeOffline(gk, m);
        }
        return done.size();
    }

    /**
     * When gk's VIP membership of this level (1..3) ends, in seconds, 0 when none (putVip hands
     * these out).
     */
    static long vipEnd(Store store, long gk, int level) {
        PayApi p = BY_STORE.get(store);
        if (p == null) {
            return 0;
        }
        synchronized (p) {
            Wallet w = p.wallets.get(gk);
            return w == null ? 0 : w.vipEnd[level];
        }
    }

    /**
     * m with gk's l1end..l3end, as the rows that show a VIP badge read them. Read without the
     * wallet lock: the callers may hold the store's, which this class takes after its own.
     */
    static Map<String, Object> putVip(Store store, long gk, Map<String, Object> m) {
        PayApi p = BY_STORE.get(store);
        Wallet w = p == null ? null : p.wallets.get(gk);
        for (int l = 1; l <= 3; l++) {
            m.put("l" + l + "end", w == null ? 0 : w.vipEnd[l]);
        }
        return m;
    }

    // ---------------------------------------------------------------- routing

    @Override
    Map<String, Object> route(String path, String file, Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        switch (file) {
            case "pay.php":
            case "payz.php":
            case "redbag.php":
            case "redbagz.php":
            case "redpay.php":
            case "votepay.php":
            case "fapiao.php":
            case "buslogo.php":
                break;
            case "set.php":
                if (!type.equals("bussign")) {
                    return null;
                }
                break;
            case "communityz.php":
                if (!type.equals("busread") && !type.equals("redbaglist") && !type.equals("qiangredbag")
                        && !type.equals("myfredbag") && !type.equals("redbaggeted")) {
                    return null;
                }
                break;
            case "roomdiscu.php":
                if (!type.equals("cremem")) {
                    return null;
                }
                break;
            case "roomdiscuz.php":
                if (!type.equals("paylist") && !type.equals("memplist")) {
                    return null;
                }
                break;
            default:
                return null;
        }
        Store.User me = auth(p);
        if (me == null && !(file.equals("roomdiscu.php") && type.equals("cremem"))) {
            return status(201);
        }
        synchronized (this) {
            switch (file + ":" + type.trim()) {
                case "pay.php:getmoney":
                    return getmoney(me);
                case "pay.php:setpwd":
                    return setpwd(me, p);
                case "pay.php:pay":
                    return charge(me, p);
                case "pay.php:getpayinfo":
                    return getpayinfo(me, p);
                case "pay.php:yuetuoguan":
                    return payByBalance(me, p, SALT_PAY, false);
                case "votepay.php:yuetuoguan":
                    return payByBalance(me, p, SALT_PAY, true);
                case "pay.php:zhifutuoguan":
                    return payByAlipay(me, p, SALT_PAY, false);
                case "pay.php:checkpwd":
                    return checkpwd(me, p);
                case "pay.php:tixianapply":
                    return withdraw(me, p);
                case "payz.php:moneyhist":
                    return moneyhist(me, p);
                case "redbag.php:sendredbag":
                    return sendredbag(me, p);
                case "redbag.php:getredbag":
                    return getredbag(me, p);
                case "redbagz.php:redbagdispatch":
                    return redbagdispatch(p);
                case "redbagz.php:mypub":
                    return mypub(me, p);
                case "fapiao.php:getfapiaolist":
                    return fapiaolist(me);
                case "fapiao.php:addfapiao":
                case "fapiao.php:updatefapiao":
                    return savefapiao(me, p, type.equals("addfapiao"));
                case "roomdiscuz.php:paylist":
                    return paylist(p);
                case "roomdiscuz.php:memplist":
                    return memplist(me);
                case "roomdiscu.php:cremem":
                    return cremem(p);
                case "redpay.php:yuetuoguan":
                    return merchantPayByBalance(me, p);
                case "redpay.php:zhifutuoguan":
                    return merchantPayByAlipay(me, p);
                case "buslogo.php:":
                case "buslogo.php:buslogo": {
                    String name = api.saveUpload(p, "buslogo");
                    return name == null ? status(301) : status(1, "data", name);
                }
                case "set.php:bussign":
                    return bussign(me, p);
                case "communityz.php:busread":
                    return busread(me);
                case "communityz.php:redbaglist":
                    return redbaglist(me, p);
                case "communityz.php:qiangredbag":
                    return qiangredbag(me, p);
                case "communityz.php:myfredbag":
                    return myfredbag(me, p);
                case "communityz.php:redbaggeted":
                    return redbaggeted(me, p);
                default:
                    return null;
            }
        }
    }

    // ---------------------------------------------------------------- wallet

    private Map<String, Object> getmoney(Store.User me) {
        Wallet w = wallet(me.gk);
        Map<String, Object> r = status(1);
        Map<String, Object> d = balances(w);
        d.put("password", w.pwd.isEmpty() ? 0 : 1);
        r.put("data", d);
        return r;
    }

    private Map<String, Object> setpwd(Store.User me, Map<String, String> p) {
        String pwd = p.getOrDefault("password", "");
        if (!pwd.matches("[0-9a-f]{32}")) {
            return status(0);
        }
        wallet(me.gk).pwd = pwd;
        wallet(me.gk).reset = false;
        return status(1);
    }

    /** Top-up through Alipay: a waiting trade, paid when Alipay's notify comes. */
    private Map<String, Object> charge(Store.User me, Map<String, String> p) {
        long money = fen(p.get("money"));
        if (money <= 0) {
            return status(ST_WRONG_MONEY);
        }
        Trade t = newTrade(me.gk, p.getOrDefault("subject", "充值"));
        t.money = money;
        return signed(t, p.getOrDefault("a", ""), SALT_CHARGE);
    }

    private Map<String, Object> getpayinfo(Store.User me, Map<String, String> p) {
        Trade t = trades.get(p.getOrDefault("tradeid", ""));
        if (t == null || t.gk != me.gk) {
            return status(ST_NO_TRADE);
        }
        Map<String, Object> d = balances(wallet(me.gk));
        d.put("status", t.status);
        if (t.vid != 0) {
            d.put("vid", t.vid);
        }
        Map<String, Object> r = status(1);
        r.put("data", d);
        return r;
    }

    /** yuetuoguan: pays an order (tid) from the balance alone. */
    /** vote: a payment into a removal vote (VotePayApi; vid 0 starts one), refused when the vote takes no pledge. */
    private Map<String, Object> payByBalance(Store.User me, Map<String, String> p, String salt, boolean vote) {
        Wallet w = wallet(me.gk);
        int check = checkPwd(w, p.get("password"), salt);
        if (check != 1) {
            return status(check);
        }
        long money = fen(p.get("bybalance"));
        if (money <= 0) {
            return status(ST_WRONG_MONEY);
        }
        if (w.usable < money) {
            return status(ST_LOW_BALANCE);
        }
        int vid = vote ? VotePayApi.pledge(store, me.gk, p, money) : 0;
        if (vote && vid == 0) {
            return status(ST_WRONG_MONEY);
        }
        int tid = toInt(p.get("tid"));
        Trade t = newTrade(me.gk, p.getOrDefault("subject", ""));
        t.bybalance = money;
        t.tid = tid;
        t.order = true;
        settle(t);
        return vote ? status(1, "vid", vid) : status(1);
    }

    /** zhifutuoguan: Alipay pays "money", the balance the rest ("bybalance") once paid. */
    private Map<String, Object> payByAlipay(Store.User me, Map<String, String> p, String salt, boolean redpay) {
        Wallet w = wallet(me.gk);
        long money = fen(p.get("money"));
        long bybalance = fen(p.get("bybalance"));
        if (money <= 0 || bybalance < 0) {
            return status(ST_WRONG_MONEY);
        }
        if (w.usable < bybalance) {
            return status(ST_LOW_BALANCE);
        }
        Trade t = newTrade(me.gk, p.getOrDefault("subject", ""));
        t.money = money;
        t.bybalance = bybalance;
        t.tid = toInt(p.get("tid"));
        t.order = true;
        t.redpay = redpay;
        if (redpay || p.containsKey("vid")) {
            t.orderParams = new LinkedHashMap<>(p);
        }
        return signed(t, p.getOrDefault("a", ""), salt);
    }

    private Map<String, Object> checkpwd(Store.User me, Map<String, String> p) {
        Wallet w = wallet(me.gk);
        int check = checkPwd(w, p.get("password"), SALT_POST_REDBAG, SALT_ROOM_REDBAG);
        if (check != 1) {
            return status(check);
        }
        long money = fen(p.get("money"));
        if (money <= 0) {
            return status(ST_WRONG_MONEY);
        }
        if (w.usable < money) {
            return status(ST_BAG_LOW_BALANCE);
        }
        return status(1);
    }

    private Map<String, Object> withdraw(Store.User me, Map<String, String> p) {
        Wallet w = wallet(me.gk);
        long money = toLong(p.get("money")); // sent in fen
        if (money <= 0) {
            return status(ST_WRONG_MONEY);
        }
        if (w.usable < money) {
            return status(ST_LOW_BALANCE);
        }
        Withdrawal wd = new Withdrawal();
        wd.gk = me.gk;
        wd.money = money;
        wd.mode = toInt(p.get("mode"));
        wd.account = p.getOrDefault("account", "");
        withdrawals.add(wd);
        w.usable -= money;
        w.frozen += money;
        record(w, money, 1, "提现", "", 0);
        Map<String, Object> r = status(1);
        r.put("data", balances(w));
        return r;
    }

    private Map<String, Object> moneyhist(Store.User me, Map<String, String> p) {
        long lastid = toLong(p.get("lastid"));
        List<Record> h = wallet(me.gk).history;
        List<Object> list = new ArrayList<>();
        for (int i = h.size() - 1; i >= 0 && list.size() < 20; i--) {
            Record rc = h.get(i);
            if (lastid > 0 && rc.id >= lastid) {
                continue;
            }
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("id", rc.id);
            o.put("time", rc.time);
            o.put("money", rc.money);
            o.put("dir", rc.dir);
            o.put("subject", rc.subject);
            o.put("tradeid", rc.tradeid);
            o.put("tdid", rc.tdid);
            list.add(o);
        }
        Map<String, Object> r = status(1);
        r.put("data", list);
        return r;
    }

    // ---------------------------------------------------------------- red packets

    private Map<String, Object> sendredbag(Store.User me, Map<String, String> p) {
        Wallet w = wallet(me.gk);
        int check = checkPwd(w, p.get("password"), SALT_CHAT_REDBAG, SALT_POST_REDBAG, SALT_ROOM_REDBAG);
        if (check != 1) {
            return status(check);
        }
        long money = fen(p.get("money"));
        int maxpeople = Math.max(1, toInt(p.get("maxpeople")));
        if (money < maxpeople) {
            return status(ST_WRONG_MONEY);
        }
        if (w.usable < money) {
            return status(ST_BAG_LOW_BALANCE);
        }
        long oid = 0;
        if (toInt(p.get("way")) == 0) {
            oid = PostsApi.of(store).redbagPost(me, p);
            if (oid == 0) {
                return status(404);
            }
        }
        Bag b = new Bag();
        b.oid = oid;
        b.bagid = nextBag++;
        b.from = me.gk;
        b.way = toInt(p.get("way"));
        b.mode = toInt(p.get("mode"));
        b.moneytype = toInt(p.get("moneytype"));
        b.money = money;
        b.left = money;
        b.maxpeople = maxpeople;
        b.blessing = p.getOrDefault("blessing", "");
        b.extext = p.getOrDefault("extext", "");
        b.extext2 = p.getOrDefault("extext2", "");
        b.endtime = toLong(p.get("endtime"));
        b.pubtime = System.currentTimeMillis() / 1000;
        b.roomid = toLong(p.get("roomid"));
        bags.put(b.bagid, b);
        w.usable -= money;
        record(w, money, 1, "发红包", "", 0);
        Map<String, Object> r = status(1);
        r.put("data", b.bagid);
        return r;
    }

    private Map<String, Object> getredbag(Store.User me, Map<String, String> p) {
        Bag b = bags.get(toLong(p.get("bagid")));
        if (b == null) {
            return status(1121);
        }
        if (b.from == me.gk) {
            return status(1124);
        }
        for (Long[] g : b.got) {
            if (g[0] == me.gk) {
                return status(1123);
            }
        }
        long now = System.currentTimeMillis() / 1000;
        if (b.endtime > 0 && now > b.endtime) {
            return status(1125);
        }
        if (b.left <= 0 || b.got.size() >= b.maxpeople) {
            return status(1122);
        }
        // a password packet (mode 3) keeps its password in extext2
        if (b.mode == 3 && !b.extext2.equals(p.getOrDefault("answer", "").trim())) {
            return status(1126);
        }
        int peopleLeft = b.maxpeople - b.got.size();
        long share;
        if (peopleLeft == 1) {
            share = b.left;
        } else if (b.moneytype == 1) {
            share = b.money / b.maxpeople;
        } else {
            // luck: between 1 fen and twice the mean of what is left, leaving 1 fen for each of the rest
            long max = Math.min(b.left - (peopleLeft - 1), 2 * b.left / peopleLeft);
            share = 1 + (max > 1 ? (long) (random.nextDouble() * (max - 1)) : 0);
        }
        b.left -= share;
        b.got.add(new Long[]{me.gk, share, now});
        book(me.gk, share, 0, "领红包", "", 0);
        Map<String, Object> r = status(1);
        r.put("data", yuan(share));
        return r;
    }

    private Map<String, Object> redbagdispatch(Map<String, String> p) {
        Bag b = bags.get(toLong(p.get("bagid")));
        if (b == null) {
            return status(1121);
        }
        long lastid = toLong(p.get("lastid"));
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < b.got.size(); i++) {
            if (i + 1 <= lastid) {
                continue;
            }
            Long[] g = b.got.get(i);
            Store.User u = store.user(g[0]);
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("mid", i + 1);
            o.put("bagid", b.bagid);
            o.put("globalkey", g[0]);
            o.put("name", u == null ? "" : u.name);
            o.put("avatar", u == null ? "" : u.avatar);
            o.put("money", yuan(g[1]));
            o.put("time", g[2]);
            list.add(o);
        }
        Map<String, Object> r = status(1);
        r.put("data", list);
        return r;
    }

    private Map<String, Object> mypub(Store.User me, Map<String, String> p) {
        long lastid = toLong(p.get("lastid"));
        List<Object> list = new ArrayList<>();
        List<Bag> all = new ArrayList<>(bags.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            Bag b = all.get(i);
            if (b.from != me.gk || (lastid > 0 && b.bagid >= lastid)) {
                continue;
            }
            list.add(bagJson(b));
        }
        Map<String, Object> r = status(1);
        r.put("data", list);
        return r;
    }

    /** The packets that went out with these posts, as the feeds list them ("redbag", matched by oid). */
    static List<Object> postBags(Store store, List<Long> dids) {
        PayApi pay = BY_STORE.get(store);
        List<Object> list = new ArrayList<>();
        synchronized (pay) {
            for (Bag b : pay.bags.values()) {
                if (b.oid != 0 && dids.contains(b.oid)) {
                    Map<String, Object> o = bagJson(b);
                    o.put("oid", b.oid);
                    // the client checks a typed password against it before grabbing
                    o.put("extext2", b.extext2);
                    list.add(o);
                }
            }
        }
        return list;
    }

    private static Map<String, Object> bagJson(Bag b) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("bagid", b.bagid);
        o.put("globalkey", b.from);
        o.put("blessing", b.blessing);
        o.put("endtime", b.endtime);
        o.put("extext", b.extext);
        o.put("maxpeople", b.maxpeople);
        o.put("money", yuan(b.money));
        o.put("moneyleft", yuan(b.left));
        o.put("moneytype", b.moneytype);
        o.put("peopleleft", b.maxpeople - b.got.size());
        o.put("pubtime", b.pubtime);
        o.put("type", b.mode);
        o.put("status", b.left > 0 ? 1 : 2);
        return o;
    }

    // ---------------------------------------------------------------- merchant red packets

    private Map<String, Object> bussign(Store.User me, Map<String, String> p) {
        String name = p.getOrDefault("name", "").trim();
        if (name.isEmpty()) {
            return status(0);
        }
        Merchant m = merchants.computeIfAbsent(me.gk, k -> new Merchant());
        m.name = name;
        m.present = p.getOrDefault("present", "");
        m.logourl = p.getOrDefault("logourl", "");
        m.imgurl = p.getOrDefault("imgurl", "");
        m.roomid = p.getOrDefault("roomid", "");
        m.busweb = p.getOrDefault("busweb", "");
        Map<String, Object> r = status(1);
        r.put("data", m.name);
        return r;
    }

    private Map<String, Object> busread(Store.User me) {
        // a user who has not set a merchant page yet reads it empty
        Merchant m = merchants.getOrDefault(me.gk, new Merchant());
        Map<String, Object> d = merchantJson(m);
        d.put("blessing", m.blessing);
        Map<String, Object> r = status(1);
        r.put("data", d);
        return r;
    }

    /** Merchant packet paid from the balance: count shares of bybalance. */
    private Map<String, Object> merchantPayByBalance(Store.User me, Map<String, String> p) {
        if (!merchants.containsKey(me.gk)) {
            return status(1047);
        }
        Wallet w = wallet(me.gk);
        int check = checkPwd(w, p.get("password"), SALT_REDPAY);
        if (check != 1) {
            return status(check);
        }
        long money = fen(p.get("bybalance"));
        int count = toInt(p.get("count"));
        if (money <= 0 || count <= 0 || money < count) {
            return status(ST_WRONG_MONEY);
        }
        if (w.usable < money) {
            return status(ST_LOW_BALANCE);
        }
        w.usable -= money;
        record(w, money, 1, p.getOrDefault("subject", "红包"), "", 0);
        newMerchantBag(me.gk, p, money);
        return status(1);
    }

    private Map<String, Object> merchantPayByAlipay(Store.User me, Map<String, String> p) {
        if (!merchants.containsKey(me.gk)) {
            return status(1047);
        }
        int count = toInt(p.get("count"));
        if (count <= 0 || fen(p.get("money")) + fen(p.get("bybalance")) < count) {
            return status(ST_WRONG_MONEY);
        }
        return payByAlipay(me, p, SALT_REDPAY, true);
    }

    /**
     * A paid merchant packet: offered to the other users its mode picks (1 anyone, 3 men, 4 women;
     * 2, one trade, anyone with the merchant's trade), five per share at most, each told by a
     * message-centre notice ('M' 'y') that comes with the offline messages.
     */
    private void newMerchantBag(long from, Map<String, String> p, long money) {
        Merchant m = merchants.get(from);
        MerchantBag b = new MerchantBag();
        b.rid = nextRid++;
        b.from = from;
        b.way = toInt(p.get("way"));
        b.mode = toInt(p.get("mode"));
        b.modevalue = p.getOrDefault("modevalue", "");
        b.name = m == null ? "" : m.name;
        b.blessing = p.getOrDefault("blessing", "");
        b.money = money;
        b.left = money;
        b.count = toInt(p.get("count"));
        b.endtime = toLong(p.get("endtime"));
        b.createtime = System.currentTimeMillis() / 1000;
        if (m != null) {
            m.blessing = b.blessing;
        }
        merchantBags.put(b.rid, b);
        Store.User sender = store.user(from);
        for (Store.User u : store.users()) {
            if (b.offers.size() >= b.count * 5L) {
                break;
            }
            if (u.gk == from || (b.mode == 3 && u.sex != 1) || (b.mode == 4 && u.sex != 2)
                    || (b.mode == 2 && sender != null && u.area != sender.area)) {
                continue;
            }
            b.offers.add(new long[]{nextOffer++, u.gk});
            Store.OffMsg n = new Store.OffMsg();
            n.from = from;
            n.msgid = System.nanoTime() & 0x7FFFFFFFL;
            n.date = b.createtime;
            n.type = 'M';
            n.control = 1;
            Map<String, Object> j = new LinkedHashMap<>();
            j.put("u", b.name);
            j.put("o", 0);
            j.put("d", b.rid);
            n.msg = "y" + Json.write(j);
            store.storeOffline(u.gk, n);
        }
    }

    /** The merchant packets offered to me, newest last; status 1 open, 2 got, 3 all gone, 4 expired. */
    private Map<String, Object> redbaglist(Store.User me, Map<String, String> p) {
        long lastid = toLong(p.get("lastid"));
        List<Object> list = new ArrayList<>();
        for (MerchantBag b : merchantBags.values()) {
            for (long[] o : b.offers) {
                if (o[1] == me.gk && (lastid <= 0 || o[0] < lastid)) {
                    list.add(merchantBagJson(b, me.gk, o[0]));
                }
            }
        }
        while (list.size() > 20) {
            list.remove(0);
        }
        Map<String, Object> r = status(1);
        r.put("data", list);
        return r;
    }

    private Map<String, Object> qiangredbag(Store.User me, Map<String, String> p) {
        MerchantBag b = merchantBags.get(toLong(p.get("rid")));
        long aid = 0;
        if (b != null) {
            for (long[] o : b.offers) {
                if (o[1] == me.gk) {
                    aid = o[0];
                }
            }
        }
        if (aid == 0) {
            return status(404);
        }
        if (!b.got.containsKey(me.gk) && merchantStatus(b, me.gk) == 1) {
            int left = b.count - b.got.size();
            long share;
            if (left == 1) {
                share = b.left;
            } else if (b.way == 1) {
                share = b.money / b.count;
            } else {
                long max = Math.min(b.left - (left - 1), 2 * b.left / left);
                share = 1 + (max > 1 ? (long) (random.nextDouble() * (max - 1)) : 0);
            }
            b.left -= share;
            b.got.put(me.gk, new long[]{share, System.currentTimeMillis() / 1000});
            book(me.gk, share, 0, "领红包", "", 0);
        }
        Map<String, Object> d = merchantBagJson(b, me.gk, aid);
        Merchant m = merchants.get(b.from);
        Store.Room room = m == null ? null : store.room(toLong(m.roomid));
        // the merchant's community, as its page opens it
        d.put("creategk", room == null ? b.from : room.creategk);
        d.put("roomname", room == null ? "" : room.name);
        d.put("jointype", room == null ? "" : String.valueOf(room.jointype));
        if (room != null) {
            d.put("allread", String.valueOf(room.allread));
        }
        Map<String, Object> r = status(1);
        r.put("data", d);
        return r;
    }

    private Map<String, Object> myfredbag(Store.User me, Map<String, String> p) {
        long lastid = toLong(p.get("lastid"));
        List<Object> list = new ArrayList<>();
        List<MerchantBag> all = new ArrayList<>(merchantBags.values());
        for (int i = all.size() - 1; i >= 0 && list.size() < 20; i--) {
            MerchantBag b = all.get(i);
            if (b.from == me.gk && (lastid <= 0 || b.rid < lastid)) {
                Map<String, Object> o = merchantBagJson(b, 0, b.rid);
                o.put("status", String.valueOf(b.left <= 0 ? 3 : isExpired(b) ? 4 : 1));
                list.add(o);
            }
        }
        Map<String, Object> r = status(1);
        r.put("data", list);
        return r;
    }

    private Map<String, Object> redbaggeted(Store.User me, Map<String, String> p) {
        MerchantBag b = merchantBags.get(toLong(p.get("rid")));
        if (b == null || b.from != me.gk) {
            return status(404);
        }
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Long, long[]> g : b.got.entrySet()) {
            Store.User u = store.user(g.getKey());
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("rid", b.rid);
            o.put("qglobalkey", g.getKey());
            o.put("qname", u == null ? "" : u.name);
            o.put("qavatar", u == null ? "" : u.avatar);
            o.put("qmoney", yuan(g.getValue()[0]));
            o.put("createtime", g.getValue()[1]);
            list.add(o);
        }
        Map<String, Object> r = status(1);
        r.put("data", list);
        r.put("ycount", String.valueOf(b.got.size()));
        r.put("countleft", String.valueOf(b.count - b.got.size()));
        return r;
    }

    private boolean isExpired(MerchantBag b) {
        return b.endtime > 0 && System.currentTimeMillis() / 1000 > b.endtime;
    }

    private int merchantStatus(MerchantBag b, long gk) {
        if (b.got.containsKey(gk)) {
            return 2;
        }
        if (b.left <= 0 || b.got.size() >= b.count) {
            return 3;
        }
        return isExpired(b) ? 4 : 1;
    }

    private Map<String, Object> merchantBagJson(MerchantBag b, long viewer, long aid) {
        Merchant m = merchants.get(b.from);
        Map<String, Object> o = m == null ? new LinkedHashMap<>() : merchantJson(m);
        o.put("aid", aid);
        o.put("rid", b.rid);
        o.put("globalkey", String.valueOf(b.from));
        o.put("name", b.name);
        o.put("blessing", b.blessing);
        o.put("money", yuan(b.money));
        o.put("count", String.valueOf(b.count));
        o.put("way", String.valueOf(b.way));
        o.put("mode", String.valueOf(b.mode));
        o.put("modevalue", b.modevalue);
        o.put("endtime", b.endtime);
        o.put("createtime", b.createtime);
        o.put("status", String.valueOf(viewer == 0 ? 1 : merchantStatus(b, viewer)));
        long[] got = viewer == 0 ? null : b.got.get(viewer);
        o.put("qmoney", got == null ? "" : yuan(got[0]));
        o.put("gettime", got == null ? "" : String.valueOf(got[1]));
        return o;
    }

    private static Map<String, Object> merchantJson(Merchant m) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("name", m.name);
        d.put("present", m.present);
        d.put("logourl", m.logourl);
        d.put("imgurl", m.imgurl);
        d.put("roomid", m.roomid);
        d.put("busweb", m.busweb);
        d.put("allread", "1");
        return d;
    }

    // ---------------------------------------------------------------- invoices

    private Map<String, Object> fapiaolist(Store.User me) {
        List<Object> list = new ArrayList<>();
        for (Fapiao f : fapiaos.getOrDefault(me.gk, Collections.emptyList())) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("fid", f.fid);
            o.putAll(f.f);
            list.add(o);
        }
        Map<String, Object> r = status(1);
        r.put("data", list);
        return r;
    }

    /** Invoice titles kept per user (514 beyond). */
    private static final int MAX_FAPIAO = 10;

    private static final String[] FAPIAO_KEYS = {"comname", "swdjhao", "bankcardno", "bankname", "office", "addr",
            "contact", "telphone", "phone", "memo", "kuaidi"};

    private Map<String, Object> savefapiao(Store.User me, Map<String, String> p, boolean add) {
        List<Fapiao> mine = fapiaos.computeIfAbsent(me.gk, k -> new ArrayList<>());
        Fapiao f = null;
        if (add) {
            if (p.getOrDefault("comname", "").trim().isEmpty()) {
                return status(0);
            }
            if (mine.size() >= MAX_FAPIAO) {
                return status(514);
            }
            f = new Fapiao();
            f.fid = nextFapiao++;
            mine.add(f);
        } else {
            long fid = toLong(p.get("fid"));
            for (Fapiao x : mine) {
                if (x.fid == fid) {
                    f = x;
                }
            }
            if (f == null) {
                return status(404);
            }
        }
        for (String k : FAPIAO_KEYS) {
            f.f.put(k, p.getOrDefault(k, ""));
        }
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("fid", f.fid);
        o.putAll(f.f);
        Map<String, Object> r = status(1);
        r.put("data", o);
        return r;
    }

    // ---------------------------------------------------------------- VIP

    private Map<String, Object> paylist(Map<String, String> p) {
        int level = toInt(p.get("level"));
        if (level < 1 || level >= VIP_PRICES.length) {
            return status(0);
        }
        List<Object> price = new ArrayList<>();
        for (long[] pr : VIP_PRICES[level]) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("day", String.valueOf(pr[0]));
            o.put("biao", yuan(pr[1]));
            o.put("yuan", yuan(pr[1] * 12 / 10));
            price.add(o);
        }
        List<Object> data = new ArrayList<>();
        for (String power : VIP_POWERS[level].split("\n")) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("power", power);
            data.add(o);
        }
        Map<String, Object> r = status(1);
        r.put("price", price);
        r.put("data", data);
        return r;
    }

    private Map<String, Object> memplist(Store.User me) {
        Wallet w = wallet(me.gk);
        Map<String, Object> d = new LinkedHashMap<>();
        for (int l = 1; l <= 3; l++) {
            d.put("l" + l + "start", w.vipStart[l]);
            d.put("l" + l + "end", w.vipEnd[l]);
        }
        Map<String, Object> r = status(1);
        r.put("data", d);
        return r;
    }

    /**
     * Opens a membership for globalkey, paid by the user whose session this is (a gift when the
     * two differ): it takes one paid VIP order of that level and length.
     */
    private Map<String, Object> cremem(Map<String, String> p) {
        Store.User payer = store.userBySession(p.get("session"));
        Store.User to = store.user(toLong(p.get("globalkey")));
        if (payer == null || to == null) {
            return status(201);
        }
        int level = toInt(p.get("level"));
        int day = toInt(p.get("day"));
        Wallet pw = wallet(payer.gk);
        long key = level * 100000L + day;
        Integer n = pw.paidVip.get(key);
        if (n == null || n <= 0) {
            return status(ST_NO_TRADE);
        }
        pw.paidVip.put(key, n - 1);
        Wallet tw = wallet(to.gk);
        long now = System.currentTimeMillis() / 1000;
        long from = Math.max(now, tw.vipEnd[level]);
        if (tw.vipEnd[level] < now) {
            tw.vipStart[level] = now;
        }
        tw.vipEnd[level] = from + day * 86400L;
        Map<String, Object> r = status(1);
        r.put("data", new ArrayList<Object>());
        return r;
    }

    /** The VIP order (level, days) whose price is this many fen, or 0. */
    private static long vipOrder(int days, long fen) {
        for (int l = 1; l < VIP_PRICES.length; l++) {
            for (long[] pr : VIP_PRICES[l]) {
                if (pr[0] == days && pr[1] == fen) {
                    return l * 100000L + days;
                }
            }
        }
        return 0;
    }

    // ---------------------------------------------------------------- helpers

    synchronized Wallet wallet(long gk) {
        return wallets.computeIfAbsent(gk, k -> new Wallet());
    }

    private Trade newTrade(long gk, String subject) {
        Trade t = new Trade();
        t.tradeid = String.format("%d%06d", System.currentTimeMillis() / 1000, nextTrade++);
        t.gk = gk;
        t.subject = subject;
        trades.put(t.tradeid, t);
        return t;
    }

    /** Books a paid trade: Alipay's part comes in, the whole order goes out. */
    private void settle(Trade t) {
        Wallet w = wallet(t.gk);
        if (t.money > 0) {
            book(t.gk, t.money, 0, t.subject.isEmpty() ? "充值" : t.subject, t.tradeid, t.tid);
        }
        long out = t.order ? t.bybalance + t.money : 0;
        if (out > 0) {
            w.usable -= out;
            record(w, out, 1, t.subject, t.tradeid, t.tid);
            if (t.redpay) {
                newMerchantBag(t.gk, t.orderParams, out);
            } else if (t.orderParams != null) {
                t.vid = VotePayApi.pledge(store, t.gk, t.orderParams, out);
            }
            long vip = vipOrder(t.tid, out);
            if (vip != 0) {
                w.paidVip.merge(vip, 1, Integer::sum);
            }
        }
        t.status = 2;
    }

    private void book(long gk, long fen, int dir, String subject, String tradeid, int tdid) {
        Wallet w = wallet(gk);
        w.usable += dir == 0 ? fen : -fen;
        record(w, fen, dir, subject, tradeid, tdid);
    }

    private void record(Wallet w, long fen, int dir, String subject, String tradeid, int tdid) {
        Record rc = new Record();
        rc.id = nextRecord++;
        rc.time = System.currentTimeMillis() / 1000;
        rc.money = fen;
        rc.dir = dir;
        rc.subject = subject;
        rc.tradeid = tradeid;
        rc.tdid = tdid;
        w.history.add(rc);
    }

    /** b and e = crypt(crypt(a.b) + salt)[8:24], with the order string Alipay gets. */
    private Map<String, Object> signed(Trade t, String a, String salt) {
        String b = store.randomHex(8);
        String e = Crypt.crypt(Crypt.crypt(a + "." + b) + salt).substring(8, 24);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("b", b);
        d.put("e", e);
        d.put("payinfo", "out_trade_no=\"" + t.tradeid + "\"&subject=\"" + t.subject + "\"&total_fee=\""
                + yuan(t.money) + "\"");
        d.put("tradeid", t.tradeid);
        Map<String, Object> r = status(1);
        r.put("data", d);
        return r;
    }

    /**
     * 1 when given = crypt(stored + one of the salts) (after a reset: the stored value, for the
     * reset key alone), 513 when no password is set, else 200.
     */
    static int checkPwd(Wallet w, String given, String... salts) {
        if (w.pwd.isEmpty()) {
            return ST_NO_PWD;
        }
        for (String salt : salts) {
            if (w.reset ? salt.equals(Crypt.RESET_KEY) && w.pwd.equals(given) : Crypt.crypt(w.pwd + salt).equals(given)) {
                return 1;
            }
        }
        return ST_WRONG_PWD;
    }

    private static Map<String, Object> balances(Wallet w) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("usablemoney", w.usable / 100.0);
        d.put("frozenmoney", w.frozen / 100.0);
        d.put("taskfrozen", 0.0);
        return d;
    }

    /** "12.5" -> 1250 fen; unparsable -> 0. */
    static long fen(String yuan) {
        if (yuan == null) {
            return 0;
        }
        try {
            return new BigDecimal(yuan.trim()).movePointRight(2).setScale(0, RoundingMode.DOWN).longValueExact();
        } catch (NumberFormatException | ArithmeticException e) {
            return 0;
        }
    }

    static String yuan(long fen) {
        return BigDecimal.valueOf(fen).movePointLeft(2).setScale(2, RoundingMode.UNNECESSARY).toPlainString();
    }
}
