package com.zalnetor.halgat.model;

import com.google.gson.annotations.SerializedName;

/**
 * Holds one join request as Gson reads it: an approval value, ids, email, mobile number, name,
 * password, student name and student id, all strings that start empty, plus two booleans named on
 * and of that start false and carry no SerializedName.
 */
public class JoinRequests {  @SerializedName("approved")
String approved = "";

    @SerializedName("id")
    String id = "";

    @SerializedName("email")
    String email = "";

    @SerializedName("mobileNumber")
    String mobileNumber = "";

    @SerializedName("name")
    String name = "";

    @SerializedName("lastUpdatedStamp")
    String lastUpdatedStamp = "";

    @SerializedName("password")
    String password = "";

    @SerializedName("studentName")
    String studentName = "";
    @SerializedName("studentId")
    String studentId = "";
    /**
     * on and of have no annotation, so Gson matches them by their field names if such keys appear;
     * otherwise they stay false until set here.
     */
    boolean on = false;
    boolean of = false;

    /**
     * Student id and name default to empty when the JSON leaves them out.
     */
    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    public boolean isOf() {
        return of;
    }

    public void setOf(boolean of) {
        this.of = of;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    /**
     * approved is text rather than a boolean, so it holds whatever string the server sends.
     */
    public String getApproved() {
        return approved;
    }

    public void setApproved(String approved) {
        this.approved = approved;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastUpdatedStamp() {
        return lastUpdatedStamp;
    }

    public void setLastUpdatedStamp(String lastUpdatedStamp) {
        this.lastUpdatedStamp = lastUpdatedStamp;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
