/*
 * Wraps requests to a national digital resource service that look up tags and teaching materials,
 * keeping the shared results in static fields. The constructor starts two independent asynchronous
 * chains. One reads a service config entry into containerId and then loads tag views, keeping the
 * first one as currentTag. The other fetches an encrypted credential, decrypts it, signs it and
 * stores the result as ndrAccessToken. The static resolve and search methods read that state, so
 * an instance must be created and its requests must finish before they can produce results.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.content.Context;
import android.text.TextUtils;

import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.GootsApi;
import cn.edu.pellazo.aicfe.goots.network2.TagViewApi;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.NdrInfoBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.ServiceConfigBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.TagCascadesBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.TagViewBookBean;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 国家数字资源 相关能力封装
 * 1.获取配置项
 * 2.获取AccessToken
 * 3.加载指定TagView
 * 4.根据名称查找Tag
 */
public class NdrTagHelper {
    /**
     * Written only by refreshAccessToken's success path and also saved to preferences; it stays
     * null until that request completes.
     */
    private static String ndrAccessToken; //国家数字资源 Token
    /**
     * Set by loadTagView to the first tag view returned; while it is null, every resolve method
     * returns without calling back.
     */
    private static TagViewActionBean currentTag; //当前使用的Tag
    /**
     * Config value with each "/" turned into "_"; read by loadTagView and searchTeachingMaterials,
     * and null until the config request succeeds.
     */
    private static String containerId; //container id

    /**
     * Both calls enqueue asynchronous requests and return at once, so the static fields are filled
     * later; each new instance re-fetches and overwrites the shared state.
     */
    public NdrTagHelper(Context context) {
        loadContainerId();
        refreshAccessToken();
    }

    /**
     * 标准时间字符串转换为毫秒时间戳
     */
    public static long parseTimestamp(String dateString) throws ParseException {
        // The pattern is parsed in the device's default time zone, so the same string can give
        // different millisecond values on differently configured devices.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A string that does not match the pattern throws ParseException, which is passed on to
        // the caller.
        Date date = sdf.parse(dateString);
        long timestamp = date.getTime();
        String strDate = String.valueOf(timestamp);
        return timestamp;
    }


    /**
     * Builds the path from the current tag's code plus an optional tag3 segment (code "c" with
     * tag3 "x" gives "c/x"), fetches its cascades and reports the direct child whose zh-CN name
     * equals target3.
     */
    public static void resolveTagId(String tag3, String target3, TagCallback callback) {
        if (currentTag == null) {
            return;
        }
        String tag_path = currentTag.getCode();
        if (!TextUtils.isEmpty(tag3)) {
            tag_path += "/" + tag3;
        }
        Map<String, String> map = new HashMap<>();
        map.put("global_filter", String.valueOf(false));
        map.put("tag_path", tag_path);
        ServiceCreator.createNdrTokenService(TagViewApi.class).getTagCascades(map).enqueue(new Callback<TagCascadesBean>() {
            @Override
            public void onResponse(Call<TagCascadesBean> call, Response<TagCascadesBean> response) {
                if (response.isSuccessful()) {
                    TagCascadesBean bean = response.body();
                    String tagId = "";
                    String tagName = "";
                    if (bean != null && bean.getHierarchies() != null &&
                            bean.getHierarchies().size() > 0 && bean.getHierarchies().get(0).getChildren() != null) {

                        // Only the direct children of the first hierarchy are scanned; children
                        // without a tag id are skipped, and the first exact name match ends the
                        // loop.
                        for (TagCascadesBean tagCascadesBean : bean.getHierarchies().get(0).getChildren()) {
                            if (TextUtils.isEmpty(tagCascadesBean.getTagId())) {
                                continue;
                            }
                            // target3 must be non-null because equals is called on it.
                            if (target3.equals(tagCascadesBean.getGlobalTagName().getZhCN())) {
                                tagId = tagCascadesBean.getTagId();
                                tagName = tagCascadesBean.getGlobalTagName().getZhCN();
                                break;
                            }
                        }
                        // Runs even when nothing matched, delivering two empty strings; a failed
                        // request, a non-success response or a missing hierarchy produces no
                        // callback at all.
                        callback.onTagResolved(tagId, tagName);
                    }
                }
            }

            @Override
            public void onFailure(Call<TagCascadesBean> call, Throwable t) {

            }
        });
    }

    /**
     * 从配置项加载container id
     */
    private void loadContainerId() {
        Map<String, String> params = new HashMap<>();
        params.put("property_key", "elearning_ndr_coverage");
        // The config lookup uses createTokenService, not the service factory used for tag-view
        // calls.
        ServiceCreator.createTokenService(GootsApi.class).getServiceConfigs(params).enqueue(new Callback<List<ServiceConfigBean>>() {
            @Override
            public void onResponse(Call<List<ServiceConfigBean>> call, Response<List<ServiceConfigBean>> response) {
                if (response.isSuccessful()) {
                    List<ServiceConfigBean> list = response.body();
                    if (list != null && list.size() > 0) {
                        // Only the first config entry is used; for example a value "a/b" becomes
                        // "a_b".
                        String propertyValue = list.get(0).getPropertyValue().
                                replaceAll("/", "_");
                        containerId = propertyValue;
                        // Chained here so the tag view search runs only after containerId has a
                        // value.
                        loadTagView();
                    }
                }
            }

            @Override
            public void onFailure(Call<List<ServiceConfigBean>> call, Throwable t) {

            }
        });
    }

    /**
     * 获取国家数字资源的AccessToken
     */
    private void refreshAccessToken() {
        ServiceCreator.createTokenService(GootsApi.class).refreshToken().enqueue(new Callback<ServiceConfigBean>() {
            @Override
            public void onResponse(Call<ServiceConfigBean> call, Response<ServiceConfigBean> response) {
                if (response.isSuccessful() && response.body() != null) {
                    String accessToken = response.body().getAccessToken();
                    // The key given to FaqCryptoUtil is used both to decrypt the returned token
                    // and to build the signed parameter below.
                    FaqCryptoUtil cryptoUtil = new FaqCryptoUtil("YOUR_NDR_KEY".getBytes(
                            StandardCharsets.UTF_8));
                    String decryptedString = "";
                    try {
                        // Surrounding whitespace is trimmed; if decryption throws, the error is
                        // logged and any earlier ndrAccessToken is kept.
                        decryptedString = cryptoUtil.decryptFromBase64(accessToken).trim();
                    } catch (Exception e) {
                        LogUtils.errorTagged("NdrTagHelper decrypt", String.valueOf(e.getMessage()));
                        return;
                    }
                    if (!TextUtils.isEmpty(decryptedString)) {
                        // The decrypted text is split on ";", and its first two parts are passed
                        // as the last two arguments, together with version "1", method POST, the
                        // current time in milliseconds and the search query path. The result is
                        // then rewritten into the URL-safe Base64 form: "+" becomes "-", "/"
                        // becomes "_", "=" padding is dropped and line breaks are removed.
                        String s = cryptoUtil.buildSignedParam("1", "POST",
                                String.valueOf(System.currentTimeMillis()), "/v1.0/1/search/query", decryptedString.split(";")[0], decryptedString.split(";")[1])
                                .replace("+", "-").replaceAll("=", "")
                                .replaceAll("/", "_").replaceAll("\r|\n", "");
                        ndrAccessToken = s;
                        // Persisted under "ndr_access_token" so the value is available outside
                        // this class's static field.
                        AppPreferences.getInstance().saveValue("ndr_access_token", ndrAccessToken);
                    }
                }
            }

            @Override
            public void onFailure(Call<ServiceConfigBean> call, Throwable t) {

            }
        });
    }

    /**
     * 查询标签视图信息的回调接口，用于在异步操作完成后通知调用者。
     * 提供回调方法以处理获取到的标签 ID 和名称信息。
     */
    public interface TagCallback {
        /**
         * 当标签解析完成时调用此方法。
         *
         * @param tagId   解析出的标签 ID。
         * @param tagName 解析出的标签名称。
         */
        void onTagResolved(String tagId, String tagName);
    }

    /**
     * Queries the cascades at the root of the current tag with no extra segments, then matches
     * target1 exactly against the zh-CN names of the direct children. It follows the same skip,
     * first-match and callback rules as resolveTagId.
     */
    public static void resolveTag(String target1, TagCallback tagCallback) {
        if (currentTag == null) {
            return;
        }
        String target = currentTag.getCode();
        Map<String, String> map = new HashMap<>();
        map.put("tag_path", target);
        map.put("global_filter", String.valueOf(false));
        ServiceCreator.createNdrTokenService(TagViewApi.class).getTagCascades(map).enqueue(new Callback<TagCascadesBean>() {
            @Override
            public void onResponse(Call<TagCascadesBean> call, Response<TagCascadesBean> response) {
                if (response.isSuccessful()) {
                    TagCascadesBean bean = response.body();
                    String tagId = "";
                    String tagName = "";
                    if (bean != null && bean.getHierarchies() != null &&
                            bean.getHierarchies().size() > 0 && bean.getHierarchies().get(0).getChildren() != null) {
                        for (TagCascadesBean tagCascadesBean : bean.getHierarchies().get(0).getChildren()) {
                            if (TextUtils.isEmpty(tagCascadesBean.getTagId())) {
                                continue;
                            }
                            if (target1.equals(tagCascadesBean.getGlobalTagName().getZhCN())) {
                                tagName = tagCascadesBean.getGlobalTagName().getZhCN();
                                tagId = tagCascadesBean.getTagId();
                                break;
                            }
                        }
                        tagCallback.onTagResolved(tagId, tagName);
                    }
                }
            }

            @Override
            public void onFailure(Call<TagCascadesBean> call, Throwable t) {

            }
        });
    }


    /**
     * 顺序构建 Tag 层级路径并获取对应的 Tag ID。
     * 最终回调结果包含 Tag ID 和名称信息。
     *
     * @param tagPath1  初级 Tag 名称。
     * @param tagPath2  次级 Tag 名称。
     * @param target    查询目标 Tag 名称。
     * @param callback  查询结果回调函数，用于返回 Tag ID 和名称。
     */
    public static void resolveTagPath(String tagPath1, String tagPath2, String target, TagCallback callback) {
        // Appends up to two levels and skips empty ones; code "c" with tagPath1 "" and tagPath2
        // "b" gives "c/b". The target is matched the same way as in resolveTagId.
        if (currentTag == null) {
            return;
        }
        String tag_path = currentTag.getCode();
        if (!TextUtils.isEmpty(tagPath1)) {
            tag_path = tag_path + "/" + tagPath1;

        }
        if (!TextUtils.isEmpty(tagPath2)) {
            tag_path = tag_path + "/" + tagPath2;
        }

        Map<String, String> map = new HashMap<>();
        map.put("tag_path", tag_path);
        map.put("global_filter", String.valueOf(false));

        ServiceCreator.createNdrTokenService(TagViewApi.class).getTagCascades(map).enqueue(new Callback<TagCascadesBean>() {
            @Override
            public void onResponse(Call<TagCascadesBean> call, Response<TagCascadesBean> response) {
                if (response.isSuccessful()) {
                    TagCascadesBean bean = response.body();
                    String tagId = "";
                    String tagName = "";
                    if (bean != null && bean.getHierarchies() != null &&
                            bean.getHierarchies().size() > 0 && bean.getHierarchies().get(0).getChildren() != null) {
                        for (TagCascadesBean tagCascadesBean : bean.getHierarchies().get(0).getChildren()) {
                            if (TextUtils.isEmpty(tagCascadesBean.getTagId())) {
                                continue;
                            }
                            if (target.equals(tagCascadesBean.getGlobalTagName().getZhCN())) {
                                tagId = tagCascadesBean.getTagId();
                                tagName = tagCascadesBean.getGlobalTagName().getZhCN();
                                break;
                            }
                        }
                        callback.onTagResolved(tagId, tagName);
                    }
                }
            }

            @Override
            public void onFailure(Call<TagCascadesBean> call, Throwable t) {

            }
        });

    }

    /**
     * 加载对应Tag视图数据
     */
    private void loadTagView() {
        // Requests the first 10 enabled (status 1) zh-CN tag views for the container, with targets
        // written as "container%" followed by the container id.
        Map<String, String> map = new HashMap<>();
        map.put("global_lang", "zh-CN");
        map.put("status", String.valueOf(1));
        map.put("offset", String.valueOf(0));
        map.put("limit", String.valueOf(10));
        map.put("targets", "container%" + containerId);
        map.put("container_id", containerId);

        ServiceCreator.createNdrTokenService(TagViewApi.class).searchTagViews(map).enqueue(new Callback<List<TagViewActionBean>>() {
            @Override
            public void onResponse(Call<List<TagViewActionBean>> call, Response<List<TagViewActionBean>> response) {
                if (response.isSuccessful() && response.body() != null && response.body().size() > 0) {
                    // Only the first result is kept; an empty list or a failure leaves currentTag
                    // as it was.
                    currentTag = response.body().get(0);
                }
            }

            @Override
            public void onFailure(Call<List<TagViewActionBean>> call, Throwable t) {

            }
        });
    }


    /**
     * 搜索教材信息
     */
    public static void searchTeachingMaterials(String tag1, String tag2, String tag3, String tag4, String tag5, TagCallback callback) {
        // The bean supplies the paging, include, language, order and special-character values sent
        // below; only its filter is set here.
        NdrInfoBean ndrInfoBean = new NdrInfoBean();
        // 构建搜索语句
        String filter = "(resource.resource_type_code eq 'teachingmaterials') ";
        // With tag1 empty, the text "and (" is left open, so the next clause starts with "and" and
        // produces "and (and ", which is cleaned up after the last clause.
        if (TextUtils.isEmpty(tag1)) {
            filter += "and (";
        } else {
            // 第一级目录，使用 AND 连接
            filter += "and (resource_container.tags eq '" + tag1 + "' ";
        }

        // 第二级目录，使用 AND 连接
        if (!TextUtils.isEmpty(tag2)) {
            filter += "and resource_container.tags eq '" + tag2 + "' ";
        }

        // 第三级目录，使用 AND 连接
        if (!TextUtils.isEmpty(tag3)) {
            filter += "and resource_container.tags eq '" + tag3 + "' ";
        }

        // 第四级目录，使用 AND 连接
        if (!TextUtils.isEmpty(tag4)) {
            filter += "and resource_container.tags eq '" + tag4 + "' ";
        }

        // 第五级目录，使用 AND 连接
        if (!TextUtils.isEmpty(tag5)) {
            filter += "and resource_container.tags eq '" + tag5 + "' ";
        }

        // 结束括号
        filter += ")";
        // Example: tag1 empty and tag2 "b" turn "and (and resource_container.tags eq 'b' )" into
        // "and (resource_container.tags eq 'b' )". When all five tags are empty, "and ()" is
        // removed, leaving only the resource-type clause with a trailing space.
        filter = filter.replace("and (and ", "and (").replace("and ()", "");

        ndrInfoBean.setFilter(filter);

        String accessToken = "token " + ndrAccessToken;

        Map<String, String> map = new HashMap<>();
        // containerId is sent as is, so a search made before the config request succeeds carries a
        // null value.
        map.put("container_id", containerId);
        map.put("filter", filter);
        map.put("limit", String.valueOf(ndrInfoBean.getLimit()));
        map.put("include", ndrInfoBean.getInclude());
        map.put("language", ndrInfoBean.getLanguage());
        map.put("offset", String.valueOf(ndrInfoBean.getOffset()));
        map.put("order", ndrInfoBean.getOrder());
        map.put("special_character_enable", String.valueOf(ndrInfoBean.isSpecial_character_enable()));
        ServiceCreator.createNdrTokenService(TagViewApi.class).searchTagViewBooks(map).enqueue(new Callback<TagViewBookBean>() {
            @Override
            public void onFailure(Call<TagViewBookBean> call, Throwable t) {
                LogUtils.errorTagged("NdrUtils onFailure", t.getMessage());
            }

            @Override
            public void onResponse(Call<TagViewBookBean> call, Response<TagViewBookBean> response) {

                // A failed, non-success or empty-bodied response ends here without a callback.
                if (!response.isSuccessful() || response.body() == null){
                    return;
                }
                TagViewBookBean bean = response.body();

                String tagId = "";
                String tagName = "";
                if (bean.getItems()!=null && bean.getItems().size()>0){
                    List<TagViewBookBean.ItemsBean> items = bean.getItems();
                    // Takes the first item that has a non-empty id. If every item lacks an id, the
                    // callback gets empty strings; if the list is null or empty, no callback is
                    // made.
                    for (TagViewBookBean.ItemsBean itemsBean : items){
                        if (TextUtils.isEmpty(itemsBean.getId())){
                            continue;
                        }
                        tagId = itemsBean.getId();
                        tagName = itemsBean.getGlobal_title().getZhCN();
                        break;
                    }
                    callback.onTagResolved(tagId, tagName);
                    return;
                }
            }
        });

    }

    /**
     * 逐级构建 Tag 路径并按当前学期选取上册或下册 Tag 的信息。
     *
     * @param tagPath1   First level tag path
     * @param tagPath2   Second level tag path
     * @param tagPath3   Third level tag path
     * @param tagPath4   Fourth level tag path
     * @param callback   Callback to handle the tag result
     */
    public static void resolveNestedTag(String tagPath1, String tagPath2, String tagPath3, String tagPath4, final TagCallback callback) {
        // Appends up to four non-empty levels to the current tag's code, then picks the child
        // whose zh-CN name matches the current term: a name containing "上" in the autumn term, or
        // "下" otherwise.
        if (currentTag == null) {
            return;
        }
        String tag_path = currentTag.getCode();
        if (!TextUtils.isEmpty(tagPath1)) {
            tag_path += "/" + tagPath1;
        }
        if (!TextUtils.isEmpty(tagPath2)) {
            tag_path += "/" + tagPath2;
        }
        if (!TextUtils.isEmpty(tagPath3)) {
            tag_path += "/" + tagPath3;
        }
        if (!TextUtils.isEmpty(tagPath4)) {
            tag_path += "/" + tagPath4;
        }

        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("tag_path", tag_path);
        requestParams.put("global_filter", String.valueOf(false));

        ServiceCreator.createNdrTokenService(TagViewApi.class).getTagCascades(requestParams).enqueue(new Callback<TagCascadesBean>() {
            @Override
            public void onResponse(Call<TagCascadesBean> call, Response<TagCascadesBean> response) {
                if (response.isSuccessful()) {
                    TagCascadesBean bean = response.body();
                    String tagId = "";
                    String tagName = "";
                    if (bean == null || bean.getHierarchies() == null || bean.getHierarchies().size() <= 0 ||
                            bean.getHierarchies().get(0).getChildren() == null) {
                        return;
                    }
                    boolean isAutumnTerm = isAutumnTerm();
                    // Each iteration overwrites tagId and tagName before testing, so when no child
                    // matches, the last child's values are reported. Children with an empty zh-CN
                    // name can still be that last value. For example, with children "A上" and "A下"
                    // outside the autumn term, "A下" is chosen.
                    for (TagCascadesBean bean1 : bean.getHierarchies().get(0).getChildren()) {
                        tagId = bean1.getTagId();
                        tagName = bean1.getGlobalTagName().getZhCN();
                        if (!TextUtils.isEmpty(bean1.getGlobalTagName().getZhCN())) {
                            if (isAutumnTerm) {
                                if (bean1.getGlobalTagName().getZhCN().contains("上")) {
                                    tagId = bean1.getTagId();
                                    tagName = bean1.getGlobalTagName().getZhCN();
                                    break;
                                }
                            } else {
                                if (bean1.getGlobalTagName().getZhCN().contains("下")) {
                                    tagId = bean1.getTagId();
                                    tagName = bean1.getGlobalTagName().getZhCN();
                                    break;
                                }
                            }
                        }
                    }
                    // With an empty children list, the callback receives two empty strings.
                    callback.onTagResolved(tagId, tagName);
                }
            }

            @Override
            public void onFailure(Call<TagCascadesBean> call, Throwable t) {
            }
        });
    }

    /**
     * Returns false only when the current time falls strictly between 01-22 00:00:00 and 07-15
     * 00:00:00 of the current year, in local time. A moment in March gives false; moments in
     * September or early January give true, since the autumn term runs across the new year.
     */
    private static boolean isAutumnTerm() {
        long timestamp = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        // Both the year and the boundary parsing use the device's default time zone, so they stay
        // consistent with each other.
        int year = cal.get(Calendar.YEAR);
        boolean isAutumnTerm = false;
        try {
            long firstDayOfYear = parseTimestamp(year + "-01-22 00:00:00");
            long mid = parseTimestamp(year + "-07-15 00:00:00");
            // 如果当前时间在1.22号之后且7.15号之前则isAutumnTerm为false，下学期
            if (timestamp > firstDayOfYear && timestamp < mid) {
                isAutumnTerm = false;
            } else {
                isAutumnTerm = true;
            }
        } catch (ParseException e) {
            // If either boundary fails to parse, the method returns false, the spring-term answer.
            e.printStackTrace();
        }
        return isAutumnTerm;
    }
}
