package com.selmelia.backend;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * In-memory state of the backend replacement: accounts and what each area keeps. Areas add their own
 * maps here; nothing is canned, all of it is written by requests (or by a test through this object).
 */
public class BackendState {

    public static final class Account {
        public String account;      // e-mail or phone number the user signs in with
        public String password;
        public int clientSn;
        public String token;
        public String name;
        public int brandId = 1;
        public int clientStatus = 1;
    }

    private final AtomicInteger nextClientSn = new AtomicInteger(100001);
    /** by account (e-mail or phone) */
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();

    public Account addAccount(String account, String password, String name) {
        Account a = new Account();
        a.account = account;
        a.password = password;
        a.name = name;
        a.clientSn = nextClientSn.getAndIncrement();
        a.token = java.util.UUID.randomUUID().toString().replace("-", "");
        accounts.put(account, a);
        return a;
    }

    public Account byClientSn(String clientSn) {
        for (Account a : accounts.values()) {
            if (String.valueOf(a.clientSn).equals(clientSn)) {
                return a;
            }
        }
        return null;
    }
}
