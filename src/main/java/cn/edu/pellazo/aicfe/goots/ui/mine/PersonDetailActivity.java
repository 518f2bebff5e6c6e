/*
 * Shows the stored profile as a read-only list: a header with the avatar, then name/value rows
 * read from AppPreferences. initView finds the list, attaches the header, builds the rows and then
 * sets the adapter.
 */
package cn.edu.pellazo.aicfe.goots.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.edu.pellazo.aicfe.goots.adapter.PersonDetailAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.NameValue;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.UrlUtils;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.wutong.imagesharelib.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PersonDetailActivity extends BaseActivity {

    private XRecyclerView recyclerView;
    private PersonDetailAdapter infoAdapter;
    private List<NameValue> infoItems;
    private View headerView;
    private ImageView headImage;

    private void initInfoItems() {
        infoItems = new ArrayList<>();
        infoItems.add(new NameValue("真实姓名", AppPreferences.getInstance().getRealName()));
        String sex = AppPreferences.getInstance().getSex();
        // Any value other than the two recognised sexes, including null, is shown as unknown.
        if (!"男".equals(sex) && !"女".equals(sex)) {
            sex = "未知";
        }
        infoItems.add(new NameValue("性别", sex));
        infoItems.add(new NameValue("班级", AppPreferences.getInstance().getClassName()));
        // Grade is stored as a code and mapped to its display name through CodeDBManager.
        infoItems.add(new NameValue("年级", CodeDBManager.getManager().getNameByCode(
                AppPreferences.getInstance().getGrade())));
        infoItems.add(new NameValue("学校", AppPreferences.getInstance().getSchoolName()));
        infoItems.add(new NameValue("所属学区", AppPreferences.getInstance().getSchoolDistrictName()));
        infoItems.add(new NameValue("行政区域", AppPreferences.getInstance().getAreaName()));
    }

    private void initHeader() {
        // Inflated without a parent, so its layout params are set explicitly: full width, with the
        // height taken from normal_105.
        headerView = getLayoutInflater().inflate(R.layout.header_mine, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.normal_105));
        headerView.setLayoutParams(params);
        recyclerView.addHeaderView(headerView);
        headImage = (ImageView) headerView.findViewById(R.id.head_img);
        // The male portrait is the default, and only an explicit female value switches it. The
        // chosen icon is passed to the image loader along with the head image URL.
        int default_icon = R.mipmap.icon_head_portrait_man;
        if ("女".equals(AppPreferences.getInstance().getSex())) {
            default_icon = R.mipmap.icon_head_portrait_woman;
        }
        String url = UrlUtils.getImageUrl(AppPreferences.getInstance().getHeadImg());
        ImageLoader.getInstance().displayImage(this, url, default_icon, headImage);
    }

    private void initView() {
        setTitleText(R.string.person_info);
        recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
        // initHeader calls addHeaderView on recyclerView, so it runs only after the view is found.
        initHeader();
        initInfoItems();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Paging and pull-to-refresh are off because the rows are built once from stored values.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);
        infoAdapter = new PersonDetailAdapter(this, infoItems);
        recyclerView.setAdapter(infoAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_detail);
        initView();
    }
}
