/*
 * Holds one weekly repeating schedule slot as a day-of-week value plus start and end minute
 * values. The fields are public, so the getters and setters are just one of two ways to reach the
 * same state, and no range or start-before-end check is made.
 */
package com.tutk.core.util;

/**
* 一周排程重複套件存放資訊
*/
public class ScleduleColumnInfo {
    public int dayOfWeek;
    public int startTimeOfMinute;
    public int endTimeOfMinute;

    public ScleduleColumnInfo(int dow, int start, int end){
        dayOfWeek = dow;
        startTimeOfMinute = start;
        endTimeOfMinute = end;
    }

    public int getDayOfWeek(){
        return dayOfWeek;
    }

    public int getEndTimeOfMinute(){
        return endTimeOfMinute;
    }

    public int getStartTimeOfMinute(){
        return startTimeOfMinute;
    }

    public void setDayOfWeek(int day){
        dayOfWeek = day;
    }

    public void setEndTime(int minute){
        endTimeOfMinute = minute;
    }

    public void setStartTime(int minute){
        startTimeOfMinute = minute;
    }
}
