/*
 * Nested response tree for a photo search. meta carries a numeric status. data holds one search
 * result made of the answer HTML, a knowledge point string and a unified label that lists
 * knowledge points. Fields use snake_case names with no SerializedName annotations. Every getter
 * returns the held object, which is null when it was never filled.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.util.List;

/**
 * 拍照搜题返回结果
 */
public class AftImageResponse {
    private DataBean data;
    private MetaBean meta;

    public DataBean getData() {
        return data;
    }

    public MetaBean getMeta() {
        return meta;
    }

    public static class MetaBean {
        private int status;

        public int getStatus() {
            return status;
        }
    }

    public static class DataBean {
        private SearchResultBean search_result;

        public SearchResultBean getSearch_result() {
            return search_result;
        }

        public static class SearchResultBean {
            private String answer_html_content;
            private String knowledge_point;
            private UnifiedLabelBean unified_label;

            public String getAnswer_html_content() {
                return answer_html_content;
            }

            public String getKnowledge_point() {
                return knowledge_point;
            }

            public UnifiedLabelBean getUnified_label() {
                return unified_label;
            }

            public static class UnifiedLabelBean {
                /**
                 * Same name as the string knowledge_point one level up, but here it is a list of
                 * objects.
                 */
                private List<KnowledgePointBean> knowledge_point;

                public List<KnowledgePointBean> getKnowledge_point() {
                    return knowledge_point;
                }

                /**
                 * id has only a setter; name has both a getter and a setter.
                 */
                public static class KnowledgePointBean {
                    private int id;
                    private String name;

                    public String getName() {
                        return name;
                    }

                    public void setId(int id) {
                        this.id = id;
                    }

                    public void setName(String name) {
                        this.name = name;
                    }
                }
            }
        }
    }
}
