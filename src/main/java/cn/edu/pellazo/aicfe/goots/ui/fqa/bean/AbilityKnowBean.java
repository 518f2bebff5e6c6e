/*
 * Holds one pairing of an ability id with a knowledge id, both plain strings read and written only
 * through getters and setters.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

import java.io.Serializable;

/**
 * 能力知识关联
 */
public class AbilityKnowBean implements Serializable{
    private String ability_id;
    private String knowledge_id;

    public String getAbility_id() {
        return ability_id;
    }

    public String getKnowledge_id() {
        return knowledge_id;
    }

    public void setAbility_id(String ability_id) {
        this.ability_id = ability_id;
    }

    public void setKnowledge_id(String knowledge_id) {
        this.knowledge_id = knowledge_id;
    }
}
