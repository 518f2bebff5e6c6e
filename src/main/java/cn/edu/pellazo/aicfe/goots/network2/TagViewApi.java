/*
 * Declares the Retrofit endpoints for tag-view lookups under v1.0/1: a POSTed book search, then
 * GET queries for tag views by tree path, child tree nodes and cascade filter options. Query-map
 * entries become URL parameters, and a null value in any map makes Retrofit throw while building
 * the request.
 */
package cn.edu.pellazo.aicfe.goots.network2;

import cn.edu.pellazo.aicfe.goots.ui.fqa.TagViewActionBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.TagCascadesBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.TagViewBookBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.TagViewChapterBean;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface TagViewApi {
    /**
     * 标准库查询路由 (POST /v1.0/1/search/query)
     */
    @POST("v1.0/1/search/query")
    Call<TagViewBookBean> searchTagViewBooks(@Body Map<String, String> param);


    /**
     * 根据标准树路径查询节点标签视图 (GET /v1.0/1/tag_views/actions/search)
     */
    @GET("v1.0/1/tag_views/actions/search")
    Call<List<TagViewActionBean>> searchTagViews(@QueryMap Map<String, String> param);


    /**
     * 获取子标签树节点 (GET /v1.0/1/tree_nodes/none/children)
     */
    @GET("v1.0/1/tree_nodes/none/children")
    Call<List<TagViewChapterBean>> getTagViewChapters(@QueryMap Map<String, String> param);

    /**
     * 标签视图搜索筛选信息 (GET /v1.0/1/tag_cascades)
     */
    @GET("v1.0/1/tag_cascades")
    Call<TagCascadesBean> getTagCascades(@QueryMap Map<String, String> param);


}
