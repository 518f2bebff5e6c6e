/*
 * Launches the micro course detail screen from four entry points. Each builds an explicit Intent
 * for MicroCourseDetail2Activity, fills string-keyed extras and starts it for a result. The two
 * micro course methods send a GootsResourcesBean, while the two micro lesson methods send only ids
 * and asset fields, so the extras the detail screen receives depend on which method was called.
 * All four use request code 10001, so onActivityResult cannot tell them apart by code.
 */
package cn.edu.pellazo.aicfe.goots.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesBean;
import cn.edu.pellazo.aicfe.goots.ui.ai.MicroCourseDetail2Activity;

public class MicroCourseNavigator {
    /**
     * The context is cast to Activity, so an application or service context throws
     * ClassCastException; isDrawing is stored under the key select_level.
     */
    public static void startMicroCourseDetail(Context context, GootsResourcesBean microCourse, boolean isDrawing, String searchRefer) {
        Intent intent = new Intent(context, MicroCourseDetail2Activity.class);
        intent.putExtra("micro_course", microCourse);
        intent.putExtra("select_level", isDrawing);
        intent.putExtra("search_refer", searchRefer);
        ((Activity) context).startActivityForResult(intent, 10001);
    }

    public static void startMicroCourseDetailWithHistory(Context context, GootsResourcesBean microCourse, boolean isDrawing, String searchRefer, String conferenceHistoryDrawingId) {
        Intent intent = new Intent(context, MicroCourseDetail2Activity.class);
        intent.putExtra("micro_course", microCourse);
        intent.putExtra("select_level", isDrawing);
        intent.putExtra("search_refer", searchRefer);
        // Same extras as startMicroCourseDetail plus the conference history drawing id; a null id
        // is still put as a key with a null value.
        intent.putExtra("conference_history_drawing_id", conferenceHistoryDrawingId);
        ((Activity) context).startActivityForResult(intent, 10001);
    }

    /**
     * weightPoint goes in as a double extra and callScene under the key origin; no bean is sent,
     * only ids.
     */
    public static void startMicroLessonDetail(Context context, String microLessonId, double weightPoint, String assetId, String assetType, String callScene, String searchRefer) {
        Intent intent = new Intent(context, MicroCourseDetail2Activity.class);
        intent.putExtra("micro_lesson_id", microLessonId);
        intent.putExtra("weight_point", weightPoint);
        intent.putExtra("asset_id", assetId);
        intent.putExtra("asset_type", assetType);
        intent.putExtra("origin", callScene);
        intent.putExtra("search_refer", searchRefer);
        ((Activity) context).startActivityForResult(intent, 10001);
    }

    /**
     * Same as startMicroLessonDetail minus weight_point, so the detail screen finds no
     * weight_point extra and a getDoubleExtra read falls back to its default.
     */
    public static void startMicroLessonDetailByAsset(Context context, String microLessonId, String assetId, String assetType, String callScene, String searchRefer) {
        Intent intent = new Intent(context, MicroCourseDetail2Activity.class);
        intent.putExtra("micro_lesson_id", microLessonId);
        intent.putExtra("asset_id", assetId);
        intent.putExtra("asset_type", assetType);
        intent.putExtra("origin", callScene);
        intent.putExtra("search_refer", searchRefer);
        ((Activity) context).startActivityForResult(intent, 10001);
    }

}
