/*
 * Text label on a canvas page, with position, size and an id that decides equality.
 */
package cn.edu.pellazo.aicfe.goots.bean;

/**
 * 画板上的文字标签
 */
public class TextTagInfo {
    private int id;
    private String drawing_id;
    private int page_id;
    private String text;
    private float x;
    private float y;
    private float size;

    public int getId() {
        return id;
    }

    public float getSize() {
        return size;
    }

    public String getText() {
        return text;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setDrawing_id(String drawing_id) {
        this.drawing_id = drawing_id;
    }

    public void setPage_id(int page_id) {
        this.page_id = page_id;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    /**
     * 服务器下发的同一个标签（同 id）视为同一个
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A tag with id 0 equals only itself. Two tags with the same non-zero id are equal
        // whatever their text, position or page.
        return o instanceof TextTagInfo && id != 0 && id == ((TextTagInfo) o).id;
    }

    @Override
    public int hashCode() {
        // Equal tags share an id and therefore this hash; all id-0 tags hash to 0.
        return id;
    }
}
