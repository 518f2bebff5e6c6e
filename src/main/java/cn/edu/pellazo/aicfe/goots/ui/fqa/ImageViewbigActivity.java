/*
 * Full-screen swipeable image viewer with two entry modes. If the intent carries a "document"
 * list, it is shown directly starting at "index". Otherwise the "asset_id" is sent to the document
 * service, and the returned host, path and file names are joined into page URLs. Both modes end in
 * showImages, which fills the shared images list, installs a pager adapter over it and sets the
 * "current/total" title that the page listener then keeps updated.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.ResourceApi;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.DocumentBean;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 查看大图：图片列表（"document" + "index"），或文档资源转码后的各页图片
 */
public class ImageViewbigActivity extends BaseActivity {
    private ViewPager imagePager;
    private final List<String> images = new ArrayList<>();

    /**
     * Image-list mode; an out-of-range position is clamped in showImages.
     */
    public static void start(Context context, ArrayList<String> imagePaths, int position) {
        Intent intent = new Intent(context, ImageViewbigActivity.class);
        intent.putExtra("document", imagePaths);
        intent.putExtra("index", position);
        context.startActivity(intent);
    }

    /**
     * Document mode; onCreate fetches the pages by asset_id.
     */
    public static void start(Context context, String resourceId, String assetId) {
        Intent intent = new Intent(context, ImageViewbigActivity.class);
        intent.putExtra("resource_id", resourceId);
        intent.putExtra("asset_id", assetId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewbig);
        imagePager = findViewById(R.id.vp_image);
        // The title shows a 1-based page over the count, for example "3/5" on the third of five
        // pages.
        imagePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTitleText((position + 1) + "/" + images.size());
            }
        });
        // Whether this list is present decides the mode; the cast relies on the first start method
        // having stored an ArrayList of strings.
        List<String> document = (List<String>) getIntent().getSerializableExtra("document");
        if (document != null) {
            showImages(document, getIntent().getIntExtra("index", 0));
        } else {
            loadDocument(getIntent().getStringExtra("asset_id"));
        }
    }

    /**
     * Copies the urls into the field, so the pager adapter and the page listener read the same
     * list.
     */
    private void showImages(List<String> urls, int index) {
        images.clear();
        images.addAll(urls);
        imagePager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            // Creates a new ImageView for each page, adds it to the container and returns it as
            // the page key, which isViewFromObject matches by identity and destroyItem removes.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Failed loads show the error thumbnail.
                Glide.with(container.getContext()).load(images.get(position))
                        .error(R.mipmap.slp_faq_ic_thumbnail_error).into(imageView);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Keeps the index in range: with 4 images, index 9 becomes 3 and -2 becomes 0; with no
        // images the result is 0 and the title is cleared.
        int current = Math.max(0, Math.min(index, images.size() - 1));
        imagePager.setCurrentItem(current);
        setTitleText(images.isEmpty() ? "" : (current + 1) + "/" + images.size());
    }

    // 获取文档转码后的图片地址
    private void loadDocument(String assetId) {
        // An empty asset id shows the transcoding-failure toast and sends no request.
        if (TextUtils.isEmpty(assetId)) {
            Toast.makeText(this, "文件转码失败", Toast.LENGTH_SHORT).show();
            return;
        }
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("document_id", assetId);
        ServiceCreator.createLaunchService(ResourceApi.class).getDocumentUrl(map).enqueue(new Callback<DocumentBean>() {
            @Override
            public void onResponse(Call<DocumentBean> call, Response<DocumentBean> response) {
                dismissLoading();
                // An unsuccessful HTTP status is treated like a missing body.
                DocumentBean document = response.isSuccessful() ? response.body() : null;
                if (document == null || document.getHosts() == null || document.getHosts().isEmpty()
                        || document.getFiles() == null || document.getFiles().isEmpty()) {
                    Toast.makeText(ImageViewbigActivity.this, "文件转码失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Uses the second file group when there is more than one, otherwise the first; two
                // groups give index 1.
                DocumentBean.Files files = document.getFiles().get(document.getFiles().size() > 1 ? 1 : 0);
                List<String> pages = new ArrayList<>();
                if (files.getFile_names() != null) {
                    for (String name : files.getFile_names()) {
                        // Each page URL is the first host, then the group path, then "/" and the
                        // file name; host "h", path "/p" and name "1.png" give "h/p/1.png".
                        pages.add(document.getHosts().get(0) + files.getPath() + "/" + name);
                    }
                }
                // With null file names, pages stays empty and the viewer shows an empty pager with
                // a blank title.
                showImages(pages, 0);
            }

            @Override
            public void onFailure(Call<DocumentBean> call, Throwable t) {
                dismissLoading();
                Toast.makeText(ImageViewbigActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
