/*
 * Binds a list of favorited FAQ items into RecyclerView rows and runs a popup for editing each
 * item's tags. onBindViewHolder fills every row from a FaqFavoriteItemModel: a course-prefixed
 * title, colored tag chips, the answer, up to five attachment and five experience thumbnails, and
 * an overlay for invalid items. Row clicks, long presses and select toggles are passed to an
 * optional OnFavoriteActionListener. The add-tag button opens a full-screen popup of checkboxes
 * for six preset tag names plus the item's other tags. The checked labels collect in the
 * adapter-wide selectedTags list, which submitTags joins and sends through
 * GootsApi.addFavoriteType before calling listener.onTagsUpdated.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.bean.goots.AttachmentBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.AttachmentModel;
import cn.edu.pellazo.aicfe.goots.bean.goots.FaqFavoriteItemModel;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.GootsApi;
import cn.edu.pellazo.aicfe.goots.ui.fqa.ImageViewbigActivity;
import cn.edu.pellazo.aicfe.goots.ui.fqa.SlpFavAddStudyActivity;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;

import com.bumptech.glide.Glide;
import com.zhy.view.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Faq收藏夹适配器
 */
public class FaqFavoriteAdapter extends RecyclerView.Adapter<FaqFavoriteAdapter.FaqFavoriteViewHolder> {

    /**
     * The constructor replaces this empty list with the caller's own list reference, so later
     * changes the caller makes to that list are what getItemCount and onBindViewHolder read.
     */
    private List<FaqFavoriteItemModel> items = new ArrayList<>();
    /**
     * Stays null until setListener is called; every forwarding method checks for null before
     * calling it, so interactions without a listener are simply ignored.
     */
    private OnFavoriteActionListener listener;
    private Activity activity;
    /**
     * Preset tag names, filled once in the constructor; their order is the order of the first
     * checkboxes in the tag popup, and onBindViewHolder's switch gives each of them its own chip
     * style.
     */
    private List<String> tagNames = new ArrayList<>();
    /**
     * Labels checked in the currently open tag popup, shared by all of the popup's checkbox
     * listeners and read by submitTags; showTagPopup clears it and the listeners cap it at 10
     * entries.
     */
    private List<String> selectedTags = new ArrayList<>();
    /**
     * Holds only the most recently built tag popup, which submitTags and dismissPopup then act on;
     * each showTagPopup call replaces it.
     */
    private PopupWindow popupWindow;

    /**
     * 类的构造函数。
     *
     * @param activity Activity对象，用于启动流程。
     * @param data     数据列表。
     */
    public FaqFavoriteAdapter(Activity activity, List<FaqFavoriteItemModel> data) {
        this.items = data;
        this.activity = activity;
        // The order of these six additions fixes the order of the preset checkboxes in
        // showTagPopup.
        tagNames.add("经典题");
        tagNames.add("易错题");
        tagNames.add("拓展题");
        tagNames.add("中等题");
        tagNames.add("较难题");
        tagNames.add("基础题");
    }

    /**
     * 设置监听器
     *
     * @param listener 监听器
     */
    public void setListener(OnFavoriteActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 创建 FaqFavoriteViewHolder 对象，并将布局文件 R.layout.slp_favorite_list_item 的视图添加到此ViewHolder中。
     *
     * @param parent   创建的 FaqFavoriteViewHolder 的父容器 ViewGroup 对象，不能为 null。
     * @param viewType View 的类型，此参数在本方法中未使用。
     * @return 返回一个新的 FaqFavoriteViewHolder 对象，不能为 null。
     */
    @NonNull
    @Override
    public FaqFavoriteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        return new FaqFavoriteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.slp_favorite_list_item, parent, false));
    }


    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onBindViewHolder(@NonNull FaqFavoriteViewHolder holder, int pos) {
        // Skips binding when the position is past the end of the list, so a stale position does
        // not index out of range.
        if (pos < items.size()) {
            FaqFavoriteItemModel item = items.get(pos);
            if (item != null) {
                // Holders are recycled, so the selection icon, its visibility and every click
                // listener are set again on each bind; otherwise a row would keep the state of the
                // item it showed before.
                holder.selectIcon.setImageDrawable(item.isSelected() ? activity.getResources().getDrawable(R.mipmap.slp_favorite_ic_btn_selected) : activity.getResources().getDrawable(R.mipmap.slp_favorite_ic_btn_select_normal));
                holder.selectIcon.setVisibility(item.isEditMode() ? View.VISIBLE : View.GONE);
                // Each lambda captures this item and the position at bind time; that position is
                // what the listener methods receive.
                holder.selectIcon.setOnClickListener(v -> onSelectClick(item, holder, pos, v));
                // Items marked as top get a different background selector from ordinary items.
                holder.itemLayout.setBackground(item.isTop() ? activity.getResources().getDrawable(R.drawable.slp_favorite_item_top_selector) : activity.getResources().getDrawable(R.drawable.slp_favorite_item_selector));
                holder.itemLayout.setOnLongClickListener(view -> onItemLongClick(item, pos, view));
                holder.itemLayout.setOnClickListener(v -> onItemClick(item, pos, v));

                // A null or empty title becomes "", so the course prefix below can still be
                // prepended.
                String title = TextUtils.isEmpty(item.getTitle()) ? "" : item.getTitle();
                // When the bean names a course code, CodeDBManager maps the code to a name and the
                // title becomes that name in corner brackets followed by the title; for a code
                // whose name is N and a title T, the row shows 【N】T.
                if (item.getItemBean() != null && !TextUtils.isEmpty(item.getItemBean().getCourse())) {
                    CodeDBManager manager = CodeDBManager.getManager();
                    title = "【" + manager.getNameByCode(item.getItemBean().getCourse()) + "】" + title;
                }
                holder.titleView.setText(title);
                // The chip layout is hidden and emptied first so a recycled row drops the previous
                // item's chips; it is made visible again only when favorite_types is not null,
                // even if that list is empty.
                holder.tagsLayout.setVisibility(View.GONE);
                holder.tagsLayout.removeAllViews();

                if (item.getItemBean().getFavorite_types() != null) {
                    for (String tag : item.getItemBean().getFavorite_types()) {
                        // One chip view is inflated per tag, without a parent, and appended to the
                        // flow layout after its style is chosen.
                        View viewTag = LayoutInflater.from(holder.tagsLayout.getContext()).inflate(R.layout.slp_favorite_tag_item_layout, null);
                        TextView tagText = viewTag.findViewById(R.id.slp_fav_tag);
                        tagText.setText(tag);
                        // Each preset name gets its own background drawable and text color; any
                        // other label, such as one typed in the popup, falls to the default style.
                        switch (tag) {
                            case "经典题":
                                tagText.setBackground(holder.tagsLayout.getContext().getDrawable(R.drawable.slp_fav_tag_jingdian));
                                tagText.setTextColor(Color.parseColor("#9270CA"));
                                break;
                            case "易错题":
                                tagText.setBackground(holder.tagsLayout.getContext().getDrawable(R.drawable.slp_fav_tag_yicuo));
                                tagText.setTextColor(Color.parseColor("#E8684A"));
                                break;
                            case "中等题":
                                tagText.setBackground(holder.tagsLayout.getContext().getDrawable(R.drawable.slp_fav_tag_zhongdeng));
                                tagText.setTextColor(Color.parseColor("#F6BD16"));
                                break;
                            case "拓展题":
                                tagText.setBackground(holder.tagsLayout.getContext().getDrawable(R.drawable.slp_fav_tag_tuozhan));
                                tagText.setTextColor(Color.parseColor("#5D7092"));
                                break;
                            case "基础题":
                                tagText.setBackground(holder.tagsLayout.getContext().getDrawable(R.drawable.slp_fav_tag_jichu));
                                tagText.setTextColor(Color.parseColor("#5AD8A6"));
                                break;
                            case "较难题":
                                tagText.setBackground(holder.tagsLayout.getContext().getDrawable(R.drawable.slp_fav_tag_jiaonan));
                                tagText.setTextColor(Color.parseColor("#5B8FF9"));
                                break;
                            default:
                                tagText.setBackground(holder.tagsLayout.getContext().getDrawable(R.drawable.slp_fav_tag_other));
                                tagText.setTextColor(Color.parseColor("#6DC8EC"));
                                break;
                        }
                        holder.tagsLayout.addView(viewTag);
                    }
                    holder.tagsLayout.setVisibility(View.VISIBLE);
                }
                holder.answerView.setText(TextUtils.isEmpty(item.getAnswer()) ? "" : item.getAnswer());
                // All five slots start INVISIBLE rather than GONE so they keep their space in the
                // row; loadAttachmentImage shows again only the slots that get a URL.
                holder.attachmentImage1.setVisibility(View.INVISIBLE);
                holder.attachmentImage2.setVisibility(View.INVISIBLE);
                holder.attachmentImage3.setVisibility(View.INVISIBLE);
                holder.attachmentImage4.setVisibility(View.INVISIBLE);
                holder.attachmentImage5.setVisibility(View.INVISIBLE);
                List<AttachmentModel> attachments = item.getAttachments();
                if (attachments.size() > 0) {
                    holder.attachmentsLayout.setVisibility(View.VISIBLE);
                    // Only non-null attachments with a non-empty URL are kept. For attachments [a,
                    // null, b] the list is [a, b]: slots 1 and 2 are shown, and slots 3 to 5 stay
                    // invisible.
                    ArrayList<String> showImage = new ArrayList<>();
                    for (AttachmentModel attachment : attachments) {
                        if (attachment != null) {
                            if (!TextUtils.isEmpty(attachment.getUrl())) {
                                showImage.add(attachment.getUrl());
                            }
                        }
                    }
                    if (showImage.size() > 0) {
                        // Slots take URLs by position; with more than five URLs only the first
                        // five get thumbnails, but the full list is what the image viewer receives
                        // when one is tapped.
                        loadAttachmentImage(holder.attachmentImage1, showImage, 0);
                        loadAttachmentImage(holder.attachmentImage2, showImage, 1);
                        loadAttachmentImage(holder.attachmentImage3, showImage, 2);
                        loadAttachmentImage(holder.attachmentImage4, showImage, 3);
                        loadAttachmentImage(holder.attachmentImage5, showImage, 4);
                    }
                } else {
                    // The attachment area is hidden only when the list itself is empty; if it has
                    // entries but none has a URL, the area stays visible with all five slots
                    // invisible.
                    holder.attachmentsLayout.setVisibility(View.GONE);
                }
                holder.addTagView.setOnClickListener(v -> onAddTagClick(item, pos, v));

                String exp = "";
                // The experience text and its title are shown only when the bean has a non-empty
                // experience string, and both are hidden otherwise.
                if (item.getItemBean() != null && !TextUtils.isEmpty(item.getItemBean().getExperience())) {
                    exp = item.getItemBean().getExperience();
                }
                if (!TextUtils.isEmpty(exp)) {
                    holder.experienceView.setText(exp);
                    holder.experienceView.setVisibility(View.VISIBLE);
                    holder.experienceTitleView.setVisibility(View.VISIBLE);
                } else {
                    holder.experienceView.setVisibility(View.GONE);
                    holder.experienceTitleView.setVisibility(View.GONE);
                }
                // Experience pictures go through the same steps as attachments: five slots reset
                // to INVISIBLE, non-empty URLs collected, and the first five loaded by position.
                List<AttachmentBean> experiences = item.getItemBean().getExperience_pic();
                holder.experienceImage1.setVisibility(View.INVISIBLE);
                holder.experienceImage2.setVisibility(View.INVISIBLE);
                holder.experienceImage3.setVisibility(View.INVISIBLE);
                holder.experienceImage4.setVisibility(View.INVISIBLE);
                holder.experienceImage5.setVisibility(View.INVISIBLE);
                if (experiences.size() > 0) {
                    holder.experienceLayout.setVisibility(View.VISIBLE);
                    ArrayList<String> showImage = new ArrayList<>();
                    for (AttachmentBean exper : experiences) {
                        if (exper != null) {
                            if (!TextUtils.isEmpty(exper.getUrl())) {
                                showImage.add(exper.getUrl());
                            }
                        }
                    }
                    if (showImage.size() > 0) {
                        loadAttachmentImage(holder.experienceImage1, showImage, 0);
                        loadAttachmentImage(holder.experienceImage2, showImage, 1);
                        loadAttachmentImage(holder.experienceImage3, showImage, 2);
                        loadAttachmentImage(holder.experienceImage4, showImage, 3);
                        loadAttachmentImage(holder.experienceImage5, showImage, 4);
                    }
                } else {
                    holder.experienceLayout.setVisibility(View.GONE);
                }

                // Opens SlpFavAddStudyActivity with this item's bean.
                holder.editStudyView.setOnClickListener(view -> onStudyClick(item, view));

                // The overlay covers rows whose item is not valid; long presses on it still reach
                // the listener through onInvalidLongClick.
                holder.invalidLayout.setVisibility(item.isValid() ? View.GONE : View.VISIBLE);
                holder.invalidLayout.setOnLongClickListener(view -> onInvalidLongClick(item, pos, view));
            }
        }
    }

    /**
     * Forwards the long press to the listener, but returns false whatever the listener answers, so
     * the event is reported as not consumed.
     */
    private boolean onInvalidLongClick(FaqFavoriteItemModel item, int pos, View view) {
        if (listener != null) {
            listener.onItemLongClicked(view, item, pos);
        }
        return false;
    }

    private void onStudyClick(FaqFavoriteItemModel item, View view) {
        SlpFavAddStudyActivity.start(activity, item.getItemBean());
    }

    private void onAddTagClick(FaqFavoriteItemModel item, int pos, View v) {
        showTagPopup(v, item, pos);
    }

    private void onItemClick(FaqFavoriteItemModel item, int pos, View view) {
        if (listener != null) {
            listener.onItemClicked(view, item, pos);
        }
    }

    /**
     * Unlike onInvalidLongClick, this returns the listener's answer, so the listener decides
     * whether the long press is consumed; with no listener it returns false.
     */
    private boolean onItemLongClick(FaqFavoriteItemModel item, int pos, View view) {
        if (listener != null) {
            return listener.onItemLongClicked(view, item, pos);
        }
        return false;
    }

    /**
     * Flips the model's selected flag and redraws only this holder's icon instead of rebinding the
     * whole row; the listener then sees the item with its new state.
     */
    private void onSelectClick(FaqFavoriteItemModel item, FaqFavoriteViewHolder holder, int pos, View v) {
        item.setSelected(!item.isSelected());
        holder.selectIcon.setImageDrawable(item.isSelected() ? activity.getResources().getDrawable(R.mipmap.slp_favorite_ic_btn_selected) : activity.getResources().getDrawable(R.mipmap.slp_favorite_ic_btn_select_normal));
        if (listener != null) {
            listener.onItemToggled(v, item, pos);
        }
    }

    private void onAttachmentClick(ArrayList showImage, int index, View v) {
        openImageViewer(showImage, index);
    }

    /**
     * Passes the full URL list under "document" and the tapped slot's position under "index", so
     * the viewer opens on the picture that was tapped.
     */
    private void openImageViewer(ArrayList<String> items, int fileIndex) {
        Intent intent = new Intent(activity, ImageViewbigActivity.class);
        intent.putExtra("document", items);
        intent.putExtra("index", fileIndex);
        activity.startActivity(intent);
    }

    /**
     * Shows a slot only when the list has an entry at this index; otherwise the slot keeps the
     * INVISIBLE state set by the caller. Glide shows the same image while loading and after an
     * error, and a tap opens the viewer at this index.
     */
    private void loadAttachmentImage(ImageView attachmentImage, ArrayList<String> showImage, int index) {
        if (showImage != null) {
            if (showImage.size() > index) {
                attachmentImage.setVisibility(View.VISIBLE);
                Glide.with(activity).load(showImage.get(index)).placeholder(R.mipmap.slp_fav_downing_lose).error(R.mipmap.slp_fav_downing_lose).into(attachmentImage);
                attachmentImage.setOnClickListener(v -> onAttachmentClick(showImage, index, v));
            }
        }
    }

    /**
     * Builds a new full-screen popup on each call. selectedTags is cleared first, and each
     * checkbox gets its listener before setChecked(true), so the item's existing tags are added to
     * selectedTags as their boxes are checked.
     */
    public void showTagPopup(View view1, FaqFavoriteItemModel item, int pos) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.slp_favorite_add_tag_pop_layout, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Clipping is disabled so the window may extend past the screen edges, and focusable lets
        // the EditText in the popup take keyboard input.
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(true);
        ImageView back = popupWindow.getContentView().findViewById(R.id.slp_fav_tag_back);
        LinearLayout tagRg = popupWindow.getContentView().findViewById(R.id.slp_fav_tag_rg);
        EditText otherEdit = popupWindow.getContentView().findViewById(R.id.slp_fav_edit_other);
        TextView postView = popupWindow.getContentView().findViewById(R.id.slp_fav_post);
        tagRg.removeAllViews();
        selectedTags.clear();
        // Starts as a copy of all of the item's tags; the loop below removes each preset name it
        // finds, leaving only tags that are not among the six presets.
        List<String> otherTypes = new ArrayList<>();
        if (item.getItemBean() != null && item.getItemBean().getFavorite_types() != null) {
            otherTypes.addAll(item.getItemBean().getFavorite_types());
        }
        for (int i = 0; i < tagNames.size(); i++) {
            CheckBox chk = (CheckBox) LayoutInflater.from(activity).inflate(R.layout.slp_fav_tag_ck_layout, null);
            chk.setText(tagNames.get(i));
            // The listener goes by whether the label is already in selectedTags rather than by
            // isChecked: a present label is removed, and an absent one is added while fewer than
            // 10 are held; at 10 a toast is shown and the box is unchecked again.
            chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String tag = buttonView.getText().toString();
                    if (!selectedTags.contains(tag)) {
                        if (selectedTags.size() < 10) {
                            selectedTags.add(tag);
                        } else {
                            MessageUtils.showToast(activity, activity.getString(R.string.slp_favorites_max_tag));
                            buttonView.setChecked(false);
                        }
                    } else {
                        selectedTags.remove(tag);
                    }
                }
            });
            // A preset the item already has is checked here, after its listener is attached, so it
            // enters selectedTags; it is also removed from otherTypes so it is not listed twice.
            if (item.getItemBean() != null && item.getItemBean().getFavorite_types() != null) {
                if (item.getItemBean().getFavorite_types().contains(tagNames.get(i))) {
                    chk.setChecked(true);
                    otherTypes.remove(tagNames.get(i));
                }
            }
            tagRg.addView(chk);
        }
        // The item's other tags follow the presets, each with the same listener and checked from
        // the start, so they also begin in selectedTags.
        if (item.getItemBean() != null && item.getItemBean().getFavorite_types() != null) {
            for (int i = 0; i < otherTypes.size(); i++) {
                CheckBox chk = (CheckBox) LayoutInflater.from(activity).inflate(R.layout.slp_fav_tag_ck_layout, null);
                chk.setText(otherTypes.get(i));
                chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        String tag = buttonView.getText().toString();
                        if (!selectedTags.contains(tag)) {
                            if (selectedTags.size() < 10) {
                                selectedTags.add(tag);
                            } else {
                                MessageUtils.showToast(activity, activity.getString(R.string.slp_favorites_max_tag));
                                buttonView.setChecked(false);
                            }
                        } else {
                            selectedTags.remove(tag);
                        }
                    }
                });
                chk.setChecked(true);
                tagRg.addView(chk);
            }
        }
        // Pressing Done on the keyboard adds the typed label as another checkbox through
        // onTagInputAction.
        otherEdit.setOnEditorActionListener((v, actionId, event) -> onTagInputAction(tagRg, otherEdit, v, actionId, event));
        back.setOnClickListener(this::dismissPopup);
        // Captures the add-tag button view and the row position so that onTagsUpdated reports them
        // after a successful request.
        postView.setOnClickListener(view -> submitTags(item, view1, pos, view));
        // A freshly built popup is not yet showing, so this call reaches showAtLocation, placing
        // it at the top of the activity's content view with no offset.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            View rootview = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            popupWindow.showAtLocation(rootview, Gravity.TOP, 0, 0);
        }
    }

    /**
     * Dismisses the popup first, then sends nothing when no tag is checked. Each checked label is
     * followed by a comma, so labels X and Y give "X,Y," in the order they were checked.
     */
    private void submitTags(FaqFavoriteItemModel item, View view1, int pos, View v) {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (selectedTags.size() > 0) {
            StringBuffer tagIds = new StringBuffer();
            for (String tag : selectedTags) {
                tagIds.append("").append(tag).append(",");
            }
            // The request is made only when the bean has a non-empty favorite_id; otherwise the
            // chosen tags are dropped without any message.
            if (item.getItemBean() != null && !TextUtils.isEmpty(item.getItemBean().getFavorite_id())) {
                GootsApi api = ServiceCreator.createTokenService(GootsApi.class);
                Map<String, String> params = new HashMap<>();
                // With at least one selected tag the joined string holds at least a comma, so
                // favorite_type is always put into the parameters here.
                if (!TextUtils.isEmpty(tagIds.toString())) {
                    params.put("favorite_type", tagIds.toString());
                }
                api.addFavoriteType(item.getItemBean().getFavorite_id(), params)
                        .enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                                // On a 2xx response a success toast is shown, selectedTags is
                                // replaced by a new empty list and the listener is told to refresh
                                // the item; Retrofit on Android runs this callback on the main
                                // thread, so the toasts may touch the UI.
                                if (response.isSuccessful()) {
                                    MessageUtils.showToast(activity, activity.getString(R.string.slp_favorites_add_tag_ok));
                                    selectedTags = new ArrayList<>();
                                    if (listener != null) {
                                        listener.onTagsUpdated(view1, item, pos);
                                    }
                                } else {
                                    // A non-2xx response shows the failure toast and leaves
                                    // selectedTags as it was.
                                    MessageUtils.showToast(activity, activity.getString(R.string.slp_favorites_add_tag_failed));
                                }
                            }

                            @Override
                            public void onFailure(@NonNull Call<ResponseBody> c, @NonNull Throwable t) {
                                // A network or conversion failure shows the same failure toast as
                                // an error response.
                                MessageUtils.showToast(activity, activity.getString(R.string.slp_favorites_add_tag_failed));
                            }
                        });
            }
        }
    }

    /**
     * Back-button handler; the isShowing check makes a repeated tap do nothing.
     */
    private void dismissPopup(View view) {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Acts only on IME_ACTION_DONE. It hides the keyboard, then compares the trimmed input with
     * every checkbox label, also trimmed; a match shows the repeat toast and adds nothing, so
     * typing " X " while a box labelled X exists is rejected.
     */
    private boolean onTagInputAction(LinearLayout tagRg, EditText otherEdit, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
            int count = tagRg.getChildCount();
            for (int i = 0; i < count; i++) {
                View viewRb = tagRg.getChildAt(i);
                if (viewRb instanceof CheckBox) {
                    if (((CheckBox) viewRb).getText().toString().trim().equals(v.getText().toString().trim())) {
                        MessageUtils.showToast(activity, activity.getString(R.string.slp_favorites_tag_repeat));
                        return false;
                    }
                }
            }
            // The new checkbox carries the trimmed text and the same membership-based listener as
            // the others.
            CheckBox chk = (CheckBox) LayoutInflater.from(activity).inflate(R.layout.slp_fav_tag_ck_layout, null);
            chk.setText(v.getText().toString().trim());
            chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String tag = buttonView.getText().toString();
                    if (!selectedTags.contains(tag)) {
                        if (selectedTags.size() < 10) {
                            selectedTags.add(tag);
                        } else {
                            MessageUtils.showToast(activity, activity.getString(R.string.slp_favorites_max_tag));
                            buttonView.setChecked(false);
                        }
                    } else {
                        selectedTags.remove(tag);
                    }
                }
            });
            // The box is checked, and so added to selectedTags, only while fewer than 10 tags are
            // held; at the cap it is added unchecked.
            if (selectedTags.size() < 10) {
                chk.setChecked(true);
            }
            tagRg.addView(chk);
            // Clears the field so the next tag can be typed.
            otherEdit.setText("");
        }

        // Returns false on every path, so the editor action is never reported as handled.
        return false;
    }

    /**
     * Faq收藏夹视图持有者
     */
    static class FaqFavoriteViewHolder extends RecyclerView.ViewHolder {

        private ImageView selectIcon;
        private LinearLayout itemLayout;
        private TextView titleView;
        private TextView answerView;
        private LinearLayout attachmentsLayout;
        /**
         * Five fixed attachment slots, filled by position from the collected URL list in
         * onBindViewHolder.
         */
        private ImageView attachmentImage1;
        private ImageView attachmentImage2;
        private ImageView attachmentImage3;
        private ImageView attachmentImage4;
        private ImageView attachmentImage5;
        /**
         * Flow layout that wraps the tag chips across lines; onBindViewHolder empties and refills
         * it on each bind.
         */
        private FlowLayout tagsLayout;
        private TextView addTagView;
        private LinearLayout experienceLayout;
        /**
         * Five fixed experience-picture slots, filled the same way as the attachment slots.
         */
        private ImageView experienceImage1;
        private ImageView experienceImage2;
        private ImageView experienceImage3;
        private ImageView experienceImage4;
        private ImageView experienceImage5;
        private TextView editStudyView;
        /**
         * Overlay shown over rows whose item is not valid.
         */
        private FrameLayout invalidLayout;
        private TextView experienceView;
        private TextView experienceTitleView;

        /**
         * 构造函数，初始化传入视图中的组件变量。
         *
         * @param itemView 列表项视图，其中包含各组件。
         */
        public FaqFavoriteViewHolder(@NonNull View itemView) {
            // Each child view is looked up once here, so binding reuses these references instead
            // of searching the row again.
            super(itemView);
            selectIcon = itemView.findViewById(R.id.slp_fav_faq_select);
            itemLayout = itemView.findViewById(R.id.slp_fav_faq_item);
            titleView = itemView.findViewById(R.id.slp_fav_faq_title);
            answerView = itemView.findViewById(R.id.slp_fav_faq_answer);
            attachmentsLayout = itemView.findViewById(R.id.ll_attachments);
            attachmentImage1 = itemView.findViewById(R.id.slp_fav_faq_attachments_1);
            attachmentImage2 = itemView.findViewById(R.id.slp_fav_faq_attachments_2);
            attachmentImage3 = itemView.findViewById(R.id.slp_fav_faq_attachments_3);
            attachmentImage4 = itemView.findViewById(R.id.slp_fav_faq_attachments_4);
            attachmentImage5 = itemView.findViewById(R.id.slp_fav_faq_attachments_5);
            tagsLayout = itemView.findViewById(R.id.slp_fav_faq_tag_ll);
            addTagView = itemView.findViewById(R.id.slp_fav_add_tag);
            experienceView = itemView.findViewById(R.id.slp_fav_faq_experience);
            experienceTitleView = itemView.findViewById(R.id.slp_fav_faq_experience_title);
            experienceLayout = itemView.findViewById(R.id.ll_experience);
            experienceImage1 = itemView.findViewById(R.id.slp_fav_faq_experience_1);
            experienceImage2 = itemView.findViewById(R.id.slp_fav_faq_experience_2);
            experienceImage3 = itemView.findViewById(R.id.slp_fav_faq_experience_3);
            experienceImage4 = itemView.findViewById(R.id.slp_fav_faq_experience_4);
            experienceImage5 = itemView.findViewById(R.id.slp_fav_faq_experience_5);
            editStudyView = itemView.findViewById(R.id.slp_fav_edit_study);
            invalidLayout = itemView.findViewById(R.id.slp_fav_faq_item_invalid);
        }
    }

    /*
    `OnFavoriteActionListener`接口定义了处理收藏项操作的回调方法。当用户与收藏项进行交互时，可以通过实现这个接口来处理相应的操作。

- `onItemClicked`方法用于处理点击收藏项的事件。
- `onItemLongClicked`方法用于处理长按收藏项的事件。
- `onItemToggled`方法用于处理收藏项切换的事件。
- `onTagsUpdated`方法用于处理收藏项标签更新的事件。需要注意的是，该方法只在获取到API结果之后触发。
     */
    public interface OnFavoriteActionListener {
        /**
         * 当点击事件被触发时调用。
         *
         * @param view    点击事件中被点击的控件。
         * @param model   代表收藏项数据模型的对象，与点击事件相关联。
         * @param pos 指示被点击收藏项的位置的整数。
         */
        void onItemClicked(View view, FaqFavoriteItemModel model, int pos);

        /**
         * 当长按发生时调用，处理项目的长按事件
         *
         * @param view    被长按的 View 对象。
         * @param model   需要处理的 FaqFavoriteItemModel 对象。
         * @param pos 按钮所代表的项在列表中的位置。
         */
        boolean onItemLongClicked(View view, FaqFavoriteItemModel model, int pos);

        /**
         * 当项目被切换时调用此方法。
         *
         * @param view    引发事件的控件的视图对象。
         * @param model   切换项目的数据模型。
         * @param pos 切换项目在列表中的位置。
         */
        void onItemToggled(View view, FaqFavoriteItemModel model, int pos);

        /**
         * 标签更新时调用
         *
         * @param view  打开标签弹窗的视图。
         * @param model 需要更新标签的FAQ收藏夹项模型。
         * @param pos   需要更新标签的FAQ收藏夹项在列表中的位置。
         */
        void onTagsUpdated(View view, FaqFavoriteItemModel model, int pos);
    }
}
