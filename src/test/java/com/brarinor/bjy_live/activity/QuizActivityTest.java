/*
 * Opens the quiz screen as student 20001 in room 10007 and checks the quiz page URL its web view
 * loads. The first load follows a teacher in the same room starting a quiz; the second follows a
 * quiz result pushed straight into the room's quiz stream.
 */
package com.brarinor.bjy_live.activity;

import static com.brarinor.bjy_live.TestRooms.idle;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.context.LiveRoomServer;
import com.baijiayun.livecore.models.LPJsonModel;
import com.brarinor.bjy_live.R;
import com.brarinor.bjy_live.TestRooms;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuizActivityTest {

    @Test
    public void quizStartedInTheRoomLoadsTheQuizPage() throws Exception {
        LiveRoomServer.reset();
        QuizActivity quiz = TestRooms.openScreen(TestRooms.openRoom(10007, "小明", "20001").get(), R.id.menu_quiz);
        LiveRoom teacher = TestRooms.enter(10007, "王老师", "30001", LPConstants.LPUserType.Teacher);
        teacher.getRoomServer().startQuiz("q1");
        idle();
        String url = shadowOf((WebView) quiz.findViewById(R.id.answer_webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(LPConstants.HOSTS_WEB[2] + "m/quiz/student?userNumber=20001"));
        // The trailing & requires more parameters after roomId.
        assertTrue(url, url.contains("&quizId=q1&roomId=10007&"));

        // A result whose solution is JSON null is a quiz still to answer.
        JsonObject result = new JsonObject();
        result.addProperty("message_type", "quiz_res");
        result.addProperty("class_id", "10007");
        result.addProperty("quiz_id", "q2");
        result.add("solution", JsonNull.INSTANCE);
        result.addProperty("end_flag", 0);
        // The result goes to quizRes directly, without the teacher, and names quiz q2 so the
        // reload can be told apart from q1.
        quiz.liveRoom.getQuizVM().quizRes.onNext(new LPJsonModel(result));
        idle();
        url = shadowOf((WebView) quiz.findViewById(R.id.answer_webview)).getLastLoadedUrl();
        assertTrue(url, url.contains("&quizId=q2&roomId=10007&"));
    }
}
