/*
 * Lists course files with their names and download state, in one of four modes set at
 * construction: mode 0 uses the CourseFiles list given to the constructor, while modes 1, 2 and 3
 * use courseware, study material and preview file lists set later through setters. For each row it
 * builds a local file path and shows a "see" label if that file exists or the item's progress is
 * 100, a progress ring if progress is above zero, and a download label otherwise. In mode 0 a tap
 * reports the item to OnCourseFileClickListener; modes 1 to 3 report mode and position to
 * OnDownloadClickListener. The adapter only reads progress, so rows change only when the owner
 * updates the items and notifies.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.bean.CourseFiles;
import cn.edu.pellazo.aicfe.goots.bean.PreviewFileEntity;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsMicroCourseBean;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.UrlUtils;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.view.RoundProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CourseFileAdapter extends RecyclerView.Adapter<CourseFileAdapter.FileViewHolder> {

    Context context;
    List<CourseFiles> courseFiles;
    private OnCourseFileClickListener courseFileListener;
    /**
     * 0 binds courseFiles, 1 coursewares, 2 study materials, 3 preview files; any other value
     * makes onBindViewHolder bind nothing and getItemCount count courseFiles.
     */
    private int mode = 0;

    /**
     * These start as empty lists, so modes 1 to 3 count zero rows until a setter runs; a null set
     * later also counts as zero.
     */
    private List<GootsMicroCourseBean.CoursewaresBean> coursewares = new ArrayList<>();
    private List<GootsMicroCourseBean.StudyMaterialsBean> studyMaterials = new ArrayList<>();
    private List<PreviewFileEntity> previewFiles = new ArrayList<>();
    private OnDownloadClickListener downloadListener;

    /**
     * Leaves courseFiles null, so with mode 0 this constructor gives an empty list.
     */
    public CourseFileAdapter(Context c, int mode) {
        this.context = c;
        this.mode = mode;
    }

    /**
     * Leaves mode at 0, so rows come from the given list.
     */
    public CourseFileAdapter(Context c, List<CourseFiles> list) {
        this.context = c;
        this.courseFiles = list;
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (mode != 0) {
            switch (mode) {
                case 1: {
                    final GootsMicroCourseBean.CoursewaresBean item = coursewares.get(position);
                    holder.nameText.setText(item.getSource_file_name());
                    // No URL means nothing to fetch: both status views are hidden and no click
                    // handler is attached here.
                    if (TextUtils.isEmpty(item.getUrl())) {
                        holder.downloadText.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.GONE);
                    } else {
                        // The local name comes from the encoded URL through getFileName and
                        // getLocalFileName, and is joined to the courseware directory by plain
                        // string concatenation with no separator added.
                        String hashCode = UrlUtils.encode(item.getUrl());
                        String courseFilePath = FileUtils.getCoursewareDir();
                        String courseFileName = FileUtils.getLocalFileName(FileUtils.getFileName(hashCode));

                        // Example: file missing and progress 40 shows the ring at 40; progress 0
                        // shows the download label; progress 100 shows "see" even when the file is
                        // not on disk yet.
                        if (!(new File(courseFilePath + courseFileName).exists()) && item.getProgress() != 100) {
                            if (item.getProgress() > 0) {
                                holder.downloadText.setVisibility(View.GONE);
                                holder.progressBar.setVisibility(View.VISIBLE);
                                holder.progressBar.setProgress(item.getProgress());
                            } else {
                                holder.downloadText.setVisibility(View.VISIBLE);
                                holder.progressBar.setVisibility(View.GONE);
                                holder.downloadText.setText(R.string.course_download);
                                holder.downloadText.setTextColor(Color.parseColor("#2BC2B4"));
                            }

                        } else {
                            holder.downloadText.setVisibility(View.VISIBLE);
                            holder.progressBar.setVisibility(View.GONE);
                            holder.downloadText.setText(R.string.course_see);
                            holder.downloadText.setTextColor(Color.parseColor("#F6814C"));
                        }
                        // The bound item is kept as the label's tag.
                        holder.downloadText.setTag(item);
                        holder.downloadText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (downloadListener != null) {
                                    // Only mode and position are passed, so the listener must look
                                    // the item up in the same list it handed to setCoursewares.
                                    downloadListener.onDownloadClick(mode, position);
                                }
                            }
                        });
                    }
                }
                break;
                case 2: {
                    // Same steps as mode 1, but the path is checked in the study material
                    // directory.
                    final GootsMicroCourseBean.StudyMaterialsBean item = studyMaterials.get(position);
                    holder.nameText.setText(item.getSource_file_name());
                    if (TextUtils.isEmpty(item.getUrl())) {
                        holder.downloadText.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.GONE);
                    } else {
                        String hashCode = UrlUtils.encode(item.getUrl());
                        String courseFilePath = FileUtils.getStudyMaterialDir();
                        String courseFileName = FileUtils.getLocalFileName(FileUtils.getFileName(hashCode));

                        // Example: progress 0 with no local file gives the download label;
                        // progress 100 gives "see".
                        if (!(new File(courseFilePath + courseFileName).exists()) && item.getProgress() != 100) {
                            if (item.getProgress() > 0) {
                                holder.downloadText.setVisibility(View.GONE);
                                holder.progressBar.setVisibility(View.VISIBLE);
                                holder.progressBar.setProgress(item.getProgress());
                            } else {
                                holder.downloadText.setVisibility(View.VISIBLE);
                                holder.progressBar.setVisibility(View.GONE);
                                holder.downloadText.setText(R.string.course_download);
                                holder.downloadText.setTextColor(Color.parseColor("#2BC2B4"));
                            }

                        } else {
                            holder.downloadText.setVisibility(View.VISIBLE);
                            holder.progressBar.setVisibility(View.GONE);
                            holder.downloadText.setText(R.string.course_see);
                            holder.downloadText.setTextColor(Color.parseColor("#F6814C"));
                        }
                        holder.downloadText.setTag(item);
                        holder.downloadText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (downloadListener != null) {
                                    // The listener gets mode 2 and must index into the list it
                                    // gave setStudyMaterials.
                                    downloadListener.onDownloadClick(mode, position);
                                }
                            }
                        });
                    }
                }
                break;
                case 3:
                    // Guards both the index and a null entry; a null entry leaves the row's views
                    // as they were.
                    if (position < previewFiles.size() && previewFiles.get(position) != null) {
                        final PreviewFileEntity item = previewFiles.get(position);
                        holder.nameText.setText(item.getFile_name());
                        if (TextUtils.isEmpty(item.getAccess_url())) {
                            holder.downloadText.setVisibility(View.GONE);
                            holder.progressBar.setVisibility(View.GONE);
                        } else {
                            // The local name here comes from both the access URL and the file
                            // name; if getPreviewFileName yields an empty name, the row falls back
                            // to the download label without checking disk.
                            if (item != null && !TextUtils.isEmpty(item.getAccess_url())
                                    && !TextUtils.isEmpty(FileUtils.getPreviewFileName(item.getAccess_url(), item.getFile_name()))) {
                                // Preview files are looked for in the courseware directory, the
                                // same one mode 1 uses.
                                String courseFilePath = FileUtils.getCoursewareDir();
                                String courseFileName = FileUtils.getPreviewFileName(item.getAccess_url(), item.getFile_name());

                                if (!(new File(courseFilePath + courseFileName).exists()) && item.getProgress() != 100) {
                                    if (item.getProgress() > 0) {
                                        holder.downloadText.setVisibility(View.GONE);
                                        holder.progressBar.setVisibility(View.VISIBLE);
                                        holder.progressBar.setProgress(item.getProgress());
                                    } else {
                                        holder.downloadText.setVisibility(View.VISIBLE);
                                        holder.progressBar.setVisibility(View.GONE);
                                        holder.downloadText.setText(R.string.course_download);
                                        // Unlike modes 1 and 2, the download label color here
                                        // comes from the base_color resource.
                                        holder.downloadText.setTextColor(context.getResources().getColor(R.color.base_color));
                                    }

                                } else {
                                    holder.downloadText.setVisibility(View.VISIBLE);
                                    holder.progressBar.setVisibility(View.GONE);
                                    holder.downloadText.setText(R.string.course_see);
                                    holder.downloadText.setTextColor(Color.parseColor("#F6814C"));
                                }
                            } else {
                                holder.downloadText.setVisibility(View.VISIBLE);
                                holder.progressBar.setVisibility(View.GONE);
                                holder.downloadText.setText(R.string.course_download);
                                holder.downloadText.setTextColor(Color.parseColor("#2BC2B4"));
                            }

                            holder.downloadText.setTag(item);
                            holder.downloadText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (downloadListener != null) {
                                        // The listener gets mode 3 and must index into the list it
                                        // gave setPreviewFiles.
                                        downloadListener.onDownloadClick(mode, position);
                                    }
                                }
                            });
                        }
                    }
                    break;
            }

            // Returns so the mode 0 binding below is not applied on top of a mode 1 to 3 row.
            return;
        }
        // Mode 0 keys the local file on the item's image URL and looks for it in the course file
        // directory.
        final CourseFiles item = courseFiles.get(position);
        holder.nameText.setText(item.getName());

        String hashCode = UrlUtils.encode(item.getImgurl());
        String courseFilePath = FileUtils.getCourseFileDir();
        String courseFileName = FileUtils.getLocalFileName(FileUtils.getFileName(hashCode));

        // Same rule: file present or progress 100 shows "see", progress 1 to 99 shows the ring,
        // and 0 or below shows the download label.
        if (!(new File(courseFilePath + courseFileName).exists()) && item.getProgress() != 100) {
            if (item.getProgress() > 0) {
                holder.downloadText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(item.getProgress());
            } else {
                holder.downloadText.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.downloadText.setText(R.string.course_download);
                // The download label color comes from the base_color2 resource.
                holder.downloadText.setTextColor(context.getResources().getColor(R.color.base_color2));
            }

        } else {
            holder.downloadText.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
            holder.downloadText.setText(R.string.course_see);
            holder.downloadText.setTextColor(Color.parseColor("#F6814C"));
        }

        holder.downloadText.setTag(item);
        // Mode 0 passes the item itself to its own listener, so it needs no position lookup.
        holder.downloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (courseFileListener != null) {
                    courseFileListener.onCourseFileClick(item);
                }
            }
        });

    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent for layout params without attaching, since RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_course_file_layout, viewGroup, false);
        return new FileViewHolder(view);
    }

    public void setCourseFileListener(OnCourseFileClickListener listener) {
        this.courseFileListener = listener;
    }

    /**
     * Only swaps the list reference; the caller must notify the adapter for rows to change.
     */
    public void setCoursewares(List<GootsMicroCourseBean.CoursewaresBean> coursewares) {
        this.coursewares = coursewares;
    }

    @Override
    public int getItemCount() {
        // The row count follows the mode, so it must agree with the list that onBindViewHolder
        // indexes.
        if (mode == 1) {
            return coursewares != null ? coursewares.size() : 0;
        } else if (mode == 2) {
            return studyMaterials != null ? studyMaterials.size() : 0;
        } else if (mode == 3) {
            return previewFiles != null ? previewFiles.size() : 0;
        }
        return courseFiles != null ? courseFiles.size() : 0;
    }

    /**
     * Only swaps the list reference; the caller notifies the adapter.
     */
    public void setStudyMaterials(List<GootsMicroCourseBean.StudyMaterialsBean> studyMaterials) {
        this.studyMaterials = studyMaterials;
    }

    /**
     * Only swaps the list reference; entries may be null, since mode 3 binding skips them.
     */
    public void setPreviewFiles(List<PreviewFileEntity> previewFiles) {
        this.previewFiles = previewFiles;
    }

    public void setDownloadListener(OnDownloadClickListener listener) {
        this.downloadListener = listener;
    }

    /**
     * Holds the name label, the download or see label and the progress ring that every mode
     * toggles between.
     */
    class FileViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView downloadText;
        RoundProgressBar progressBar;

        public FileViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            downloadText = (TextView) itemView.findViewById(R.id.tv_download);
            progressBar = (RoundProgressBar) itemView.findViewById(R.id.progress_course);
        }
    }

    public interface OnCourseFileClickListener {
        void onCourseFileClick(CourseFiles courseFile);
    }

    /**
     * type is the adapter mode, 1 to 3, and position indexes the list set for that mode.
     */
    public interface OnDownloadClickListener {
        void onDownloadClick(int type, int position);
    }

}
