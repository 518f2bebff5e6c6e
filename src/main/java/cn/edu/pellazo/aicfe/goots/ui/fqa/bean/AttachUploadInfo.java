/*
 * Builds and carries the description of an uploaded attachment: getAttachUploadInfo copies the
 * name, size and URL of a KS3UploadInfoResult into a source file name, an AttachDentryInfo and an
 * AttachSessionInfo whose path is Ks3Util.bucket, and the three fields hold them.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

import cn.edu.pellazo.aicfe.goots.bean.KS3UploadInfoResult;
import cn.edu.pellazo.aicfe.goots.network.Ks3Util;

import java.io.Serializable;

public class AttachUploadInfo implements Serializable{
    public  static  AttachUploadInfo getAttachUploadInfo(KS3UploadInfoResult info){
        AttachUploadInfo attachUploadInfo = new AttachUploadInfo();
        attachUploadInfo.setSource_file_name(info.getName());

        AttachDentryInfo dentryInfo = new AttachDentryInfo();
        // The id is the current time in milliseconds as a decimal string, so two calls in the same
        // millisecond give equal ids.
        dentryInfo.setDentry_id(String.valueOf(System.currentTimeMillis()));
        dentryInfo.setName(info.getName());
        // The cast narrows the reported size into the int field; a size above 2147483647 cannot be
        // held as is.
        dentryInfo.setSize((int)info.getSize());

        attachUploadInfo.setUpload_info(dentryInfo);

        AttachSessionInfo sessionInfo = new AttachSessionInfo();
        sessionInfo.setAccess_url(info.getUrl());
        sessionInfo.setDist_path(Ks3Util.bucket);

        attachUploadInfo.setUpload_session(sessionInfo);
        return attachUploadInfo;
    }
    private String source_file_name;
    private AttachDentryInfo upload_info;
    private AttachSessionInfo upload_session;

    public String getSource_file_name() {
        return source_file_name;
    }

    public AttachDentryInfo getUpload_info() {
        return upload_info;
    }

    public AttachSessionInfo getUpload_session() {
        return upload_session;
    }

    public void setSource_file_name(String source_file_name) {
        this.source_file_name = source_file_name;
    }

    public void setUpload_info(AttachDentryInfo upload_info) {
        this.upload_info = upload_info;
    }

    public void setUpload_session(AttachSessionInfo upload_session) {
        this.upload_session = upload_session;
    }
}
