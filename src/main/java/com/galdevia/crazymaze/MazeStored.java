/*
 * Data holder for one stored maze: its name, its layout as a JSON string, level, designer,
 * creation date, password, image string and rating figures. It has only getters and setters, and
 * nothing here parses, checks or converts any of the values.
 */
package com.galdevia.crazymaze;

public class MazeStored {
    /**
     * Every string stays null until its setter is called, and each getter returns the value as
     * stored.
     */
    private String mazeName, mazeJson, designer, dateCreate, password, mazeImage, rateLoadDate;
    private int level;
    /**
     * Each float is 0 until set; rating, ratingNum and rateLoadNum are kept apart and never
     * combined here.
     */
    private float ratingNum, rating, rateLoadNum;

    public String getMazeName() {
        return mazeName;
    }

    public void setMazeName(String mazeName) {
        this.mazeName = mazeName;
    }

    public String getMazeJson() {
        return mazeJson;
    }

    public void setMazeJson(String mazeJson) {
        this.mazeJson = mazeJson;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getDesigner() {
        return designer;
    }

    public void setDesigner(String designer) {
        this.designer = designer;
    }

    public String getDateCreate() {
        return dateCreate;
    }

    public void setDateCreate(String dateCreate) {
        this.dateCreate = dateCreate;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public float getRatingNum() {
        return ratingNum;
    }

    public void setRatingNum(float ratingNum) {
        this.ratingNum = ratingNum;
    }

    public String getMazeImage() {
        return mazeImage;
    }

    public void setMazeImage(String mazeImage) {
        this.mazeImage = mazeImage;
    }

    public String getRateLoadDate() {
        return rateLoadDate;
    }

    public void setRateLoadDate(String rateLoadDate) {
        this.rateLoadDate = rateLoadDate;
    }

    public float getRateLoadNum() {
        return rateLoadNum;
    }

    public void setRateLoadNum(float rateLoadNum) {
        this.rateLoadNum = rateLoadNum;
    }
}
