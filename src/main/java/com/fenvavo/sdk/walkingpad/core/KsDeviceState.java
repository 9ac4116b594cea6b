/*
 * Mutable snapshot of the device state. ResponseParser fills it from each state frame, sets
 * restRecordCount from record frames, and hands it out through getKsDevice. It has no
 * synchronization of its own, and its getters return whatever the last parsed frame stored.
 */
package com.fenvavo.sdk.walkingpad.core;

public class KsDeviceState {

    /**
     * A three-bit field, 0 to 7, taken from the top bits of the packed byte.
     */
    private int mode;
    private int speed;
    /**
     * time, distance, goal and steps are each parsed from three bytes, so they range from 0 to
     * 16777215.
     */
    private int time;
    private int distance;
    private int calorie;
    private int steps;
    private int limitSpeed;
    /**
     * A two-bit field, 0 to 3.
     */
    private int sensitivity;
    /**
     * Taken from byte 17 of the latest record frame.
     */
    private int restRecordCount;
    /**
     * A two-bit field, 0 to 3.
     */
    private int goalType;
    private int goal;
    /**
     * A single bit, 0 or 1.
     */
    private int unit;

    public int getCalorie() {
        return calorie;
    }

    public int getDistance() {
        return distance;
    }

    public int getGoal() {
        return goal;
    }

    public int getGoalType() {
        return goalType;
    }

    public int getLimitSpeed() {
        return limitSpeed;
    }

    public int getMode() {
        return mode;
    }

    public int getRestRecordCount() {
        return restRecordCount;
    }

    public int getSensitivity() {
        return sensitivity;
    }

    public int getSpeed() {
        return speed;
    }

    public int getSteps() {
        return steps;
    }

    public int getTime() {
        return time;
    }

    public int getUnit() {
        return unit;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    public void setGoalType(int goalType) {
        this.goalType = goalType;
    }

    public void setLimitSpeed(int limitSpeed) {
        this.limitSpeed = limitSpeed;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setRestRecordCount(int restRecordCount) {
        this.restRecordCount = restRecordCount;
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    @Override
    public String toString() {
        return "KsDevice{" +
                "mode=" + mode +
                ", speed=" + speed +
                ", time=" + time +
                ", distance=" + distance +
                ", calorie=" + calorie +
                ", steps=" + steps +
                ", limitSpeed=" + limitSpeed +
                ", sensitivity=" + sensitivity +
                ", restRecordCount=" + restRecordCount +
                ", goalType=" + goalType +
                ", goal=" + goal +
                ", unit=" + unit +
                '}';
    }
}
