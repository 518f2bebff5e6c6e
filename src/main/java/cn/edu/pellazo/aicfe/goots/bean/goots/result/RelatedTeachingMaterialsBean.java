/*
 * Each instance is one entry in QuotasBean's related_teaching_materials list and has four String
 * fields with plain getters and setters. A material name and a material id are kept side by side,
 * and nothing here checks that they agree; every field stays null until set.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots.result;

import java.io.Serializable;

public class RelatedTeachingMaterialsBean implements Serializable {
    private String chapter;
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
