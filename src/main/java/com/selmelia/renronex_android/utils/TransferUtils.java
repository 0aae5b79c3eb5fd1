/*
 * Fills URL placeholders with the logged-in user's profile values. updateTransferUrlKey reflects
 * over the user data bean to build a static map from "{fieldName}" to the field's string value.
 * transferUrl builds that map when it is empty and substitutes each key. clear empties the map, so
 * the next call rebuilds it.
 */
package com.selmelia.renronex_android.utils;

import com.selmelia.business.databean.login.UserDataBean;
import com.selmelia.business.module.login.UserDataUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TransferUtils {

    private final static String TAG = TransferUtils.class.getSimpleName();

    public static HashMap<String, String> transferUrlKey;

    /**
     * 更新url对照表
     */
    public static void updateTransferUrlKey() {
        //没有登入则返回
        if (!UserDataUtils.isLogin()) return;

        if (transferUrlKey == null) transferUrlKey = new HashMap<String, String>();
        // Cleared before refilling so that values from an earlier user do not linger.
        transferUrlKey.clear();

        UserDataBean.Data data = UserDataUtils.getUserDataBean();

        Field[] fields = data.getClass().getDeclaredFields();
        try {
            for (Field field : fields) {
                field.setAccessible(true);
                // Skips null values, empty values and the account field; getDeclaredFields sees
                // only fields declared on the bean's own class.
                if (field.get(data) != null && !"".equals(field.get(data).toString()) && !"account".equals(field.getName())) {
                    transferUrlKey.put("{" + field.getName() + "}", field.get(data).toString());
                }
            }
        } catch (Exception e) {
            // A reflection failure leaves whatever entries were added before it.
            return;
        }


    }

    /**
     * 对象url进行转换
     *
     * @param url 原始url
     * @return 转换后的url
     */
    public static String transferUrl(String url) {
        //没有登入则返回
        if (!UserDataUtils.isLogin()) return url;

        if (transferUrlKey == null || transferUrlKey.size() == 0) updateTransferUrlKey();

        String transferUrl = url;
        Iterator<Map.Entry<String, String>> iter = transferUrlKey.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            // A key at index 0 is not matched. Otherwise every occurrence is replaced, e.g.
            // "path?id={userId}" with userId 42 becomes "path?id=42".
            if (url.indexOf(key) > 0) {
                transferUrl = transferUrl.replace(key, entry.getValue());
            }
        }
        return transferUrl;
    }

    /**
     * 清除内存
     */
    public static void clear() {
        if (transferUrlKey != null) transferUrlKey.clear();
    }
}
