/*
 * Holds the parts of an answer HTML after it is split: head, problem, analysis, explain, solution
 * and end. Each part is a plain string with no checks. Any part that was never set stays null, so
 * readers must handle a missing section.
 */
package cn.edu.pellazo.aicfe.goots.bean;

/**
 * 拍照搜题答案 html 拆分后的各部分
 */
public class AftResponseFormatBean {
    private String head;
    private String end;
    private String problem;
    private String analysis;
    private String explain;
    private String solution;

    public String getAnalysis() {
        return analysis;
    }

    public String getEnd() {
        return end;
    }

    public String getExplain() {
        return explain;
    }

    public String getHead() {
        return head;
    }

    public String getProblem() {
        return problem;
    }

    public String getSolution() {
        return solution;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public void setProblem(String problem) {
        this.problem = problem;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }
}
