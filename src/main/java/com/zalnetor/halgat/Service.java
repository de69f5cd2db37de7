/*
 * Declares the HTTP endpoints of a Retrofit client, one nested interface per endpoint, each method
 * returning a Call that the caller enqueues or executes. Step2 obtains a FindChapters-shaped
 * object from App.findChapters and enqueues its call. Relative paths such as "Login" resolve
 * against the base URL of the Retrofit instance in use, and that instance's converter must turn
 * each reply into the model type named in the signature. Every @Query and @Field is marked encoded
 * = true, so Retrofit inserts those values as given and callers must percent-encode spaces, Arabic
 * text or '&' themselves. @Path values are left at the default and are escaped by Retrofit. Every
 * POST except FindNearestClasses reads its reply as User.
 */
package com.zalnetor.halgat;

import com.zalnetor.halgat.model.Chapter;
import com.zalnetor.halgat.model.Evaluation;
import com.zalnetor.halgat.model.JoinRequests;
import com.zalnetor.halgat.model.Message;
import com.zalnetor.halgat.model.Student;
import com.zalnetor.halgat.model.Teacher;
import com.zalnetor.halgat.model.User;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Holds no state of its own. Each nested interface is a separate service type, so a proxy built
 * from one exposes only that endpoint.
 */
public class Service {

    public interface Login {

        @FormUrlEncoded
        @POST("Login")
        Call<User> login(@Query(value = "countryCode", encoded = true) String countryCode, @Query(value = "mobileNumber", encoded = true) String mobileNumber, @Field(value = "password", encoded = true) String password);

    }

    public interface StudentLogin {

        /**
         * Same split as Login, with classNumber added as a further query key.
         */
        @FormUrlEncoded
        @POST("StudentLogin")
        Call<User> studentLogin(@Query(value = "countryCode", encoded = true) String countryCode, @Query(value = "mobileNumber", encoded = true) String mobileNumber, @Query(value = "classNumber", encoded = true) String classNumber, @Field(value = "password", encoded = true) String password);

    }

    public interface RegisterTeacher {

        /**
         * approved and isMobile are strings, not booleans, so the caller decides their textual
         * form. Only password goes in the body.
         */
        @FormUrlEncoded
        @POST("RegisterTeacher")
        Call<User> registerTeacher(@Query(value = "countryCode", encoded = true) String countryCode, @Query(value = "mobileNumber", encoded = true) String mobileNumber, @Field(value = "password", encoded = true) String password, @Query(value = "name", encoded = true) String name, @Query(value = "email", encoded = true) String email, @Query(value = "approved", encoded = true) String approved, @Query(value = "isMobile", encoded = true) String isMobile);

    }


    public interface ForgotPassword {

        /**
         * Not form-encoded, so the email is carried only in the query string.
         */
        @POST("ForgotPassword")
        Call<User> forgotPassword(@Query(value = "email", encoded = true) String email);

    }

    public interface FindClasses {

        /**
         * id fills an escaped path segment. pageSize is an int that Retrofit renders as its
         * decimal text, e.g. pageSize=20.
         */
        @GET("FindClasses/{id}")
        Call<ArrayList<Teacher>> findClasses(@Path("id") String id, @Query(value = "pageSize", encoded = true) int pageSize);

    }


    public interface DeleteClass {

        /**
         * The class is named only by id in the query, and the reply is read as User, like the
         * other write calls.
         */
        @POST("DeleteClass")
        Call<User> deleteClass(@Query(value = "id", encoded = true) String id);

    }

    public interface DeleteStudent {

        @POST("DeleteStudent")
        Call<User> deleteStudent(@Query(value = "classId", encoded = true) String classId, @Query(value = "studentId", encoded = true) String studentId);

    }

    public interface UpdateClass {

        /**
         * Coordinates are strings, so whatever decimal format the caller produced reaches the URL
         * unchanged.
         */
        @POST("UpdateClass")
        Call<User> updateClass(@Query(value = "id", encoded = true) String id, @Query(value = "longitude", encoded = true) String longitude, @Query(value = "latitude", encoded = true) String latitude, @Query(value = "name", encoded = true) String name);

    }

    public interface AddClass {

        /**
         * Same coordinate handling as UpdateClass, but the owner is given by teacherId instead of
         * a class id, plus a number value.
         */
        @POST("AddClass")
        Call<User> addClass(@Query(value = "teacherId", encoded = true) String teacherId, @Query(value = "longitude", encoded = true) String longitude, @Query(value = "latitude", encoded = true) String latitude, @Query(value = "name", encoded = true) String name, @Query(value = "number", encoded = true) String number);

    }

    public interface RegisterStudent {

        /**
         * Carries RegisterTeacher's fields plus classId and add. As in every form-encoded method
         * here, password is the only body field.
         */
        @FormUrlEncoded
        @POST("RegisterStudent")
        Call<User> registerStudent(@Query(value = "countryCode", encoded = true) String countryCode, @Query(value = "mobileNumber", encoded = true) String mobileNumber, @Field(value = "password", encoded = true) String password, @Query(value = "name", encoded = true) String name, @Query(value = "email", encoded = true) String email, @Query(value = "approved", encoded = true) String approved, @Query(value = "isMobile", encoded = true) String isMobile, @Query(value = "classId", encoded = true) String classId, @Query(value = "add", encoded = true) String add);

    }

    public interface ClassStudents {

        @GET("ClassStudents/{classId}/{approved}")
        Call<ArrayList<Student>> classStudents(@Path("classId") String classId, @Path("approved") String approved, @Query(value = "pageSize", encoded = true) int pageSize);

    }

    public interface FindRequests {

        /**
         * Same path shape as ClassStudents, but the reply is read as a list of JoinRequests.
         */
        @GET("FindRequests/{classId}/{approved}")
        Call<ArrayList<JoinRequests>> findRequests(@Path("classId") String classId, @Path("approved") String approved, @Query(value = "pageSize", encoded = true) int pageSize);

    }

    public interface ApproveRequest {

        /**
         * request is sent unescaped in the query, so it must already be text a URL can carry.
         */
        @POST("ApproveRequest")
        Call<User> approveRequest(@Query(value = "classId", encoded = true) String classId, @Query(value = "request", encoded = true) String request);

    }

    public interface FindStudents {

        /**
         * Path order is mobile number, then country code, which is the reverse of the query order
         * used by Login.
         */
        @GET("FindStudents/{mobileNumber}/{countryCode}")
        Call<ArrayList<Student>> findStudents(@Path("mobileNumber") String mobileNumber, @Path("countryCode") String countryCode, @Query(value = "pageSize", encoded = true) int pageSize);

    }

    public interface AddStudent {

        /**
         * isMobile is a string, as in the registration calls.
         */
        @POST("AddStudent")
        Call<User> addStudent(@Query(value = "classId", encoded = true) String classId, @Query(value = "studentId", encoded = true) String studentId, @Query(value = "isMobile", encoded = true) String isMobile);

    }

    public interface UpdateStudent {

        /**
         * Uses RegisterStudent's fields minus approved, classId and add, and adds id. Password
         * again goes in the form body.
         */
        @FormUrlEncoded
        @POST("UpdateStudent")
        Call<User> updateStudent(@Query(value = "countryCode", encoded = true) String countryCode, @Query(value = "mobileNumber", encoded = true) String mobileNumber, @Field(value = "password", encoded = true) String password, @Query(value = "name", encoded = true) String name, @Query(value = "email", encoded = true) String email, @Query(value = "isMobile", encoded = true) String isMobile, @Query(value = "id", encoded = true) String id);

    }

    public interface FindAttendance {

        @GET("FindAttendanceForClass/{classId}/{studentId}")
        Call<ArrayList<Evaluation>> findAttendance(@Path("studentId") String studentId, @Path("classId") String classId, @Query(value = "pageIndex", encoded = true) int pageIndex, @Query(value = "pageSize", encoded = true) int pageSize, @Query(value = "orderByField", encoded = true) String orderByField);

    }

    public interface FindMemorizationForClass {

        /**
         * Same name-based path binding as FindAttendance: studentId is first in Java but last in
         * the URL.
         */
        @GET("FindMemorizationForClass/{classId}/{studentId}")
        Call<ArrayList<Evaluation>> findMemorizationForClass(@Path("studentId") String studentId, @Path("classId") String classId, @Query(value = "pageIndex", encoded = true) int pageIndex, @Query(value = "pageSize", encoded = true) int pageSize, @Query(value = "orderByField", encoded = true) String orderByField);

    }

    public interface FindRevisionForClass {

        /**
         * Same parameters and binding as the memorization lookup. Only the path prefix differs.
         */
        @GET("FindRevisionForClass/{classId}/{studentId}")
        Call<ArrayList<Evaluation>> findRevisionForClass(@Path("studentId") String studentId, @Path("classId") String classId, @Query(value = "pageIndex", encoded = true) int pageIndex, @Query(value = "pageSize", encoded = true) int pageSize, @Query(value = "orderByField", encoded = true) String orderByField);

    }

    public interface AddAttendance {

        /**
         * date is a preformatted string, and this signature fixes no format for it.
         */
        @POST("AddAttendance")
        Call<User> addAttendance(@Query(value = "studentId", encoded = true) String studentId, @Query(value = "classId", encoded = true) String classId, @Query(value = "status", encoded = true) String status, @Query(value = "comment", encoded = true) String comment, @Query(value = "date", encoded = true) String date);

    }

    public interface AddRevision {

        /**
         * Chapter and verse bounds and perfection are all strings, each sent under its own query
         * key.
         */
        @POST("AddRevision")
        Call<User> addRevision(@Query(value = "studentId", encoded = true) String studentId, @Query(value = "classId", encoded = true) String classId, @Query(value = "fromChapter", encoded = true) String fromChapter, @Query(value = "toChapter", encoded = true) String toChapter, @Query(value = "fromVerse", encoded = true) String fromVerse, @Query(value = "toVerse", encoded = true) String toVerse, @Query(value = "perfection", encoded = true) String perfection, @Query(value = "date", encoded = true) String date);

    }

    public interface AddMemorization {

        /**
         * Same parameter list as AddRevision, so the two kinds of record are told apart only by
         * the endpoint path.
         */
        @POST("AddMemorization")
        Call<User> addMemorization(@Query(value = "studentId", encoded = true) String studentId, @Query(value = "classId", encoded = true) String classId, @Query(value = "fromChapter", encoded = true) String fromChapter, @Query(value = "toChapter", encoded = true) String toChapter, @Query(value = "fromVerse", encoded = true) String fromVerse, @Query(value = "toVerse", encoded = true) String toVerse, @Query(value = "perfection", encoded = true) String perfection, @Query(value = "date", encoded = true) String date);

    }

    public interface FindChapters {

        /**
         * Step2 calls this with -1 as pageSize and fills both chapter spinners from the names in
         * the returned list.
         */
        @GET("FindChapters")
        Call<ArrayList<Chapter>> findChapters(@Query(value = "pageSize", encoded = true) int pageSize);

    }

    public interface StudentRequest {

        /**
         * Like StudentLogin, it keys the class by classNumber. Name and email go in the query,
         * password in the body.
         */
        @FormUrlEncoded
        @POST("StudentRequest")
        Call<User> studentRequest(@Query(value = "countryCode", encoded = true) String countryCode, @Query(value = "mobileNumber", encoded = true) String mobileNumber, @Field(value = "password", encoded = true) String password, @Query(value = "name", encoded = true) String name, @Query(value = "email", encoded = true) String email, @Query(value = "classNumber", encoded = true) String classNumber);

    }

    public interface FindNearestClasses {

        /**
         * Returns the raw ResponseBody instead of a model, so the caller parses the reply itself
         * and must close the body when done.
         */
        @POST("FindNearestClasses")
        Call<ResponseBody> findNearestClasses(@Query(value = "latitude", encoded = true) String latitude, @Query(value = "longitude", encoded = true) String longitude, @Query(value = "pageSize", encoded = true) int pageSize);

    }

    public interface SendMessage {

        /**
         * A null replyTo drops that key from the URL. isTeacher is a string, like the other flags
         * here.
         */
        @POST("SendMessage")
        Call<User> sendMessage(@Query(value = "senderId", encoded = true) String senderId, @Query(value = "receiverId", encoded = true) String receiverId, @Query(value = "classId", encoded = true) String classId, @Query(value = "subject", encoded = true) String subject, @Query(value = "message", encoded = true) String message, @Query(value = "date", encoded = true) String date, @Query(value = "replyTo", encoded = true) String replyTo, @Query(value = "isTeacher", encoded = true) String isTeacher);

    }

    public interface FindTeacherInboxMessages {

        /**
         * Keyed only by receiverId, whereas the student inbox below also needs classId in the
         * path.
         */
        @GET("FindTeacherInboxMessages/{receiverId}")
        Call<ArrayList<Message>> findTeacherInboxMessages(@Path("receiverId") String receiverId, @Query(value = "pageIndex", encoded = true) int pageIndex, @Query(value = "pageSize", encoded = true) int pageSize, @Query(value = "orderByField", encoded = true) String orderByField);
    }

    public interface FindStudentInboxMessages {

        /**
         * Both ids are escaped path segments, followed by the same paging and ordering query keys
         * as the teacher inbox.
         */
        @GET("FindStudentInboxMessages/{classId}/{receiverId}")
        Call<ArrayList<Message>> findStudentInboxMessages(@Path("classId") String classId, @Path("receiverId") String receiverId, @Query(value = "pageIndex", encoded = true) int pageIndex, @Query(value = "pageSize", encoded = true) int pageSize, @Query(value = "orderByField", encoded = true) String orderByField);
    }

    public interface FindReplies {

        /**
         * The template ends in a slash, so the URL keeps FindReplies/{messageId}/ before the query
         * string.
         */
        @GET("FindReplies/{messageId}/")
        Call<ArrayList<Message>> findReplies(@Path("messageId") String messageId, @Query(value = "pageIndex", encoded = true) int pageIndex, @Query(value = "pageSize", encoded = true) int pageSize, @Query(value = "orderByField", encoded = true) String orderByField);

    }

    public interface FindTeacherOutboxMessages {

        /**
         * Same paging and ordering keys as the inbox calls, keyed by teacherId.
         */
        @GET("FindTeacherOutboxMessages/{teacherId}")
        Call<ArrayList<Message>> findTeacherOutboxMessages(@Path("teacherId") String teacherId, @Query(value = "pageIndex", encoded = true) int pageIndex, @Query(value = "pageSize", encoded = true) int pageSize, @Query(value = "orderByField", encoded = true) String orderByField);
    }

    public interface FindStudentOutboxMessages {

        /**
         * Mirrors the student inbox path shape: classId first, then receiverId.
         */
        @GET("FindStudentOutboxMessages/{classId}/{receiverId}")
        Call<ArrayList<Message>> findStudentOutboxMessages(@Path("classId") String classId, @Path("receiverId") String receiverId, @Query(value = "pageIndex", encoded = true) int pageIndex, @Query(value = "pageSize", encoded = true) int pageSize, @Query(value = "orderByField", encoded = true) String orderByField);
    }

    public interface UpdateMessage {

        /**
         * Sends only the message id, and no other values are carried in this request.
         */
        @POST("UpdateMessage")
        Call<User> updateMessage(@Query(value = "id", encoded = true) String id);

    }

    public interface FindMessage {

        /**
         * Even a lookup by id is typed as a list of Message, with pageSize in the query.
         */
        @GET("FindMessage/{id}")
        Call<ArrayList<Message>> findMessage(@Path("id") String id, @Query(value = "pageSize", encoded = true) int pageSize);

    }

    public interface GenerateClassNumber {

        /**
         * A GET whose reply is read as User, with teacherId as the only input.
         */
        @GET("GenerateClassNumber")
        Call<User> generateClassNumber(@Query(value = "teacherId", encoded = true) String teacherId);

    }

    public interface AddEvaluation {

        /**
         * Sends seventeen values, all in the query string, so a long comment lengthens the URL
         * directly. They are status and comment as in AddAttendance, two chapter/verse ranges
         * suffixed ForM and ForR each with its perfection, and both hijriDate and date.
         */
        @POST("AddEvaluation")
        Call<User> addEvaluation(@Query(value = "studentId", encoded = true) String studentId, @Query(value = "classId", encoded = true) String classId, @Query(value = "number", encoded = true) String number, @Query(value = "status", encoded = true) String status, @Query(value = "comment", encoded = true) String comment, @Query(value = "fromChapterForM", encoded = true) String fromChapterForM, @Query(value = "fromVerseForM", encoded = true) String fromVerseForM, @Query(value = "toChapterForM", encoded = true) String toChapterForM, @Query(value = "toVerseForM", encoded = true) String toVerseForM, @Query(value = "perfectionForM", encoded = true) String perfectionForM, @Query(value = "fromChapterForR", encoded = true) String fromChapterForR, @Query(value = "fromVerseForR", encoded = true) String fromVerseForR, @Query(value = "toChapterForR", encoded = true) String toChapterForR, @Query(value = "toVerseForR", encoded = true) String toVerseForR, @Query(value = "perfectionForR", encoded = true) String perfectionForR, @Query(value = "hijriDate", encoded = true) String hijriDate, @Query(value = "date", encoded = true) String date);

    }

    public interface FindEvaluation {

        /**
         * Keyed by classNumber rather than classId, and studentId is again first in Java but
         * second in the URL.
         */
        @GET("FindEvaluation/{classNumber}/{studentId}")
        Call<ArrayList<Evaluation>> findEvaluation(@Path("studentId") String studentId, @Path("classNumber") String classNumber, @Query(value = "pageIndex", encoded = true) int pageIndex, @Query(value = "pageSize", encoded = true) int pageSize, @Query(value = "orderByField", encoded = true) String orderByField);

    }

}
