/*
 * Models a knowledge system as a tree of nested beans: a root record with ids, course, period and
 * audit fields holds a list of ChildrenXX nodes, each ChildrenXX holds ChildrenX nodes, and each
 * ChildrenX holds Children nodes. Only the deepest level, Children, gives its quotas, standards
 * and related teaching materials classes of their own. The two upper levels keep those lists as
 * List<?>, and Children keeps its own children as List<?>, so the typed tree stops there. Every
 * member is a plain getter or setter that stores or returns the given reference without copying or
 * checking.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 完整知识体系
 */
public class ActionKnowBean implements Serializable {

    /**
     * business_id, store_id and tenant_id are kept as strings with no format check, and nothing
     * here links them to other beans.
     */
    private String business_id;
    /**
     * course, curriculum_criteria and edu_period are free strings; the class applies no list of
     * allowed values.
     */
    private String course;
    private String create_by;
    /**
     * create_date and update_date are plain strings, not parsed dates, so comparing them compares
     * text: for example "2" sorts after "10".
     */
    private String create_date;
    private String curriculum_criteria;
    private String edu_period;
    private String id;
    private String name;
    /**
     * resource_num is a primitive int, so it reads 0 when never set and cannot tell an absent
     * count from a real zero; it is not summed from the children's counts.
     */
    private int resource_num;
    private String source_file_name;
    private String store_id;
    private String tag_type;
    private String tenant_id;
    private String update_by;
    private String update_date;
    /**
     * Holds the first level of the tree; a null list and an empty list are both stored as given,
     * so readers must check for null before iterating.
     */
    private List<ChildrenXX> children;

    public String getBusiness_id() {
        return business_id;
    }

    public String getCourse() {
        return course;
    }

    public String getCreate_by() {
        return create_by;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getCurriculum_criteria() {
        return curriculum_criteria;
    }

    public String getEdu_period() {
        return edu_period;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getResource_num() {
        return resource_num;
    }

    public String getSource_file_name() {
        return source_file_name;
    }

    public String getStore_id() {
        return store_id;
    }

    public String getTag_type() {
        return tag_type;
    }

    public String getTenant_id() {
        return tenant_id;
    }

    public String getUpdate_by() {
        return update_by;
    }

    public String getUpdate_date() {
        return update_date;
    }

    public void setBusiness_id(String business_id) {
        this.business_id = business_id;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setCreate_by(String create_by) {
        this.create_by = create_by;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public void setCurriculum_criteria(String curriculum_criteria) {
        this.curriculum_criteria = curriculum_criteria;
    }

    public void setEdu_period(String edu_period) {
        this.edu_period = edu_period;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResource_num(int resource_num) {
        this.resource_num = resource_num;
    }

    public void setSource_file_name(String source_file_name) {
        this.source_file_name = source_file_name;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public void setTag_type(String tag_type) {
        this.tag_type = tag_type;
    }

    public void setTenant_id(String tenant_id) {
        this.tenant_id = tenant_id;
    }

    public void setUpdate_by(String update_by) {
        this.update_by = update_by;
    }

    public void setUpdate_date(String update_date) {
        this.update_date = update_date;
    }

    /**
     * Returns null when no list was set, since the field has no initial value.
     */
    public List<ChildrenXX> getChildren() {
        return children;
    }

    /**
     * Stores the caller's list itself, not a copy, so adding to that list later changes what
     * getChildren returns.
     */
    public void setChildren(List<ChildrenXX> children) {
        this.children = children;
    }

    /**
     * ChildrenXX is the first tree level; as a static nested class it needs no ActionKnowBean
     * instance and is named ActionKnowBean.ChildrenXX from outside.
     */
    public static class ChildrenXX implements Serializable {

        /**
         * name and code are unchecked strings; two nodes may share a code, since no map or set
         * here tracks codes.
         */
        private String name;
        private String code;
        /**
         * knowledge_type is an unchecked string, and no code here branches on it.
         */
        private String knowledge_type;
        private int resource_num;
        /**
         * At this level quotas, standards and related_teaching_materials are List<?>: their
         * elements have no declared type, so code reading them must cast, and Java serialization
         * of this node throws NotSerializableException if an element is not Serializable.
         */
        private List<?> quotas;
        private List<?> standards;
        private List<?> related_teaching_materials;
        /**
         * children is the only typed list here and leads to the ChildrenX level.
         */
        private List<ChildrenX> children;


        /**
         * These Object fields accept any value type, so callers must check the type before use;
         * each is null until set.
         */
        private Object description;
        private Object excellence_standards;
        private Object explanation;
        /**
         * hidden is a primitive boolean and reads false until set; nothing in this class filters
         * hidden nodes out of any children list.
         */
        private boolean hidden;
        private Object knowledge_core_id;
        private Object level;
        /**
         * The tree shape comes only from which list a node sits in; nothing checks that
         * parent_code equals the enclosing node's code.
         */
        private String parent_code;
        private Object relation;
        private Object uts_standards;

        public Object getDescription() {
            return description;
        }

        public Object getExcellence_standards() {
            return excellence_standards;
        }

        public Object getExplanation() {
            return explanation;
        }

        /**
         * The is-prefix getter follows the JavaBeans rule for boolean properties, so bean-based
         * mappers see a property named hidden.
         */
        public boolean isHidden() {
            return hidden;
        }

        public Object getKnowledge_core_id() {
            return knowledge_core_id;
        }

        public Object getLevel() {
            return level;
        }

        public String getParent_code() {
            return parent_code;
        }

        public Object getRelation() {
            return relation;
        }

        public Object getUts_standards() {
            return uts_standards;
        }

        public void setDescription(Object description) {
            this.description = description;
        }

        public void setExcellence_standards(Object excellence_standards) {
            this.excellence_standards = excellence_standards;
        }

        public void setExplanation(Object explanation) {
            this.explanation = explanation;
        }

        /**
         * Only records the flag; it does not touch the nodes below this one.
         */
        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }

        public void setKnowledge_core_id(Object knowledge_core_id) {
            this.knowledge_core_id = knowledge_core_id;
        }

        public void setLevel(Object level) {
            this.level = level;
        }

        public void setParent_code(String parent_code) {
            this.parent_code = parent_code;
        }

        public void setRelation(Object relation) {
            this.relation = relation;
        }

        public void setUts_standards(Object uts_standards) {
            this.uts_standards = uts_standards;
        }


        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }

        public String getKnowledge_type() {
            return knowledge_type;
        }

        public int getResource_num() {
            return resource_num;
        }

        /**
         * Returns the stored list itself, so a caller that modifies it changes this node.
         */
        public List<?> getQuotas() {
            return quotas;
        }

        public List<?> getStandards() {
            return standards;
        }

        public List<?> getRelated_teaching_materials() {
            return related_teaching_materials;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setKnowledge_type(String knowledge_type) {
            this.knowledge_type = knowledge_type;
        }

        public void setResource_num(int resource_num) {
            this.resource_num = resource_num;
        }

        /**
         * Accepts a list of any element type; nothing checks it against the Quotas class used
         * deeper in the tree.
         */
        public void setQuotas(List<?> quotas) {
            this.quotas = quotas;
        }

        public void setStandards(List<?> standards) {
            this.standards = standards;
        }

        public void setRelated_teaching_materials(List<?> related_teaching_materials) {
            this.related_teaching_materials = related_teaching_materials;
        }

        public List<ChildrenX> getChildren() {
            return children;
        }

        public void setChildren(List<ChildrenX> children) {
            this.children = children;
        }

        /**
         * ChildrenX is the second tree level, named ActionKnowBean.ChildrenXX.ChildrenX from
         * outside; its fields repeat those of ChildrenXX except that children holds Children
         * nodes.
         */
        public static class ChildrenX implements Serializable {
            private String name;
            private String code;
            private String knowledge_type;
            private int resource_num;
            /**
             * As one level up, these three lists are untyped; only the Children level below gives
             * them element classes.
             */
            private List<?> quotas;
            private List<?> standards;
            private List<?> related_teaching_materials;
            /**
             * children leads to the third and last typed level.
             */
            private List<Children> children;

            /**
             * Same Object-typed fields as in ChildrenXX; each is null until set and may carry any
             * value type.
             */
            private Object description;
            private Object excellence_standards;
            private Object explanation;
            /**
             * hidden reads false until set; the flag is stored only, not applied to the children.
             */
            private boolean hidden;
            private Object knowledge_core_id;
            private Object level;
            private String parent_code;
            private Object relation;
            private Object uts_standards;

            public Object getDescription() {
                return description;
            }

            public Object getExcellence_standards() {
                return excellence_standards;
            }

            public Object getExplanation() {
                return explanation;
            }

            public boolean isHidden() {
                return hidden;
            }

            public Object getKnowledge_core_id() {
                return knowledge_core_id;
            }

            public Object getLevel() {
                return level;
            }

            public String getParent_code() {
                return parent_code;
            }

            public Object getRelation() {
                return relation;
            }

            public Object getUts_standards() {
                return uts_standards;
            }

            public void setDescription(Object description) {
                this.description = description;
            }

            public void setExcellence_standards(Object excellence_standards) {
                this.excellence_standards = excellence_standards;
            }

            public void setExplanation(Object explanation) {
                this.explanation = explanation;
            }

            public void setHidden(boolean hidden) {
                this.hidden = hidden;
            }

            public void setKnowledge_core_id(Object knowledge_core_id) {
                this.knowledge_core_id = knowledge_core_id;
            }

            public void setLevel(Object level) {
                this.level = level;
            }

            public void setParent_code(String parent_code) {
                this.parent_code = parent_code;
            }

            public void setRelation(Object relation) {
                this.relation = relation;
            }

            public void setUts_standards(Object uts_standards) {
                this.uts_standards = uts_standards;
            }

            public String getName() {
                return name;
            }

            public String getCode() {
                return code;
            }

            public String getKnowledge_type() {
                return knowledge_type;
            }

            public int getResource_num() {
                return resource_num;
            }

            public List<?> getQuotas() {
                return quotas;
            }

            public List<?> getStandards() {
                return standards;
            }

            public List<?> getRelated_teaching_materials() {
                return related_teaching_materials;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public void setKnowledge_type(String knowledge_type) {
                this.knowledge_type = knowledge_type;
            }

            public void setResource_num(int resource_num) {
                this.resource_num = resource_num;
            }

            public void setQuotas(List<?> quotas) {
                this.quotas = quotas;
            }

            public void setStandards(List<?> standards) {
                this.standards = standards;
            }

            public void setRelated_teaching_materials(List<?> related_teaching_materials) {
                this.related_teaching_materials = related_teaching_materials;
            }

            /**
             * Hands back the stored list, which is null if setChildren was never called.
             */
            public List<Children> getChildren() {
                return children;
            }

            public void setChildren(List<Children> children) {
                this.children = children;
            }

            /**
             * Children is the deepest typed level, named
             * ActionKnowBean.ChildrenXX.ChildrenX.Children from outside; it is the one node class
             * whose quotas, standards and related teaching materials lists have element classes,
             * declared as nested classes inside it.
             */
            public static class Children implements Serializable {
                private String name;
                private String code;
                /**
                 * As at the upper levels, parent_code is stored without any check against the
                 * enclosing node's code.
                 */
                private String knowledge_type;
                private int resource_num;
                /**
                 * quotas holds Quotas objects, each with its own related teaching materials list.
                 */
                private List<Quotas> quotas;
                /**
                 * standards holds Standards objects, each pairing a level string with a list of
                 * strings.
                 */
                private List<Standards> standards;
                /**
                 * related_teaching_materials holds RelatedTeachingMaterials, whose
                 * teaching_material_id is Object; the similar RelatedTeachingMaterialsX inside
                 * Quotas declares that field as String, so the two classes are not
                 * interchangeable.
                 */
                private List<RelatedTeachingMaterials> related_teaching_materials;

                /**
                 * children is List<?>, so any nodes below this level are untyped and reading them
                 * needs casts.
                 */
                private List<?> children;
                /**
                 * Object-typed fields, as in the upper levels, null until set.
                 */
                private Object description;
                private Object excellence_standards;
                private Object explanation;
                private boolean hidden;
                private Object knowledge_core_id;
                private Object level;
                private String parent_code;
                private Object relation;
                private Object uts_standards;

                public List<?> getChildren() {
                    return children;
                }

                public Object getDescription() {
                    return description;
                }

                public Object getExcellence_standards() {
                    return excellence_standards;
                }

                public Object getExplanation() {
                    return explanation;
                }

                public boolean isHidden() {
                    return hidden;
                }

                public Object getKnowledge_core_id() {
                    return knowledge_core_id;
                }

                public Object getLevel() {
                    return level;
                }

                public String getParent_code() {
                    return parent_code;
                }

                public Object getRelation() {
                    return relation;
                }

                public Object getUts_standards() {
                    return uts_standards;
                }

                /**
                 * Accepts a list of any element type; no check ties its contents to a node class.
                 */
                public void setChildren(List<?> children) {
                    this.children = children;
                }

                public void setDescription(Object description) {
                    this.description = description;
                }

                public void setExcellence_standards(Object excellence_standards) {
                    this.excellence_standards = excellence_standards;
                }

                public void setExplanation(Object explanation) {
                    this.explanation = explanation;
                }

                public void setHidden(boolean hidden) {
                    this.hidden = hidden;
                }

                public void setKnowledge_core_id(Object knowledge_core_id) {
                    this.knowledge_core_id = knowledge_core_id;
                }

                public void setLevel(Object level) {
                    this.level = level;
                }

                public void setParent_code(String parent_code) {
                    this.parent_code = parent_code;
                }

                public void setRelation(Object relation) {
                    this.relation = relation;
                }

                public void setUts_standards(Object uts_standards) {
                    this.uts_standards = uts_standards;
                }

                public String getName() {
                    return name;
                }

                public String getCode() {
                    return code;
                }

                public String getKnowledge_type() {
                    return knowledge_type;
                }

                public int getResource_num() {
                    return resource_num;
                }

                /**
                 * Generic types are not checked at run time, so an element that is not a Quotas,
                 * put there through a raw list, fails with ClassCastException only when read as
                 * Quotas.
                 */
                public List<Quotas> getQuotas() {
                    return quotas;
                }

                public List<Standards> getStandards() {
                    return standards;
                }

                public List<RelatedTeachingMaterials> getRelated_teaching_materials() {
                    return related_teaching_materials;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public void setCode(String code) {
                    this.code = code;
                }

                public void setKnowledge_type(String knowledge_type) {
                    this.knowledge_type = knowledge_type;
                }

                public void setResource_num(int resource_num) {
                    this.resource_num = resource_num;
                }

                /**
                 * Stores the reference, so one list shared between two nodes shows a change made
                 * through either node in both.
                 */
                public void setQuotas(List<Quotas> quotas) {
                    this.quotas = quotas;
                }

                public void setStandards(List<Standards> standards) {
                    this.standards = standards;
                }

                public void setRelated_teaching_materials(List<RelatedTeachingMaterials> related_teaching_materials) {
                    this.related_teaching_materials = related_teaching_materials;
                }

                /**
                 * Quotas is named ActionKnowBean.ChildrenXX.ChildrenX.Children.Quotas from
                 * outside; unlike the node classes, its description and level are String, and it
                 * adds ability, biz_code and hidden_opinion.
                 */
                public static class Quotas implements Serializable {

                    /**
                     * ability and biz_code are unchecked strings kept as given.
                     */
                    private String ability;
                    private String biz_code;
                    private String code;
                    private String description;
                    /**
                     * hidden is a primitive boolean, false until set; hidden_opinion is Object and
                     * null until set, and no link between the two is enforced.
                     */
                    private boolean hidden;
                    private Object hidden_opinion;
                    private String level;
                    /**
                     * resource_num reads 0 when unset and is not derived from the materials list:
                     * a quota given three materials but no count still reads 0.
                     */
                    private int resource_num;
                    /**
                     * Holds RelatedTeachingMaterialsX entries, a class separate from the
                     * node-level RelatedTeachingMaterials.
                     */
                    private List<RelatedTeachingMaterialsX> related_teaching_materials;

                    public String getAbility() {
                        return ability;
                    }

                    public String getBiz_code() {
                        return biz_code;
                    }

                    public String getCode() {
                        return code;
                    }

                    public String getDescription() {
                        return description;
                    }

                    public Object getHidden_opinion() {
                        return hidden_opinion;
                    }

                    public String getLevel() {
                        return level;
                    }

                    public int getResource_num() {
                        return resource_num;
                    }

                    public List<RelatedTeachingMaterialsX> getRelated_teaching_materials() {
                        return related_teaching_materials;
                    }

                    public boolean isHidden() {
                        return hidden;
                    }

                    public void setAbility(String ability) {
                        this.ability = ability;
                    }

                    public void setBiz_code(String biz_code) {
                        this.biz_code = biz_code;
                    }

                    public void setCode(String code) {
                        this.code = code;
                    }

                    public void setDescription(String description) {
                        this.description = description;
                    }

                    public void setHidden(boolean hidden) {
                        this.hidden = hidden;
                    }

                    public void setHidden_opinion(Object hidden_opinion) {
                        this.hidden_opinion = hidden_opinion;
                    }

                    public void setLevel(String level) {
                        this.level = level;
                    }

                    public void setResource_num(int resource_num) {
                        this.resource_num = resource_num;
                    }

                    public void setRelated_teaching_materials(List<RelatedTeachingMaterialsX> related_teaching_materials) {
                        this.related_teaching_materials = related_teaching_materials;
                    }

                    /**
                     * Has the same four properties as RelatedTeachingMaterials, but all four are
                     * String here, so a non-string teaching_material_id cannot be stored.
                     */
                    public static class RelatedTeachingMaterialsX implements Serializable {

                        private String chapter;
                        /**
                         * id and teaching_material_id are separate strings; nothing checks that
                         * either matches an id elsewhere in the tree.
                         */
                        private String id;
                        private String teaching_material;
                        private String teaching_material_id;

                        public String getChapter() {
                            return chapter;
                        }

                        public String getId() {
                            return id;
                        }

                        public String getTeaching_material() {
                            return teaching_material;
                        }

                        public String getTeaching_material_id() {
                            return teaching_material_id;
                        }

                        public void setChapter(String chapter) {
                            this.chapter = chapter;
                        }

                        public void setId(String id) {
                            this.id = id;
                        }

                        public void setTeaching_material(String teaching_material) {
                            this.teaching_material = teaching_material;
                        }

                        public void setTeaching_material_id(String teaching_material_id) {
                            this.teaching_material_id = teaching_material_id;
                        }
                    }
                }

                /**
                 * Groups one level string with a list of plain strings; its quotas are strings,
                 * not the Quotas objects held by the same Children node.
                 */
                public static class Standards implements Serializable {
                    /**
                     * level is a String here, while the node classes keep their level as Object.
                     */
                    private String level;
                    /**
                     * A null list and an empty list are both stored as given.
                     */
                    private List<String> quotas;

                    public String getLevel() {
                        return level;
                    }

                    public List<String> getQuotas() {
                        return quotas;
                    }

                    public void setLevel(String level) {
                        this.level = level;
                    }

                    public void setQuotas(List<String> quotas) {
                        this.quotas = quotas;
                    }
                }

                /**
                 * The node-level material entry; because teaching_material_id is Object, whatever
                 * type was stored comes back, and callers must check it, for example with
                 * instanceof, before use.
                 */
                public static class RelatedTeachingMaterials implements Serializable {

                    private String chapter;
                    private String id;
                    private String teaching_material;
                    /**
                     * Unlike the other three fields this one is Object; it is null until set.
                     */
                    private Object teaching_material_id;

                    public String getChapter() {
                        return chapter;
                    }

                    public String getId() {
                        return id;
                    }

                    public String getTeaching_material() {
                        return teaching_material;
                    }

                    public Object getTeaching_material_id() {
                        return teaching_material_id;
                    }

                    public void setChapter(String chapter) {
                        this.chapter = chapter;
                    }

                    public void setId(String id) {
                        this.id = id;
                    }

                    public void setTeaching_material(String teaching_material) {
                        this.teaching_material = teaching_material;
                    }

                    /**
                     * Accepts any object, numbers and strings alike, so readers may find either.
                     */
                    public void setTeaching_material_id(Object teaching_material_id) {
                        this.teaching_material_id = teaching_material_id;
                    }
                }
            }
        }
    }
}
