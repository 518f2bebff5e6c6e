/*
 * Describes one video source: an audio track index, a quality level, a type code and the list of
 * URLs for that source. Each value is kept as given, behind direct getters and setters.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots.bean;

import java.io.Serializable;
import java.util.List;

public class GootsResourcesVideoBean  implements Serializable {

    private int audio_index;
    private int quality;
    private int type;
    /**
     * Null until set. The getter returns the stored list itself, not a copy.
     */
    private List<String> urls;

    public int getAudio_index() {
        return audio_index;
    }

    public int getQuality() {
        return quality;
    }

    public int getType() {
        return type;
    }

    public List<String> getUrls() {
        return urls;
    }

    public void setAudio_index(int audio_index) {
        this.audio_index = audio_index;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }
}
