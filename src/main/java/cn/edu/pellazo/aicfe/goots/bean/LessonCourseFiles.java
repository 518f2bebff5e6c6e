/*
 * Extends BaseResult with a list of CourseFiles, which the accessors pass in and out by reference.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.util.List;

public class LessonCourseFiles extends BaseResult{
    private List<CourseFiles> files;

    public List<CourseFiles> getFiles() {
        return files;
    }

    public void setFiles(List<CourseFiles> files) {
        this.files = files;
    }
}
