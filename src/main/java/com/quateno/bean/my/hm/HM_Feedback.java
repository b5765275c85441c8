package com.quateno.bean.my.hm;

/**
 * Request body for feedback: the text the user wrote (FG_Feedback).
 */
public class HM_Feedback {
    private String content;

    public HM_Feedback(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
