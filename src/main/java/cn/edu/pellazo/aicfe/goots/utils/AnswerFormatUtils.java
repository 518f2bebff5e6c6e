/*
 * Splits a photo-search answer HTML page into a bean: everything through the opening body tag
 * becomes head, everything from the last closing body tag becomes end, and the body between is cut
 * at the first occurrence of each section mark. Text before the earliest mark found is the
 * problem, each found mark's section runs to the nearest later mark, and explain joins the
 * solution and comment sections.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.text.TextUtils;

import cn.edu.pellazo.aicfe.goots.bean.AftResponseFormatBean;

/**
 * 拆分拍照搜题返回的答案html：
 * head(到&lt;body&gt;为止)、end(&lt;/body&gt;起)，正文按【分析】【解答】【点评】分成题目、分析、解答，详解为解答连同点评
 */
public class AnswerFormatUtils {

    private static final String[] MARKS = {"【分析】", "【解答】", "【点评】"};

    public static AftResponseFormatBean parse(String html) {
        if (TextUtils.isEmpty(html)) {
            return null;
        }
        AftResponseFormatBean bean = new AftResponseFormatBean();
        int bodyStart = html.indexOf("<body");
        // With no "<body" the head is empty; otherwise the head ends just past the tag's '>', so
        // attributes stay in head, and if no '>' follows, indexOf gives -1 and the start falls
        // back to 0.
        bodyStart = bodyStart < 0 ? 0 : html.indexOf('>', bodyStart) + 1;
        int bodyEnd = html.lastIndexOf("</body>");
        // A missing "</body>", or one before the body start, makes the body run to the end of the
        // string and leaves end empty.
        if (bodyEnd < bodyStart) {
            bodyEnd = html.length();
        }
        bean.setHead(html.substring(0, bodyStart));
        bean.setEnd(html.substring(bodyEnd));
        String body = html.substring(bodyStart, bodyEnd);
        String[] parts = new String[MARKS.length + 1];
        int[] starts = new int[MARKS.length];
        for (int i = 0; i < MARKS.length; i++) {
            starts[i] = body.indexOf(MARKS[i]);
        }
        int firstMark = body.length();
        for (int start : starts) {
            if (start >= 0 && start < firstMark) firstMark = start;
        }
        parts[0] = body.substring(0, firstMark);
        for (int i = 0; i < MARKS.length; i++) {
            if (starts[i] < 0) continue;
            int end = body.length();
            // Marks need not appear in MARKS order: for body "Q【解答】S【分析】A" the problem is "Q", 解答
            // runs up to 分析, and 分析 runs to the end.
            for (int start : starts) {
                if (start > starts[i] && start < end) end = start;
            }
            parts[i + 1] = body.substring(starts[i], end);
        }
        bean.setProblem(parts[0]);
        bean.setAnalysis(parts[1]);
        bean.setSolution(parts[2]);
        // A mark that is not found leaves its slot null; explain is null only when both 解答 and 点评
        // are missing.
        bean.setExplain(parts[2] == null ? parts[3] : parts[3] == null ? parts[2] : parts[2] + parts[3]);
        return bean;
    }
}
