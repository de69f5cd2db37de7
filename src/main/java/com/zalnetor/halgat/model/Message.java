/*
 * Holds one message as Gson parses it from the server's JSON, each field bound to the key in its
 * annotation. Keys absent from the JSON leave the empty-string defaults, except date, which then
 * stays null. Only sender name, subject, text, date, read flag and paging value have setters.
 */
package com.zalnetor.halgat.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Gson model of a note between a teacher and a student. replyTo is "N" for the first message of a
 * thread, otherwise the messageId of that first message. pagingValue "loader" marks the list's
 * loading row.
 */
public class Message {
    /**
     * Separate from messageId, which is the value that replyTo refers to.
     */
    @SerializedName("id")
    String id = "";

    @SerializedName("messageId")
    String messageId = "";

    @SerializedName("classId")
    String classId = "";

    @SerializedName("senderId")
    String senderId = "";

    @SerializedName("senderName")
    String senderName = "";

    @SerializedName("receiverId")
    String receiverId = "";

    @SerializedName("receiverName")
    String receiverName = "";

    @SerializedName("subject")
    String subject = "";

    @SerializedName("message")
    String message = "";

    /**
     * Has no default, so it is null unless the JSON carries a date.
     */
    @SerializedName("date")
    Date date;

    @SerializedName("replyTo")
    String replyTo = "";

    /**
     * A string flag from the server, not a boolean, so compare it as text.
     */
    @SerializedName("isRead")
    String isRead = "";

    @SerializedName("pagingValue")
    String pagingValue = "";

    public String getId() {
        return id;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getClassId() {
        return classId;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getPagingValue() {
        return pagingValue;
    }

    /**
     * Lets an object made locally become the loading row without any other field set.
     */
    public void setPagingValue(String pagingValue) {
        this.pagingValue = pagingValue;
    }
}
