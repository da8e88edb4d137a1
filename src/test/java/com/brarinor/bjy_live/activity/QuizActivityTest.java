package com.brarinor.bjy_live.activity;

import static com.brarinor.bjy_live.TestRooms.idle;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.context.LiveRoomServer;
import com.brarinor.bjy_live.R;
import com.brarinor.bjy_live.TestRooms;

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
        assertTrue(url, url.contains("&quizId=q1&roomId=10007&"));
    }
}
