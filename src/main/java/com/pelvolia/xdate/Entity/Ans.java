/*
 * Pairs a string tit_id with an integer answer_id. The constructor sets both, and plain getters
 * and setters read or replace them.
 */
package com.pelvolia.xdate.Entity;

public class Ans {
    private String tit_id;
    private int answer_id;
    public Ans(String tit_id, int answer_id) {
        this.tit_id = tit_id;
        this.answer_id = answer_id;
    }

    public String getTit_id() {
        return tit_id;
    }

    public void setTit_id(String tit_id) {
        this.tit_id = tit_id;
    }

    public int getAnswer_id() {
        return answer_id;
    }

    public void setAnswer_id(int answer_id) {
        this.answer_id = answer_id;
    }
}
