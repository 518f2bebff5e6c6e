/*
 * Requests an OAuth token with a form-encoded POST to oauth/token and parses the reply into
 * HDYunTokenBean.
 */
package cn.edu.pellazo.aicfe.goots.network2;

import cn.edu.pellazo.aicfe.goots.bean.HDYunTokenBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TokenApi {
    /**
     * Required so that FieldMap entries go into the form body.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    Call<HDYunTokenBean> requestToken(@FieldMap Map<String, Object> map);
}
