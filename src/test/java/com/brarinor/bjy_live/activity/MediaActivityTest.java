/*
 * Tests media in the room screen, PlayerActivity and RecorderActivity, with remote members joined
 * through TestRooms.enter. setUp resets the server and opens room 10006 as a student. It keeps the
 * controller in room so tests can destroy the activity, and the activity itself in main. The cases
 * cover remote video views that appear once per camera and go away on detach, and observers
 * released on destroy. They also cover the player's room-wide buttons with no speakers, the
 * recorder showing an active speaker, and the recorder publishing local camera and microphone.
 */
package com.brarinor.bjy_live.activity;

import static com.brarinor.bjy_live.TestRooms.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.context.LiveRoomServer;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.wrapper.LPRecorder;
import com.baijiayun.livecore.wrapper.impl.LPVideoView;
import com.brarinor.bjy_live.MainActivity;
import com.brarinor.bjy_live.R;
import com.brarinor.bjy_live.TestRooms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class MediaActivityTest {
    /**
     * Kept so a test can take the room screen through pause, stop and destroy.
     */
    private ActivityController<MainActivity> room;
    private MainActivity main;

    @Before
    public void setUp() {
        LiveRoomServer.reset();
        room = TestRooms.openRoom(10006, "小明", "20001");
        main = room.get();
    }

    @Test
    public void videoTabShowsEachCameraOnceAndLetsGoOfTheRoomWhenLeft() {
        LiveRoom teacher = TestRooms.enter(10006, "王老师", "30001", LPConstants.LPUserType.Teacher);
        LPRecorder recorder = teacher.getRecorder();
        recorder.attachVideo();
        recorder.publish();
        // Audio is attached after video, yet the strip still holds one view, so a user gets one
        // view for the camera, not one per media stream.
        recorder.attachAudio();
        idle();
        LinearLayout strip = main.findViewById(R.id.main_menu_player_remote_video);
        assertEquals(1, strip.getChildCount());
        // Detaching the camera removes that user's view from the strip.
        recorder.detachVideo();
        idle();
        assertEquals(0, strip.getChildCount());

        LiveRoom client = main.getLiveRoom();
        room.pause().stop().destroy();
        // After destroy, the screen no longer observes the SDK's media-publish or message
        // subjects.
        assertFalse(client.getSpeakQueueVM().mediaPublish.hasObservers());
        assertFalse(client.getChatVM().receiveMessage.hasObservers());
    }

    @Test
    public void playerShowsAPublishingUsersVideo() throws Exception {
        PlayerActivity player = TestRooms.openScreen(main, R.id.menu_player);
        LiveRoom teacher = TestRooms.enter(10006, "王老师", "30001", LPConstants.LPUserType.Teacher);
        LPRecorder recorder = teacher.getRecorder();
        recorder.attachVideo();
        recorder.publish();
        idle();
        LinearLayout remote = player.findViewById(R.id.main_menu_player_remote_video);
        // The player's first remote view is bound to the teacher, because the view's mediaId is
        // the teacher's user id.
        assertEquals(teacher.getCurrentUser().getUserId(), ((LPVideoView) remote.getChildAt(0)).mediaId);
        assertEquals("王老师打开了摄像头", ShadowToast.getTextOfLatestToast());

        recorder.detachVideo();
        idle();
        assertEquals(0, remote.getChildCount());
        // Attaching the camera again brings the view back, one child only.
        recorder.attachVideo();
        idle();
        assertEquals(1, remote.getChildCount());
    }

    @Test
    public void roomWideButtonsWorkBeforeAnyRemoteVideo() throws Exception {
        PlayerActivity player = TestRooms.openScreen(main, R.id.menu_player);
        // Opening the player with nobody speaking shows this toast.
        assertEquals("当前无人发言", ShadowToast.getTextOfLatestToast());
        int[] buttons = {R.id.mute_all_remote_video, R.id.mute_all_remote_audio, R.id.open_all_remote_video,
                R.id.open_all_remote_audio, R.id.earphone, R.id.speakerphone};
        for (int button : buttons) {
            player.findViewById(button).performClick();
        }
        // The latest toast is still the open-all-audio one, so the earphone and speakerphone
        // clicks show no toast of their own.
        assertEquals("打开所有音频", ShadowToast.getTextOfLatestToast());
        // Speakerphone was clicked last, so the speaker is left on.
        assertTrue(((AudioManager) player.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
    }

    @Test
    public void recorderPlaysTheFirstActiveSpeakerUntilLeft() throws Exception {
        MainActivity teacher = TestRooms.openRoomByCode("t10001", "王老师", LPConstants.LPUserType.Teacher).get();
        // The join code "t10001" enters room 10001, where this student publishes video.
        LiveRoom student = TestRooms.enter(10001, "小红", "20002", LPConstants.LPUserType.Student);
        student.getRecorder().attachVideo();
        student.getRecorder().publish();
        idle();
        ActivityController<RecorderActivity> screen = TestRooms.openScreenController(teacher, R.id.menu_recorder);
        // lpVideoView is private, so it is read by reflection, and renaming the field breaks this
        // test.
        Field field = RecorderActivity.class.getDeclaredField("lpVideoView");
        field.setAccessible(true);
        LPVideoView video = (LPVideoView) field.get(screen.get());
        // The recorder screen plays the student who was already publishing when it opened.
        assertEquals(student.getCurrentUser().getUserId(), video.mediaId);
        assertTrue(video.isShown());
        screen.pause().stop().destroy();
        // Destroying the recorder screen clears the view's mediaId.
        assertNull(video.mediaId);
    }

    @Test
    public void recorderPublishesToTheRoom() throws Exception {
        RecorderActivity recorder = TestRooms.openScreen(main, R.id.menu_recorder);
        LiveRoom teacher = TestRooms.enter(10006, "王老师", "30001", LPConstants.LPUserType.Teacher);
        // Records every active-users list the teacher's client receives.
        TestObserver<List<IMediaModel>> active = teacher.getSpeakQueueVM().getObservableOfActiveUsers().test();

        recorder.findViewById(R.id.publish_local_video).performClick();
        idle();
        // One click on publish_local_video turns the camera on.
        assertEquals("摄像头:开启", ((TextView) recorder.findViewById(R.id.local_video_status)).getText().toString());
        teacher.getSpeakQueueVM().requestActiveUsers();
        idle();
        IMediaModel published = active.values().get(0).get(0);
        assertEquals("小明", published.getUser().getName());
        // The active-users list the teacher requested has the student first, with both video and
        // audio on.
        assertTrue(published.isVideoOn() && published.isAudioOn());

        recorder.findViewById(R.id.close_local_video).performClick();
        idle();
        // close_local_video sets the status back to off.
        assertEquals("摄像头:关闭", ((TextView) recorder.findViewById(R.id.local_video_status)).getText().toString());
    }
}
