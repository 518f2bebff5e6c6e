/*
 * Describes one paint image identified by image_id, with full-size and small image urls, and
 * passes it between Android components as a Parcelable. Equality and hash code both rest on
 * image_id alone. Only the three constructor fields travel through a parcel.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 画笔图片对象类
 */
public class NewPaintBean extends BaseResult implements Parcelable{

    private String image_id;
    private String createtime;
    private String drawing_id;
    private String is_image;
    private String imgsmallurl;
    private String imgurl;

    public NewPaintBean(String image_id, String imgurl, String imgsmallurl) {
        this.image_id = image_id;
        this.imgurl = imgurl;
        this.imgsmallurl = imgsmallurl;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getDrawing_id() {
        return drawing_id;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getImage_id() {
        return image_id;
    }

    public String getImgsmallurl() {
        return imgsmallurl;
    }

    public String getIs_image() {
        return is_image;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setDrawing_id(String drawing_id) {
        this.drawing_id = drawing_id;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }

    public void setImgsmallurl(String imgsmallurl) {
        this.imgsmallurl = imgsmallurl;
    }

    public void setIs_image(String is_image) {
        this.is_image = is_image;
    }

    /**
     * Two beans are equal when their image_id strings match, whatever their urls or dates, so a
     * HashSet keeps one bean per image_id. image_id must be non-null for equals and hashCode to
     * work.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NewPaintBean)) {
            return false;
        }
        NewPaintBean target = (NewPaintBean) obj;
        return this.image_id.equals(target.image_id);
    }

    @Override
    public int hashCode() {
        return this.image_id.hashCode();
    }

    public static final Parcelable.Creator<NewPaintBean> CREATOR = new Parcelable.Creator<NewPaintBean>() {

        @Override
        public NewPaintBean createFromParcel(Parcel source) {
            // The three readString calls must stay in the order writeToParcel writes the fields,
            // which is the constructor's image_id, imgurl, imgsmallurl order; swapping any two
            // would put a url into image_id.
            NewPaintBean bean = new NewPaintBean(source.readString(), source.readString(), source.readString());
            return bean;
        }

        @Override
        public NewPaintBean[] newArray(int size) {
            return new NewPaintBean[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createtime, drawing_id and is_image are not written, so a bean read back from a parcel
        // has them null.
        dest.writeString(image_id);
        dest.writeString(imgurl);
        dest.writeString(imgsmallurl);
    }

}
