/*
 * Holds a result_details string along with the same person_time and truth_score pair that
 * SubmitAnswerEntity carries. All three are supplied to the only constructor and can be changed
 * through setters. The two classes share no base type, so nothing keeps their common fields in
 * step.
 */
package com.belroria.roadleader.entity;

/**
 * 提交分数
 */
public class SubmitScoreEntity {
    private String result_details;
    private int person_time;
    private float truth_score;


    public SubmitScoreEntity(String result_details, int person_time, float truth_score) {
        this.result_details = result_details;
        this.person_time = person_time;
        this.truth_score = truth_score;
    }

    public String getResult_details() {
        return result_details;
    }

    public void setResult_details(String result_details) {
        this.result_details = result_details;
    }

    public int getPerson_time() {
        return person_time;
    }

    public void setPerson_time(int person_time) {
        this.person_time = person_time;
    }

    public float getTruth_score() {
        return truth_score;
    }

    public void setTruth_score(float truth_score) {
        this.truth_score = truth_score;
    }
}
