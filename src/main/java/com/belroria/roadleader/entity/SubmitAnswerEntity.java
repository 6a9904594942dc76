/*
 * Pairs an int person_time with a float truth_score. Both are required by the only constructor and
 * can be changed afterwards through setters; there is no no-argument constructor.
 */
package com.belroria.roadleader.entity;

/**
 * 提交答案
 */
public class SubmitAnswerEntity {
    private int person_time;
    private float truth_score;

    public SubmitAnswerEntity(int person_time, float truth_score) {
        this.person_time = person_time;
        this.truth_score = truth_score;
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
