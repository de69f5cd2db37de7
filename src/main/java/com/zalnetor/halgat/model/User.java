package com.zalnetor.halgat.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the server's answer to every form. errorCode "500" means the request was refused,
 * with the reason in errors; the other fields are filled by the calls that return them.
 */
public class User {
    @SerializedName("errorCode")
    String errorCode = "";

    @SerializedName("errors")
    String errors = "";

    @SerializedName("id")
    String id = "";

    @SerializedName("name")
    String name = "";

    @SerializedName("classId")
    String classId = "";

    @SerializedName("teacherId")
    String teacherId = "";

    @SerializedName("number")
    String number = "";

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrors() {
        return errors;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getClassId() {
        return classId;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public String getNumber() {
        return number;
    }
}
