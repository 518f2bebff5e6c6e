/*
 * Shared mutable list of user ids; it is empty until code adds entries.
 */
package cn.edu.pellazo.aicfe.goots.base;

import java.util.ArrayList;
import java.util.List;

/**
 * 测试账号:不受登录开关和辅导时间限制
 */
public final class TestUserIds {
    public static final List<String> userIds = new ArrayList<>();
}
