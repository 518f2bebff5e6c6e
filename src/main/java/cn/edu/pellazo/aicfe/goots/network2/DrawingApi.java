/*
 * Declares the Retrofit whiteboard endpoints under drawing/: page turning, reading and creating
 * paints and images, and listing shared files. Every method is a form-encoded POST built from a
 * String map, so a null key or value fails while Retrofit builds the request.
 */
package cn.edu.pellazo.aicfe.goots.network2;

import cn.edu.pellazo.aicfe.goots.bean.BaseResult;
import cn.edu.pellazo.aicfe.goots.bean.LessonCourseFiles;
import cn.edu.pellazo.aicfe.goots.bean.NewPaintBean;
import cn.edu.pellazo.aicfe.goots.bean.NewPaintInfo;
import cn.edu.pellazo.aicfe.goots.bean.PaintBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface DrawingApi {

    //绘制白板===============
    /**
     * 翻页
     */
    @FormUrlEncoded
    @POST("drawing/set_image_page")
    Call<BaseResult> setImagePage(@FieldMap Map<String, String> paras);

    /**
     * 获取云白板信息
     */
    @FormUrlEncoded
    @POST("drawing/get_paint")
    Call<PaintBean> getPaint(@FieldMap Map<String, String> paras);


    /**
     * The two creation calls parse different types: NewPaintInfo here, NewPaintBean for new
     * images.
     */
    @FormUrlEncoded
    @POST("drawing/new_paint")
    Call<NewPaintInfo> createPaint(@FieldMap Map<String, String> param);


    @FormUrlEncoded
    @POST("drawing/new_image")
    Call<NewPaintBean> createImage(@FieldMap Map<String, String> param);


    @FormUrlEncoded
    @POST("drawing/file_shared_list")
    Call<LessonCourseFiles> getSharedFileList(@FieldMap Map<String, String> paras);

}
