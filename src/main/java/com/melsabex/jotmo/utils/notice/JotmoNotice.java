/*
 * Looks up this app's currently posted status-bar notifications whose ids were sent from Flutter,
 * and replies with a list of maps describing them. handle stores the call, reply and context, and
 * for its one known method name runs queryNotificationsByIds, which reads those fields. For each
 * match, the query logs common fields and then builds a detail map. The extras Bundle goes through
 * toFlutterMap and safeConvert, and every declared Notification field goes through
 * collectNotificationFields and extractValue. The whole list goes back once through result.success
 * after the loop.
 */
package com.melsabex.jotmo.utils.notice;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JotmoNotice {
    /**
     * These fields are set on every handle call and read by queryNotificationsByIds, so each
     * request overwrites the previous one's call and reply.
     */
    MethodCall call;
    MethodChannel.Result result;
    Context context;

    public void handle(@NonNull MethodCall call, @NonNull MethodChannel.Result result, Context context) {
        this.call = call;
        this.result = result;
        this.context = context;
        if (call.method.contentEquals("JotmoNotice.queryNotificationsByIds")) {
            this.queryNotificationsByIds();
        }
    }

    /**
     * 将 Android 的 Bundle 转为 Flutter 可接受的 Map&lt;String, Object&gt;。<br>
     * 数组转为 List，其他非标准类型会转换为字符串（含嵌套 Bundle 等）。
     */
    private static Map<String, Object> toFlutterMap(Bundle bundle) {
        Map<String, Object> result = new HashMap<>();
        // A null Bundle gives an empty map rather than null.
        if (bundle == null) return result;
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            result.put(key, safeConvert(value));
        }
        return result;
    }
    /**
     * 安全地将任意值转换为 Flutter 可接受的类型。
     * - 基本类型和 String 直接返回。
     * - 数组转成 List（递归转换）。
     * - 其他对象（包括 Bundle、PendingIntent 等）调用 toString() 转为字符串。
     */
    private static Object safeConvert(Object value) {
        // Character is not in the pass-through list, so it falls to the final toString. A nested
        // Bundle also becomes its toString text here, whereas extractValue turns it into a map.
        if (value == null) return null;
        // Flutter MethodChannel 支持的基本类型
        if (value instanceof Boolean || value instanceof Byte || value instanceof Short
                || value instanceof Integer || value instanceof Long || value instanceof Float
                || value instanceof Double || value instanceof String) {
            return value;
        }
        // 字符序列转为 String
        if (value instanceof CharSequence) {
            // Spanned text, such as a styled title, is flattened to plain text and loses its
            // styling.
            return value.toString();
        }
        // 数组转为 List（递归转换每个元素）
        if (value.getClass().isArray()) {
            // Reflection handles primitive and object arrays alike; for example, an int[] holding
            // 1 and 2 becomes the list [1, 2].
            int length = Array.getLength(value);
            List<Object> list = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                list.add(safeConvert(Array.get(value, i)));
            }
            return list;
        }
        // 其他所有对象（包括 Bundle、PendingIntent、Action 等）转为字符串
        return value.toString();
    }


    // 核心提取函数
    private Map<String, Object> collectNotificationFields(Notification obj) {
        Map<String, Object> result = new HashMap<>();
        // getDeclaredFields covers only fields declared on the runtime class itself, static ones
        // included, and none inherited from superclasses.
        Field[] fields = obj.getClass().getDeclaredFields();

        for (Field field : fields) {
            field.setAccessible(true); // 允许访问私有字段
            try {
                Object value = field.get(obj);
                result.put(field.getName(), extractValue(value));
            } catch (Exception e) {
                // A field that cannot be read is recorded as an error string under its own name,
                // so one failure does not abort the rest of the map.
                result.put(field.getName(), "error:" + e.getMessage());
            }
        }

        return result;
    }

    // 值的通用转换器（处理特殊类型）
    private Object extractValue(Object value) {
        if (value == null) return null;

        // 基本类型直接保留
        if (value instanceof String ||
                value instanceof Number ||
                value instanceof Boolean) {
            // Any Number subclass is kept as is, which is a broader check than the boxed types
            // listed in safeConvert.
            return value;
        }

        // 处理 Bundle（extras）
        if (value instanceof Bundle) {
            // Bundle entries are converted recursively, so nested Bundles become nested maps.
            Bundle bundle = (Bundle) value;
            Map<String, Object> bundleMap = new HashMap<>();
            for (String key : bundle.keySet()) {
                bundleMap.put(key, extractValue(bundle.get(key)));
            }
            return bundleMap;
        }

        // 数组转为 List（递归转换每个元素）
        if (value.getClass().isArray()) {
            int length = Array.getLength(value);
            List<Object> list = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                list.add(extractValue(Array.get(value, i)));
            }
            return list;
        }

        // 其他对象转为字符串
        return value.toString();
    }

    /**
     * 根据参数 "ids" 中的通知 id 从系统通知栏获取通知详情。
     *
     * @return 通知详情 Map 列表（包含 id、title、text、groupKey、extras、original），同时通过 result 返回
     */
    private List<Map<String, Object>> queryNotificationsByIds() {
        // 1. 读取参数
        List<Integer> ids = call.argument("ids");

        // 2. 获取系统通知管理器
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only notifications still showing are seen. A requested id with no active notification is
        // simply absent from the reply, and an empty ids list yields an empty list.
        StatusBarNotification[] activeNotifications = nm.getActiveNotifications();
        List<Map<String, Object>> result = new ArrayList<>();
        for (StatusBarNotification sbn : activeNotifications) {
            int notificationId = sbn.getId();
            // ids must be present in the arguments. Matching runs over active notifications, not
            // over ids, so repeating an id in the request adds nothing, while two active
            // notifications sharing an id under different tags both match.
            if (ids.contains(notificationId)) {
                Notification notification = sbn.getNotification();
                // The logging sits inside a Throwable catch, so a failure while printing does not
                // stop the detail map from being built.
                try {
                    if (notification.actions != null) {
                        for (int i = 0; i < notification.actions.length; i++) {
                            Notification.Action action = notification.actions[i];
                            Log.d("通知信息", String.format("action[%d]: icon=%d, title=%s, intent=%s",
                                    i, action.icon, action.title, action.actionIntent));
                        }
                    }
                    Log.d("通知信息", "when: " + notification.when);
                    Log.d("通知信息", "id: " + notification.icon);
                    Log.d("通知信息", "priority: " + notification.priority);
                    Log.d("通知信息", "defaults: " + notification.defaults);
                    Log.d("通知信息", "flags: " + notification.flags);
                    Log.d("通知信息", "tickerText: " + notification.tickerText);
                    Log.d("通知信息", "contentIntent: " + notification.contentIntent);
                    Log.d("通知信息", "deleteIntent:  " + notification.deleteIntent);
                    Log.d("通知信息", "category: " + notification.category);
                    Log.d("通知信息", "channelId: " + notification.getChannelId());
                    Log.d("通知信息", "group: " + notification.getGroup());
                    Log.d("通知信息", "sortKey: " + notification.getSortKey());
                    Log.d("通知信息", "extras (via API): " + notification.extras);
                } catch (Throwable t) {
                    Log.w("通知信息", "print common fields failed", t);
                }
                Bundle extras = notification.extras;

                // 提取基本信息
                // Read as CharSequence: styled title and text are not Strings.
                String title = String.valueOf(extras.getCharSequence(Notification.EXTRA_TITLE, ""));
                // A missing text key, like a missing title, gives an empty string through the
                // default.
                String text = String.valueOf(extras.getCharSequence(Notification.EXTRA_TEXT, ""));
                // getGroup returns null for a notification with no group, so groupKey may be null
                // in the map.
                String groupKey = notification.getGroup();
                Map<String, Object> extrasMap = toFlutterMap(extras);
                // original holds every declared Notification field by name, so its keys follow the
                // platform's Notification class.
                Map<String, Object> original = collectNotificationFields(notification);
                // 3. 构建通知详情 Map
                Map<String, Object> noticeDetail = new HashMap<>();
                noticeDetail.put("id", notificationId);
                noticeDetail.put("title", title);
                noticeDetail.put("text", text);
                noticeDetail.put("groupKey", groupKey);
                noticeDetail.put("extras", extrasMap);
                noticeDetail.put("original",original);
                Log.d("通知信息", noticeDetail.toString());
                Log.d("通知信息", "======================");
                result.add(noticeDetail);
            }
        }
        // The reply is sent once with all matches, and the returned list is the same object.
        this.result.success(result);
        return result;

    }
}
