/*
 * Carries one evaluation record as Gson reads it from the server: a date with a separate Hijri
 * date string, a comment, a status, student and class ids, chapter and verse fields with a
 * perfection value, two more such groups whose fields end in ForR and ForM, and a class number.
 * Each field is bound to its JSON key by SerializedName and reached through a plain getter and
 * setter that neither checks nor converts anything. Strings start empty, so a key missing from the
 * JSON reads back as an empty string, while date and dateHijri start null.
 */
package com.zalnetor.halgat.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Evaluation {
    /**
     * Filled from the "date" key; nothing keeps it in step with dateHijri, which arrives as its
     * own string.
     */
    @SerializedName("date")
    Date date;
    @SerializedName("hijriDate")
    String dateHijri;
    /**
     * A key sent as JSON null replaces the empty default with null, so these getters can still
     * return null.
     */
    @SerializedName("comment")
    String comment = "";
    @SerializedName("id")
    String id = "";
    @SerializedName("status")
    String status = "";
    @SerializedName("studentId")
    String studentId = "";
    @SerializedName("lastUpdatedStamp")
    String lastUpdatedStamp = "";
    @SerializedName("classId")
    String classId = "";
    /**
     * The chapter and verse fields are all strings, so no numeric check or ordering between them
     * happens here.
     */
    @SerializedName("fromChapter")
    String fromChapter = "";
    @SerializedName("toVerse")
    String toVerse = "";
    @SerializedName("fromVerse")
    String fromVerse = "";
    @SerializedName("toChapter")
    String toChapter = "";
    @SerializedName("perfection")
    String perfection = "";
    /**
     * Read from the key written in the annotation; setPagingValue lets code mark a row itself, as
     * the outbox list does with "loader" on its messages.
     */
    @SerializedName("pagingValuepagingValue")
    String pagingValue = "";

    /**
     * The ForR and ForM groups have their own JSON keys and are set independently of the
     * unsuffixed chapter, verse and perfection fields.
     */
    @SerializedName("fromChapterForR")
    String fromChapterForR = "";
    @SerializedName("perfectionForR")
    String perfectionForR = "";
    @SerializedName("toVerseForR")
    String toVerseForR = "";
    @SerializedName("fromVerseForM")
    String fromVerseForM = "";
    @SerializedName("fromChapterForM")
    String fromChapterForM = "";
    @SerializedName("toChapterForR")
    String toChapterForR = "";
    @SerializedName("fromVerseForR")
    String fromVerseForR = "";
    @SerializedName("toChapterForM")
    String toChapterForM = "";
    @SerializedName("perfectionForM")
    String perfectionForM = "";
    @SerializedName("toVerseForM")
    String toVerseForM = "";
    @SerializedName("classNumber")
    String classNumber = "";

    /**
     * Accessors for the ForR and ForM fields store and return values as given; null and empty
     * strings are accepted alike.
     */
    public String getFromChapterForR() {
        return fromChapterForR;
    }

    public void setFromChapterForR(String fromChapterForR) {
        this.fromChapterForR = fromChapterForR;
    }

    public String getPerfectionForR() {
        return perfectionForR;
    }

    public void setPerfectionForR(String perfectionForR) {
        this.perfectionForR = perfectionForR;
    }

    public String getToVerseForR() {
        return toVerseForR;
    }

    public void setToVerseForR(String toVerseForR) {
        this.toVerseForR = toVerseForR;
    }

    public String getFromVerseForM() {
        return fromVerseForM;
    }

    public void setFromVerseForM(String fromVerseForM) {
        this.fromVerseForM = fromVerseForM;
    }

    public String getFromChapterForM() {
        return fromChapterForM;
    }

    public void setFromChapterForM(String fromChapterForM) {
        this.fromChapterForM = fromChapterForM;
    }

    public String getToChapterForR() {
        return toChapterForR;
    }

    public void setToChapterForR(String toChapterForR) {
        this.toChapterForR = toChapterForR;
    }

    public String getFromVerseForR() {
        return fromVerseForR;
    }

    public void setFromVerseForR(String fromVerseForR) {
        this.fromVerseForR = fromVerseForR;
    }

    public String getToChapterForM() {
        return toChapterForM;
    }

    public void setToChapterForM(String toChapterForM) {
        this.toChapterForM = toChapterForM;
    }

    public String getPerfectionForM() {
        return perfectionForM;
    }

    public void setPerfectionForM(String perfectionForM) {
        this.perfectionForM = perfectionForM;
    }

    public String getToVerseForM() {
        return toVerseForM;
    }

    public void setToVerseForM(String toVerseForM) {
        this.toVerseForM = toVerseForM;
    }

    public String getClassNumber() {
        return classNumber;
    }
    /**
     * classNumber is kept as text, so leading zeros or non-digit characters pass through
     * unchanged.
     */
    public void setClassNumber(String classNumber) {
        this.classNumber = classNumber;
    }

    /**
     * Stays empty unless set here or sent under its JSON key.
     */
    public String getPagingValue() {
        return pagingValue;
    }

    public void setPagingValue(String pagingValue) {
        this.pagingValue = pagingValue;
    }

    /**
     * The unsuffixed chapter, verse and perfection accessors behave the same way, with no
     * validation.
     */
    public String getFromChapter(){
        return fromChapter;
                         }

    public void setFromChapter(String fromChapter){
                this.fromChapter = fromChapter;
                 }

    public String getToVerse(){
        return toVerse;
                         }

    public void setToVerse(String toVerse){
                this.toVerse = toVerse;
                 }

    public String getFromVerse(){
        return fromVerse;
                         }

    public void setFromVerse(String fromVerse){
                this.fromVerse = fromVerse;
                 }

    public String getToChapter(){
        return toChapter;
                         }

    public void setToChapter(String toChapter){
                this.toChapter = toChapter;
                 }

    public String getPerfection(){
        return perfection;
                         }

    public void setPerfection(String perfection){
                this.perfection = perfection;
                 }





/**
 * The comment defaults to empty rather than null when the server omits it.
 */
public String getComment(){
        return comment;
                         }

public void setComment(String comment){
                this.comment = comment;
                 }
public String getId(){
        return id;
                         }

public void setId(String id){
                this.id = id;
                 }
/**
 * Returns the stored Date object itself, so a caller changing it through setTime changes this
 * record too.
 */
public Date getDate(){
        return date;
                         }

/**
 * Keeps the caller's Date object rather than a copy.
 */
public void setDate(Date date){
                this.date = date;
                 }
public String getStatus(){
        return status;
                         }

public void setStatus(String status){
                this.status = status;
                 }
public String getStudentId(){
        return studentId;
                         }

public void setStudentId(String studentId){
                this.studentId = studentId;
                 }
public String getLastUpdatedStamp(){
        return lastUpdatedStamp;
                         }

public void setLastUpdatedStamp(String lastUpdatedStamp){
                this.lastUpdatedStamp = lastUpdatedStamp;
                 }
public String getClassId(){
        return classId;
                         }

public void setClassId(String classId){
                this.classId = classId;
                 }
/**
 * Setting the Hijri string leaves date untouched, and setting date leaves this untouched; callers
 * keep the two consistent.
 */
public String getDateHijri(){
        return dateHijri;
                         }

public void setDateHijri(String dateHijri){
                this.dateHijri = dateHijri;
                 }
    }
