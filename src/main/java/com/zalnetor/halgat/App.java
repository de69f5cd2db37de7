/*
 * Builds one Retrofit client for the backend when the process starts and creates a proxy for each
 * endpoint interface, storing each in a static field that a matching static getter returns. Every
 * request made through these proxies first passes the interceptor set up in onCreate, which adds
 * cache, agent and Basic authorization headers. The class also holds process-wide state: the
 * application context and the currently chosen student and class ids. Screens may use the getters
 * only after onCreate has run, because until then each field is still null.
 */
package com.zalnetor.halgat;

import android.app.Application;
import android.content.Context;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class App extends Application {

    /**
     * Each proxy is null until onCreate assigns it; Android runs Application.onCreate before any
     * activity is created, so screens read filled fields.
     */
    static Service.Login login = null;
    static Service.RegisterTeacher registerTeacher = null;
    static Service.ForgotPassword forgotPassword = null;
    static Service.FindClasses findClasses = null;
    static Service.DeleteClass deleteClass = null;
    static Service.UpdateClass updateClass = null;
    static Service.AddClass addClass = null;
    static Service.RegisterStudent registerStudent = null;
    static Service.ClassStudents classStudents = null;
    static Service.FindRequests findRequests = null;
    static Service.ApproveRequest approveRequest = null;
    static Service.FindStudents findStudents = null;
    static Service.AddStudent addStudent = null;
    static Service.DeleteStudent deleteStudent = null;
    static Service.UpdateStudent updateStudent = null;
    static Service.FindAttendance findAttendance = null;
    static Service.FindMemorizationForClass findMemorizationForClass = null;
    static Service.FindRevisionForClass findRevisionForClass = null;
    static Service.AddAttendance addAttendance = null;
    static Service.AddRevision addRevision = null;
    static Service.AddMemorization addMemorization = null;
    static Service.FindChapters findChapters = null;
    static Service.StudentLogin studentLogin = null;
    static Service.StudentRequest studentRequest = null;
    static Service.FindNearestClasses findNearestClasses = null;
    static Service.SendMessage sendMessage = null;
    static Service.FindStudentInboxMessages findStudentInboxMessages = null;
    static Service.FindTeacherInboxMessages findTeacherInboxMessages = null;
    static Service.FindReplies findReplies = null;
    static Service.FindTeacherOutboxMessages findTeacherOutboxMessages = null;
    static Service.FindStudentOutboxMessages findStudentOutboxMessages = null;
    static Service.UpdateMessage updateMessage = null;
    static Service.FindMessage findMessage = null;
    static Service.GenerateClassNumber generateClassNumber = null;
    static Service.AddEvaluation addEvaluation = null;
    static Service.FindEvaluation findEvaluation = null;

    /**
     * Holds the student picked on one screen so later screens can read it through the getter;
     * being static, it is lost when the process is restarted.
     */
    static String studentId="";

    /**
     * Shared like studentId: the last value passed to setClassId wins for every reader in the
     * process.
     */
    static String classId="";



    public static String getClassId() {
        return classId;
    }

    public static void setClassId(String classId) {
        App.classId = classId;
    }

    public static String getStudentId() {
        return studentId;
    }

    public static void setStudentId(String studentId) {
        App.studentId = studentId;
    }

    /**
     * Like every getter in this class, it returns the single proxy built in onCreate, so repeated
     * calls share one instance instead of creating new clients.
     */
    public static Service.GenerateClassNumber generateClassNumber(Context context) {
        return generateClassNumber;
    }

    public static Service.AddEvaluation addEvaluation(Context context) {
        return addEvaluation;
    }

    public static Service.FindStudentInboxMessages findStudentInboxMessages(Context context) {
        return findStudentInboxMessages;
    }

    public static Service.FindTeacherInboxMessages findTeacherInboxMessages(Context context) {
        return findTeacherInboxMessages;
    }

    public static Service.FindMessage findMessage(Context context) {
        return findMessage;
    }

    public static Service.AddRevision addRevision(Context context) {
        return addRevision;
    }

    public static Service.UpdateMessage updateMessage(Context context) {
        return updateMessage;
    }

    public static Service.FindStudentOutboxMessages findStudentOutboxMessages(Context context) {
        return findStudentOutboxMessages;
    }

    public static Service.FindReplies findReplies(Context context) {
        return findReplies;
    }

    public static Service.SendMessage sendMessage(Context context) {
        return sendMessage;
    }

    public static Service.FindChapters findChapters(Context context) {
        return findChapters;
    }

    public static Service.FindNearestClasses findNearestClasses(Context context) {
        return findNearestClasses;
    }

    public static Service.FindTeacherOutboxMessages findTeacherOutboxMessages(Context context) {
        return findTeacherOutboxMessages;
    }

    public static Service.StudentRequest studentRequest(Context context) {
        return studentRequest;
    }

    public static Service.StudentLogin studentLogin(Context context) {
        return studentLogin;
    }

    public static Service.AddMemorization addMemorization(Context context) {
        return addMemorization;
    }

    public static Service.AddAttendance addAttendance(Context context) {
        return addAttendance;
    }

    public static Service.FindRevisionForClass findRevisionForClass(Context context) {
        return findRevisionForClass;
    }

    public static Service.FindMemorizationForClass findMemorizationForClass(Context context) {
        return findMemorizationForClass;
    }

    public static Service.FindAttendance findAttendance(Context context) {
        return findAttendance;
    }

    public static Service.UpdateStudent updateStudent(Context context) {
        return updateStudent;
    }

    public static Service.AddStudent addStudent(Context context) {
        return addStudent;
    }

    public static Service.DeleteStudent deleteStudent(Context context) {
        return deleteStudent;
    }

    public static Service.FindStudents findStudents(Context context) {
        return findStudents;
    }

    public static Service.ApproveRequest approveRequest(Context context) {
        return approveRequest;
    }

    public static Service.FindRequests findRequests(Context context) {
        return findRequests;
    }

    public static Service.ClassStudents classStudents(Context context) {
        return classStudents;
    }

    public static Service.AddClass addClass(Context context) {
        return addClass;
    }

    public static Service.RegisterStudent registerStudent(Context context) {
        return registerStudent;
    }

    public static Service.UpdateClass updateClass(Context context) {
        return updateClass;
    }

    public static Service.FindClasses findClasses(Context context) {
        return findClasses;
    }

    public static Service.DeleteClass deleteClass(Context context) {
        return deleteClass;
    }

    public static Service.Login login(Context context) {
        return login;
    }

    public static Service.ForgotPassword forgotPassword(Context context) {
        return forgotPassword;
    }

    /**
     * Returns the proxy held in registerTeacher; the getter's name differs from the field's name.
     */
    public static Service.RegisterTeacher teacherRegister(Context context) {
        return registerTeacher;
    }

    public static Service.FindEvaluation findEvaluation(Context context) {
        return findEvaluation;
    }


    /**
     * Set in onCreate to the application context, which lives as long as the process, so keeping
     * it in a static field does not hold on to any screen.
     */
    static Context globalContext;

    /**
     * The property is read on every call, but onCreate calls this once to build the base URL, so
     * changing app.globalUrl after start-up does not move the client already built; the value
     * should end without a slash, since onCreate appends a path that starts with one.
     */
    public static String globalUrl() {
        // The system property app.globalUrl points the app at another server. The backend is reached
        // over HTTPS, as every call carries the Authorization header and the user's data.
        return System.getProperty("app.globalUrl", "https://203.0.113.10:443");

    }

    /**
     * Returns null if called before onCreate has stored the context.
     */
    public static Context getCurrentContext(){

        return globalContext;

    }

    @Override
    public void onCreate() {
        // The superclass call runs before anything else so the Application is fully set up before
        // the context is taken from it.
        super.onCreate();

        try{

            // Stored first so that getCurrentContext already works for any code that runs during
            // the rest of this setup.
            globalContext= getApplicationContext();
            // Runs once for each call before OkHttp sends it: it copies the request, adds three
            // headers and passes it on, so no endpoint interface has to declare these headers
            // itself.
            Interceptor interceptor = new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {

                    Request.Builder builder = chain.request().newBuilder();
                    // Asks any cache between the app and the server to revalidate instead of
                    // serving a stored response, so reads such as lists and inboxes show current
                    // data.
                    builder.addHeader("Cache-Control", "no-cache");
                    // Uses the agent string the runtime publishes in the http.agent property
                    // rather than OkHttp's own default.
                    builder.addHeader("User-Agent", System.getProperty("http.agent"));

                    // Nothing here encodes the text after "Basic ", so it is sent exactly as
                    // written and must already be in the base64 form that Basic authentication
                    // expects.
                    String credential = "Basic " + "API_CREDENTIALS_PLACEHOLDER";
                    builder.addHeader("Authorization", credential);
                    // Hands the rebuilt request to the rest of the chain and returns whatever
                    // response or IOException that produces.
                    return chain.proceed(builder.build());
                }
            };
            // The read timeout of 60 seconds limits each wait for data from the server, while the
            // connection may take up to 100 seconds to open; the interceptor is added as an
            // application interceptor, so it sees each call once.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .readTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(interceptor)
                    .connectTimeout(100, TimeUnit.SECONDS)
                    .build();

            // Retrofit requires a base URL ending in a slash, which the appended path supplies: a
            // globalUrl of X gives X/rest/s1/Rings/, and each endpoint's relative path resolves
            // against it; Retrofit asks converter factories in the order they are added, so Gson
            // is tried before Scalars.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(globalUrl()+"/rest/s1/Rings/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .client(okHttpClient)
                    .build();
            // Each create call returns a proxy that implements the interface, and Retrofit checks
            // a method's annotations when it is first invoked; a new endpoint needs a static
            // field, a getter and a line here, or its field stays null.
            login = retrofit.create(Service.Login.class);
            registerTeacher = retrofit.create(Service.RegisterTeacher.class);
            forgotPassword = retrofit.create(Service.ForgotPassword.class);
            findClasses = retrofit.create(Service.FindClasses.class);
            updateClass = retrofit.create(Service.UpdateClass.class);
            deleteClass = retrofit.create(Service.DeleteClass.class);
            addClass = retrofit.create(Service.AddClass.class);
            registerStudent = retrofit.create(Service.RegisterStudent.class);
            classStudents = retrofit.create(Service.ClassStudents.class);
            findRequests = retrofit.create(Service.FindRequests.class);
            approveRequest = retrofit.create(Service.ApproveRequest.class);
            findStudents = retrofit.create(Service.FindStudents.class);
            addStudent = retrofit.create(Service.AddStudent.class);
            deleteStudent = retrofit.create(Service.DeleteStudent.class);
            updateStudent = retrofit.create(Service.UpdateStudent.class);
            findAttendance = retrofit.create(Service.FindAttendance.class);
            findMemorizationForClass = retrofit.create(Service.FindMemorizationForClass.class);
            findRevisionForClass = retrofit.create(Service.FindRevisionForClass.class);
            addAttendance = retrofit.create(Service.AddAttendance.class);
            addRevision = retrofit.create(Service.AddRevision.class);
            addMemorization = retrofit.create(Service.AddMemorization.class);
            findChapters = retrofit.create(Service.FindChapters.class);
            studentLogin = retrofit.create(Service.StudentLogin.class);
            studentRequest = retrofit.create(Service.StudentRequest.class);
            findNearestClasses = retrofit.create(Service.FindNearestClasses.class);
            sendMessage = retrofit.create(Service.SendMessage.class);
            findTeacherInboxMessages = retrofit.create(Service.FindTeacherInboxMessages.class);
            findStudentInboxMessages = retrofit.create(Service.FindStudentInboxMessages.class);
            findReplies = retrofit.create(Service.FindReplies.class);
            findTeacherOutboxMessages = retrofit.create(Service.FindTeacherOutboxMessages.class);
            findStudentOutboxMessages = retrofit.create(Service.FindStudentOutboxMessages.class);
            updateMessage = retrofit.create(Service.UpdateMessage.class);
            findMessage = retrofit.create(Service.FindMessage.class);
            generateClassNumber = retrofit.create(Service.GenerateClassNumber.class);
            addEvaluation = retrofit.create(Service.AddEvaluation.class);
            findEvaluation = retrofit.create(Service.FindEvaluation.class);





        }catch (Exception ex){



        }



    }
}
