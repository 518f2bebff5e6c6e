/*
 * Declares Retrofit endpoints for the teaching material flow: a service time check, subjects,
 * materials, code types, units, unit knowledge and the knowledge tree. All are GETs, and those
 * that take parameters take Object-valued query maps.
 */
package cn.edu.pellazo.aicfe.goots.network2;

import cn.edu.pellazo.aicfe.goots.bean.KnowledgeTreeBean;
import cn.edu.pellazo.aicfe.goots.bean.MaterialBean;
import cn.edu.pellazo.aicfe.goots.bean.MaterialUnitBean;
import cn.edu.pellazo.aicfe.goots.bean.TeachingMaterialBean;
import cn.edu.pellazo.aicfe.goots.bean.TeachingMaterialCodeBean;
import cn.edu.pellazo.aicfe.goots.bean.UnitKnowledgeBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsBaseResult;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * isTimePeriodAvailable maps its body directly to a Boolean rather than to a bean.
 */
public interface TeachingMaterialApi {

    // 判断是否在可用时间内
    @GET("v1/configs/service_configs/getIsAvailableTimePeriod")
    Call<Boolean> isTimePeriodAvailable();

    // 获取科目
    @GET("v1/subject")
    Call<List<TeachingMaterialCodeBean>> getSubjects(@QueryMap Map<String, Object> map);

    // 获取教材列表
    @GET("v1/teaching/material/list")
    Call<GootsBaseResult<MaterialBean>> getMaterialList(@QueryMap Map<String, Object> map);

    // 获取编码类型
    @GET("v1/codes/type")
    Call<TeachingMaterialBean> getCodeType(@QueryMap Map<String, Object> map);

    // 获取单元目录
    @GET("v1/teaching/material/unit")
    Call<List<MaterialUnitBean>> getMaterialUnits(@QueryMap Map<String, Object> map);

    /**
     * The path already carries module=unit, and Retrofit appends the map entries after it, so
     * passing module in the map sends that parameter twice.
     */
    @GET("v1/indicator/unit/data/object_id?module=unit")
    Call<List<UnitKnowledgeBean>> getUnitKnowledge(@QueryMap Map<String, Object> map);

    @GET("v1/knowledges/tree")
    Call<List<KnowledgeTreeBean>> getKnowledgeTree(@QueryMap Map<String, Object> map);
}
