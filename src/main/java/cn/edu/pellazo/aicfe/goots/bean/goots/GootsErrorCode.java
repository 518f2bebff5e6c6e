/*
 * Maps the server error codes held in the nested ErrorCode interface to Chinese user messages.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots;

/**
 * 文件描述注释 goots error code
 */
public class GootsErrorCode {

    /**
     * errCode must be non-null, since a string switch dereferences it; any unlisted code returns
     * an empty string.
     */
    public static String errorMessage(String errCode) {
        switch (errCode) {
            case ErrorCode.LIVE_LESSON_NOT_FOUND:
                return "直播课堂不存在";
            case ErrorCode.ENROLLMENT_IS_FULL:
                return "报名人数已满";
            case ErrorCode.LIVE_LESSON_TERMINATE:
                return "课程已结束";
        }
        return "";
    }

    public interface ErrorCode {
        String LIVE_LESSON_NOT_FOUND = "FEP/LIVE_LESSON_NOT_FOUND";
        String ENROLLMENT_IS_FULL = "FEP/ENROLLMENT_IS_FULL";
        String LIVE_LESSON_TERMINATE="FEP/LIVE_LESSON_TERMINATE";
    }


}
