/*
 * Holds the description of a document resource: numeric ids and type, page count and page size,
 * several strings, a host list, an attachment list and a list of Files entries, each with a size,
 * path, type and file names. All members are plain properties that store and return values as
 * given, with no checks or derived values.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

import java.io.Serializable;
import java.util.List;

public class DocumentBean implements Serializable {

    /**
     * app_id, document_type, id and resource_status are ints that read 0 when never set; nothing
     * here tells an unset value from a real 0.
     */
    private int app_id;
    private int document_type;
    private int id;
    private String identity;
    /**
     * Page count, height and width read 0 when never set, and no check keeps them positive.
     */
    private int page_count;
    private int page_height;
    private int page_width;
    private String play_format;
    private String resource_guid;
    private int resource_status;
    private String show_type;
    private String source_file_name;
    private String title;
    /**
     * setFiles stores the given list itself, so later changes by the caller show through getFiles,
     * and null is kept as null.
     */
    private List<Files> files;
    /**
     * hosts is a list of strings kept apart from each Files path; this class does not join them.
     */
    private List<String> hosts;
    /**
     * Elements are untyped, so readers must cast whatever the deserializer or caller put in.
     */
    private List<?> link_attachments;

    public int getApp_id() {
        return app_id;
    }

    public int getDocument_type() {
        return document_type;
    }

    public List<Files> getFiles() {
        return files;
    }

    public List<String> getHosts() {
        return hosts;
    }

    public int getId() {
        return id;
    }

    public String getIdentity() {
        return identity;
    }

    public List<?> getLink_attachments() {
        return link_attachments;
    }

    public int getPage_count() {
        return page_count;
    }

    public int getPage_height() {
        return page_height;
    }

    public int getPage_width() {
        return page_width;
    }

    public String getPlay_format() {
        return play_format;
    }

    public String getResource_guid() {
        return resource_guid;
    }

    public int getResource_status() {
        return resource_status;
    }

    public String getShow_type() {
        return show_type;
    }

    public String getSource_file_name() {
        return source_file_name;
    }

    public String getTitle() {
        return title;
    }

    public void setApp_id(int app_id) {
        this.app_id = app_id;
    }

    public void setDocument_type(int document_type) {
        this.document_type = document_type;
    }

    public void setFiles(List<Files> files) {
        this.files = files;
    }

    public void setHosts(List<String> hosts) {
        this.hosts = hosts;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setLink_attachments(List<?> link_attachments) {
        this.link_attachments = link_attachments;
    }

    public void setPage_count(int page_count) {
        this.page_count = page_count;
    }

    public void setPage_height(int page_height) {
        this.page_height = page_height;
    }

    public void setPage_width(int page_width) {
        this.page_width = page_width;
    }

    public void setPlay_format(String play_format) {
        this.play_format = play_format;
    }

    public void setResource_guid(String resource_guid) {
        this.resource_guid = resource_guid;
    }

    public void setResource_status(int resource_status) {
        this.resource_status = resource_status;
    }

    public void setShow_type(String show_type) {
        this.show_type = show_type;
    }

    public void setSource_file_name(String source_file_name) {
        this.source_file_name = source_file_name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Files is a static nested class, named DocumentBean.Files from outside, and is Serializable
     * on its own so it can sit in the serialized files list.
     */
    public static class Files implements Serializable{

        /**
         * file_size is an int, so a size above 2147483647 cannot be held.
         */
        private int file_size;
        private String path;
        private String type;
        /**
         * file_names is stored as given; nothing checks it against path or type.
         */
        private List<String> file_names;

        public List<String> getFile_names() {
            return file_names;
        }

        public int getFile_size() {
            return file_size;
        }

        public String getPath() {
            return path;
        }

        public String getType() {
            return type;
        }

        public void setFile_names(List<String> file_names) {
            this.file_names = file_names;
        }

        public void setFile_size(int file_size) {
            this.file_size = file_size;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
