/*
 * Holds the totals of one workout for a user: a timestamp, duration, distance, steps and calories,
 * with a getter and setter for each. The seven-argument constructor sets id. The six-argument one
 * leaves it null.
 */
package com.fenvavo.s.walkingpad.mvp.entity;

public class Record {
    /**
     * A wrapper type, so an unset id stays null and is told apart from 0.
     */
    private Long id;
    private String uid;// 用户id
    /**
     * Boxed like id, so getTime returns null rather than 0 when no time was given.
     */
    private Long time; // 时间戳
    private int dur; // 总时间
    private int distance; // 总距离
    private int step; // 总步数
    private int cal; // 总卡路里


    public Record() {
    }

    public Record(Long id, String uid, Long time, int dur, int distance, int step, int cal) {
        this.id = id;
        this.uid = uid;
        this.time = time;
        this.dur = dur;
        this.distance = distance;
        this.step = step;
        this.cal = cal;
    }

    public Record(String uid, Long time, int dur, int distance, int step, int cal) {
        this.uid = uid;
        this.time = time;
        this.dur = dur;
        this.distance = distance;
        this.step = step;
        this.cal = cal;
    }

    public int getCal() {
        return cal;
    }

    public int getDistance() {
        return distance;
    }

    public int getDur() {
        return dur;
    }

    public Long getId() {
        return id;
    }

    public int getStep() {
        return step;
    }

    public Long getTime() {
        return time;
    }

    public String getUid() {
        return uid;
    }

    public void setCal(int cal) {
        this.cal = cal;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setDur(int dur) {
        this.dur = dur;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
