/*
 * Immutable pair of a question title and the user's answer, set once by the constructor and read
 * through two getters.
 */
package com.pelvolia.xdate.Entity;

/**
 * A profile question with the user's answer.
 */
public class AnswerInfo {

    private String title;
    private String answer;

    public AnswerInfo(String title, String answer) {
        this.title = title;
        this.answer = answer;
    }

    public String getTitle() {
        return title;
    }

    public String getAnswer() {
        return answer;
    }
}
