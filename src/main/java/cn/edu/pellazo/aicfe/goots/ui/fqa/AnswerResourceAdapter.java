/*
 * Shows answer-related resources as a list of clickable titles and opens each one according to its
 * asset type. onCreateViewHolder inflates a row whose holder caches the image and title views, and
 * onBindViewHolder hides the image, shows the source file name and attaches a click listener.
 * Documents trigger an asynchronous Retrofit request for file locations; URLs built from the first
 * host and the second file entry go as a list to an image viewer activity. Video and audio both
 * open the course detail activity with the asset id.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.bean.goots.AnswerExpandResouceResp;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.ResourceApi;
import cn.edu.pellazo.aicfe.goots.ui.ai.MicroCourseDetailActivity;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.DocumentBean;

import com.netease.yunxin.kit.alog.ALog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AnswerResourceAdapter extends RecyclerView.Adapter<AnswerResourceAdapter.AnswerResourceViewHolder>{
    /**
     * Used to inflate rows, show toasts and start the viewer and detail activities, including from
     * inside the network callback.
     */
    private Context context;

    /**
     * The constructor replaces this empty default with the caller's list reference, so the adapter
     * reads whatever that list holds at bind time.
     */
    private List<AnswerExpandResouceResp> answerResources = new ArrayList<>();

    public AnswerResourceAdapter(Context context, List<AnswerExpandResouceResp> answerResources) {
        this.context = context;
        this.answerResources = answerResources;
    }

    public class AnswerResourceViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        TextView titleText;

        public AnswerResourceViewHolder(@NonNull @NotNull View itemView) {
            super(itemView);
            // Looked up here, but every bind hides it, so rows show only the title.
            image = itemView.findViewById(R.id.slp_faq_res_img);
            titleText = itemView.findViewById(R.id.tv_title);
        }
    }

    @NonNull
    @NotNull
    @Override
    public AnswerResourceViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.res_detail_item, parent, false);
        return new AnswerResourceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull AnswerResourceViewHolder holder, int position) {
        // Visibility is reset on every bind because holders are reused across positions.
        holder.image.setVisibility(View.GONE);
        holder.titleText.setVisibility(View.VISIBLE);
        AnswerExpandResouceResp answerExpandResouceResp = answerResources.get(position);
        // Null entries get no title text or click listener set here.
        if (answerExpandResouceResp != null) {
            holder.titleText.setText(answerExpandResouceResp.getSourceFileName());
            holder.titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // equals is called on getAssetType(), so the type must be non-null; types
                    // other than document, video and audio make the click do nothing.
                    if (answerExpandResouceResp.getAssetType().equals("document")) {
                        ALog.i("TAGanswerExpandResouceResp", "onClick: document");

                        Map<String, String> map = new HashMap<>();
                        map.put("document_id", answerExpandResouceResp.getAssetId());
                        // The request runs asynchronously, and the callback uses the adapter's
                        // context once the response arrives.
                        ServiceCreator.createLaunchService(ResourceApi.class)
                                .getDocumentUrl(map)
                                .enqueue(new Callback<DocumentBean>() {
                                    @Override
                                    public void onResponse(Call<DocumentBean> call, Response<DocumentBean> response) {
                                        if (response.isSuccessful()) {
                                            DocumentBean resp = response.body();
                                            // The code reads hosts.get(0) and files.get(1), so it
                                            // needs at least one host and at least two file
                                            // entries; anything less shows the failure toast.
                                            if (resp != null && resp.getHosts() != null && resp.getHosts().size() != 0
                                                    && resp.getFiles() != null && resp.getFiles().size() > 1) {
                                                List<String> hosts = resp.getHosts();
                                                String basePath = hosts.get(0);
                                                List<DocumentBean.Files> files = new ArrayList<>();
                                                files = resp.getFiles();
                                                List<String> filesName;
                                                filesName = new ArrayList<>();
                                                // Each URL is host + path + "/" + name; for example,
                                                // host "h", path "/p" and names ["1.png","2.png"]
                                                // give "h/p/1.png" and "h/p/2.png".
                                                for (int i = 0; i < files.get(1).getFile_names().size(); i++) {
                                                    filesName.add(basePath + files.get(1).getPath() + "/" + files.get(1).getFile_names().get(i));
                                                }
                                                //打开文件浏览器播放
                                                final Intent intent = new Intent(context, ImageViewbigActivity.class);
                                                // The cast holds because filesName is an ArrayList;
                                                // the viewer receives the URLs under the key
                                                // "document".
                                                intent.putExtra("document", (Serializable) filesName);
                                                context.startActivity(intent);
                                            } else {
                                                Toast.makeText(context, "文件转码失败", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            // Non-successful HTTP responses show the same toast as
                                            // an unusable body.
                                            Toast.makeText(context, "文件转码失败", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<DocumentBean> call, Throwable t) {
                                        // Failures where the call gets no response show the
                                        // connection error string instead.
                                        Toast.makeText(context, R.string.connect_error, Toast.LENGTH_SHORT).show();
                                    }
                                });

                    } else if (answerExpandResouceResp.getAssetType().equals("video")) {
                        // Video and audio take identical paths: the detail activity receives the
                        // asset id and the title extra "else".
                        final Intent intent = new Intent(context, MicroCourseDetailActivity.class);
                        intent.putExtra("asset_id", answerExpandResouceResp.getAssetId());
                        intent.putExtra("title","else");
                        context.startActivity(intent);
                    } else if(answerExpandResouceResp.getAssetType().equals("audio")){
                        final Intent intent = new Intent(context, MicroCourseDetailActivity.class);
                        intent.putExtra("asset_id", answerExpandResouceResp.getAssetId());
                        intent.putExtra("title","else");
                        context.startActivity(intent);
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // The count follows the backing list's size, so the list passed to the constructor must
        // not be null.
        return answerResources.size();
    }
}
