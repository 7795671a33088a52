package com.evrerel.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * The pay SDK's account server (redpacket/api/*.html): the wallet account of a user, its pay
 * password, SMS codes and cash withdrawals, kept with the wallets of seed/moments.json. Each request
 * is signed with the account's pay token (the one redpack/pay_token gave, or a renewed one) and each
 * answer is signed the same way. No money is paid in here: a withdrawal is a request on record.
 */
public class PayPart implements StubServer.Part {

    private static final String API = "redpacket/api/";

    @Override
    public boolean handle(StubServer.Request r, StubServer server) throws IOException {
        if (!r.name.startsWith(API) || !r.name.endsWith(".html")) {
            return false;
        }
        String op = r.name.substring(API.length(), r.name.length() - ".html".length());
        JSONObject in = JSON.parseObject(new String(r.body, StandardCharsets.UTF_8));
        JSONObject data = server.data("moments");
        synchronized (data) {
            String uid = in.getString("account_phone");
            JSONObject tokens = table(data, "paytokens"), passwords = table(data, "paypasswords");
            String token = tokens.getString(uid);
            if (token == null || !sign(in, token).equals(in.getString("verify_code"))) {
                r.json(answer("401", "token已失效"));
                return true;
            }
            JSONObject out;
            switch (op) {
                case "queryUserInfo":
                    out = answer("200", "成功");
                    JSONObject me = new JSONObject(true);
                    me.put("account_phone", uid);
                    me.put("account_balance", data.getJSONObject("wallets").getIntValue(uid));
                    me.put("account_password", passwords.containsKey(uid) ? "1" : "0");
                    // signed as the app reads it back: the array's JSON text
                    out.put("data", new JSONArray().fluentAdd(me));
                    break;
                case "recreateToken":
                    token = UUID.randomUUID().toString();
                    tokens.put(uid, token);
                    out = answer("200", "成功").fluentPut("token", token);
                    break;
                case "setChargecode":
                    passwords.put(uid, in.getString("account_password"));
                    out = answer("200", "设置成功");
                    break;
                case "editChargecode":
                    if (in.getString("account_old_password").equals(passwords.getString(uid))) {
                        passwords.put(uid, in.getString("account_new_password"));
                        out = answer("200", "修改成功");
                    } else {
                        out = answer("402", "原密码错误");
                    }
                    break;
                case "verifyChargecode":
                    out = in.getString("account_password").equals(passwords.getString(uid)) ? answer("200", "成功")
                            : answer("402", "支付密码错误");
                    break;
                case "createMessageCode":
                    // the code goes to the phone by a text message
                    table(data, "smscodes").put(uid, String.format("%06d", new java.util.Random().nextInt(1000000)));
                    StubServer.TEXTS.add(new String[]{uid, "支付验证码：" + table(data, "smscodes").getString(uid)});
                    out = answer("200", "验证码已发送");
                    break;
                case "verifyMessageCode":
                    // a right code resets the account: the pay password is gone, to be set anew
                    if (in.getString("phone_txt") != null && in.getString("phone_txt").equals(table(data, "smscodes").remove(uid))) {
                        passwords.remove(uid);
                        out = answer("200", "成功");
                    } else {
                        out = answer("403", "验证码错误");
                    }
                    break;
                case "drawCash": {
                    JSONObject wallets = data.getJSONObject("wallets");
                    int price = in.getIntValue("price");
                    if (price <= 0 || price > wallets.getIntValue(uid)) {
                        out = answer("405", "余额不足");
                        break;
                    }
                    wallets.put(uid, wallets.getIntValue(uid) - price);
                    JSONArray asked = data.getJSONArray("withdrawals");
                    if (asked == null) {
                        data.put("withdrawals", asked = new JSONArray());
                    }
                    asked.add(new JSONObject().fluentPut("uid", uid).fluentPut("price", price)
                            .fluentPut("account_ali", in.getString("account_ali")).fluentPut("ali_name", in.getString("ali_name")));
                    out = answer("200", "提现申请已提交");
                    break;
                }
                default:
                    r.reply(404, "text/plain", op.getBytes(StandardCharsets.UTF_8));
                    return true;
            }
            if (token != null && !op.equals("recreateToken")) {
                out.put("verify_code", sign(out, token));
            }
            r.json(out);
        }
        return true;
    }

    private static JSONObject answer(String code, String msg) {
        return new JSONObject(true).fluentPut("result_code", code).fluentPut("result_msg", msg);
    }

    private static JSONObject table(JSONObject data, String name) {
        if (data.getJSONObject(name) == null) {
            data.put(name, new JSONObject());
        }
        return data.getJSONObject(name);
    }

    /** The pay SDK's check code: the fields but verify_code, sorted by name, as k=v&, then the token; MD5. */
    static String sign(Map<String, Object> fields, String token) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : new TreeMap<>(fields).entrySet()) {
            if (!e.getKey().equals("verify_code") && !e.getKey().equals("verifyCode")) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.append(token).toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
