/*
 * Request with a content string and two int markers, isServiceProblem and isSoftwareProblem, over
 * the inherited session and location fields.
 */
package com.mirafen.angel.bean.mine;

import com.mirafen.angel.bean.BaseRequestBean;

public class SuggestionReq extends BaseRequestBean {
    /**
     * Ints rather than booleans; both start at 0, and the setters accept any int.
     */
    private int isServiceProblem;
    private int isSoftwareProblem;
    private String content;

    public String getContent() {
        return content;
    }

    public int getIsServiceProblem() {
        return isServiceProblem;
    }

    public int getIsSoftwareProblem() {
        return isSoftwareProblem;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIsServiceProblem(int isServiceProblem) {
        this.isServiceProblem = isServiceProblem;
    }

    public void setIsSoftwareProblem(int isSoftwareProblem) {
        this.isSoftwareProblem = isSoftwareProblem;
    }

    @Override
    public String toString() {
        // Omits the inherited session and location fields.
        return "SuggestionReq{" +
                "isServiceProblem=" + isServiceProblem +
                ", isSoftwareProblem=" + isSoftwareProblem +
                ", content='" + content + '\'' +
                '}';
    }
}
