/*
 * Holds one turn of a speech exchange: the recognized text, a type code, a keyword, and lists of
 * knowledge entries, tag entries and match responses. The nested SpeechConversationResponse
 * records how a tag matched within a course, plus a hierarchy of codes and names. That hierarchy
 * can be set directly as levels and levelNames, or built up piece by piece in insertion-ordered
 * sets through the addParent methods. getLevels and getLevelNames prefer the direct lists and fall
 * back to the sets. Both classes implement Serializable, so Java serialization works only if every
 * referenced bean type is serializable too.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import android.text.TextUtils;

import cn.edu.pellazo.aicfe.goots.bean.goots.result.TagsBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class SpeechConversation implements Serializable {

    /**
     * Type codes that callers compare against the type field; setType accepts any int and does not
     * check it against these.
     */
    public static final int SPEECH_TYPE_REQUEST = 1;

    public static final int SPEECH_TYPE_RESPONSE = 2;

    /**
     * 语音为空
     */
    public static final int SPEECH_TYPE_NOTHING = -1;

    private String keyword;

    private List<KnowledgeInfo> lstKnowledge;

    private List<SpeechConversationResponse> lstResponse;

    /**
     * 相关易测数据
     */
    private List<AITagEasyTestBean> lstTagBean;

    private int type;

    /**
     * 语音转换文字
     */
    private String value;

    public String getKeyword() {
        return keyword;
    }

    public List<KnowledgeInfo> getLstKnowledge() {
        return lstKnowledge;
    }

    public List<SpeechConversationResponse> getLstResponse() {
        return lstResponse;
    }

    public List<AITagEasyTestBean> getLstTagBean() {
        return lstTagBean;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setLstKnowledge(List<KnowledgeInfo> lstKnowledge) {
        this.lstKnowledge = lstKnowledge;
    }

    public void setLstResponse(List<SpeechConversationResponse> lstResponse) {
        this.lstResponse = lstResponse;
    }

    public void setLstTagBean(List<AITagEasyTestBean> lstTagBean) {
        this.lstTagBean = lstTagBean;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public static class SpeechConversationResponse implements Serializable {
        /**
         * Insertion order is kept and duplicates are dropped, so adding "A", "B", "A" yields [A,
         * B]. Both sets are created eagerly, so the add and clear methods never meet null.
         */
        private LinkedHashSet<String> parentCodes = new LinkedHashSet<>();
        private LinkedHashSet<String> parentNames = new LinkedHashSet<>();
        private String course;
        private int matchStatus;
        private String matchType;
        private TagsBean tag;
        /**
         * The explicit hierarchy lists; they stay null unless a constructor or setter supplies
         * them.
         */
        private List<String> levels;
        private List<String> levelNames;

        public SpeechConversationResponse() {}

        public SpeechConversationResponse(
                String course, int matchStatus, String matchType, TagsBean tag) {
            this.course = course;
            this.matchStatus = matchStatus;
            this.matchType = matchType;
            this.tag = tag;
        }

        public SpeechConversationResponse(
                String course,
                int matchStatus,
                String matchType,
                TagsBean tag,
                List<String> levels,
                List<String> levelNames) {
            this.course = course;
            this.matchStatus = matchStatus;
            this.matchType = matchType;
            this.tag = tag;
            this.levels = levels;
            this.levelNames = levelNames;
        }

        /**
         * Null and empty strings are ignored, because TextUtils.isEmpty treats both as empty.
         */
        public void addParentCodes(String parentCodes) {
            if (!TextUtils.isEmpty(parentCodes) && !this.parentCodes.contains(parentCodes)) {
                this.parentCodes.add(parentCodes);
            }
        }

        /**
         * A null or empty list is a no-op. Unlike the single-string overload, the elements are not
         * filtered, so null or empty entries in the list are added as they are.
         */
        public void addParentCodes(List<String> parentCodes) {
            if (parentCodes != null && parentCodes.size() > 0) {
                this.parentCodes.addAll(parentCodes);
            }
        }

        public void addParentNames(String parentNames) {
            if (!TextUtils.isEmpty(parentNames)) {
                this.parentNames.add(parentNames);
            }
        }

        public void addParentNames(List<String> parentNames) {
            if (parentNames != null && parentNames.size() > 0) {
                this.parentNames.addAll(parentNames);
            }
        }

        /**
         * After clearing, getLevels falls back only to the levels list, or to a new empty list if
         * levels is null.
         */
        public void clearParentCodes() {
            this.parentCodes.clear();
        }

        public void clearParentNames() {
            this.parentNames.clear();
        }

        public String getCourse() {
            return course;
        }

        /**
         * A non-empty levelNames is returned as the same instance, so edits by the caller reach
         * this bean. Otherwise a non-empty parentNames set is copied into a new list: with an
         * empty levelNames and parentNames {X, Y}, the result is a new [X, Y]. Failing both, the
         * empty levelNames is returned, or a fresh empty list if it is null; the result is never
         * null.
         */
        public List<String> getLevelNames() {
            if (levelNames != null && levelNames.size() > 0) {
                return levelNames;
            } else if (parentNames != null && parentNames.size() > 0) {
                return new ArrayList<String>(parentNames);
            } else {
                return levelNames == null ? new ArrayList<>() : levelNames;
            }
        }

        /**
         * Same three-step rule as getLevelNames: a non-empty levels list wins, then a copy of
         * parentCodes, then the empty levels list or a new empty list.
         */
        public List<String> getLevels() {
            if (levels != null && levels.size() > 0) {
                return levels;
            } else if (parentCodes != null && parentCodes.size() > 0) {
                return new ArrayList<String>(parentCodes);
            } else {
                return levels == null ? new ArrayList<>() : levels;
            }
        }

        public int getMatchStatus() {
            return matchStatus;
        }

        public String getMatchType() {
            return matchType;
        }

        /**
         * Returns a fresh copy in insertion order; changing it does not alter the stored set.
         */
        public List<String> getParentCodes() {
            return new ArrayList<String>(parentCodes);
        }

        public List<String> getParentNames() {
            return new ArrayList<String>(parentNames);
        }

        public TagsBean getTag() {
            return tag;
        }

        public void setCourse(String course) {
            this.course = course;
        }

        public void setLevelNames(List<String> levelNames) {
            this.levelNames = levelNames;
        }

        public void setLevels(List<String> levels) {
            this.levels = levels;
        }

        public void setMatchStatus(int matchStatus) {
            this.matchStatus = matchStatus;
        }

        public void setMatchType(String matchType) {
            this.matchType = matchType;
        }

        public void setTag(TagsBean tag) {
            this.tag = tag;
        }
    }
}
