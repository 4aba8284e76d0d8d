package com.welrelia.stapre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrelia.stapre.model.StampAdaptor;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** My page, the two histories, inviting and entering an invite code. */
public class MyTest extends AppRun {
    static MyActivity openMy() {
        launch();
        tap(page("InfoActivity"), "マイページ");
        return page("MyActivity");
    }

    static ListView openList(String label, int list) {
        tap(openMy(), label);
        ListView rows = current().findViewById(list);
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        return rows;
    }

    static int icon(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return drawn(((ImageView) row.findViewById(id)).getDrawable());
    }

    @Test
    public void myPageShowsCoinsAndTotalsAndLeadsToItsPages() {
        api("user/1/point", "point=120&type=bonus");
        api("gift/1/exchange_stamp/1/my.line", null);
        MyActivity my = openMy();
        await(() -> text(my, R.id.total_stamp).equals("1"));
        assertEquals("20", text(my, R.id.pointText));
        assertEquals("120", text(my, R.id.total_point));
        assertEquals(R.drawable.my_receive, drawn(((ImageView) my.findViewById(R.id.guide_image)).getDrawable()));
        String[] labels = {"コイン獲得履歴", "スタンプ交換履歴", "お友達招待"};
        Class<?>[] pages = {History.class, Stamp.class, InviteActivity.class};
        for (int i = 0; i < 3; i++) {
            tap(my, labels[i]);
            assertEquals(pages[i], current().getClass());
            tap(current(), "戻る");
        }
        my.findViewById(R.id.guide_image).performClick();
        assertTrue(current() instanceof FlowActivity);
    }

    @Test
    public void beforeAnyRequestTheGuideImageLeadsToTheGuide() {
        MyActivity my = openMy();
        assertEquals(R.drawable.my_guide, drawn(((ImageView) my.findViewById(R.id.guide_image)).getDrawable()));
        my.findViewById(R.id.guide_image).performClick();
        assertTrue(current() instanceof GuideActivity);
    }

    @Test
    public void coinHistoryHasIconsBySignAndTypeAndPeriodButtons() {
        api("user/1/point", "point=150&type=bonus");
        fetch("http://localhost:8631/click/2/" + DEVICE, null, null);
        api("gift/1/exchange_stamp/1/my.line", null);
        ListView list = openList("コイン獲得履歴", R.id.history_list);
        History history = (History) current();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(R.drawable.log_icon_koukan, icon(list, 0, R.id.icon));
        assertEquals(R.drawable.log_icon_dl, icon(list, 1, R.id.icon));
        assertEquals(R.drawable.log_icon_game, icon(list, 2, R.id.icon));
        assertTrue(shown(history, R.id.note));
        View week = history.findViewById(R.id.default_button);
        tap(history, "すべて");
        assertFalse(shown(history, R.id.note));
        assertEquals(R.drawable.log_coin_pink_off, drawn(week.getBackground()));
        View all = history.getWindow().getDecorView().findViewWithTag("all");
        assertEquals(R.drawable.log_coin_blue_on, drawn(all.getBackground()));
        tap(history, "今月");
        assertEquals(R.drawable.log_coin_blue_off, drawn(all.getBackground()));
        assertEquals(R.drawable.log_coin_pink_on, drawn(history.getWindow().getDecorView().findViewWithTag("this_month").getBackground()));
        await(() -> list.getAdapter().getCount() == 3);
    }

    @Test
    public void stampHistoryShowsEachStatusIconAndDate() throws Exception {
        api("user/1/point", "point=300&type=bonus");
        api("gift/1/exchange_stamp/1/ok.line", null);
        api("gift/1/exchange_stamp/2/not%20a%20line", null);
        ListView list = openList("スタンプ交換履歴", R.id.stamp_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(R.drawable.log_koukan_statusicon4, icon(list, 0, R.id.status));
        assertEquals(R.drawable.log_koukan_statusicon1, icon(list, 1, R.id.status));
        tap(current(), "すべて");
        assertFalse(shown(current(), R.id.note));
        JSONObject used = new JSONObject("{id:'1',title:'t',status:null,used:'2026-12-02 10:00',queued:'2026-12-01 10:00'}");
        JSONObject other = new JSONObject("{id:'1',title:'t',status:'sent',used:null,queued:'2026-12-01 10:00'}");
        ListView rows = new ListView(RuntimeEnvironment.getApplication());
        rows.setAdapter(new StampAdaptor(RuntimeEnvironment.getApplication(), 0, Arrays.asList(used, other)));
        assertEquals(R.drawable.log_koukan_statusicon2, icon(rows, 0, R.id.status));
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("2026-12-02\n10:00", ((TextView) row.findViewById(R.id.date)).getText().toString());
        assertEquals(R.drawable.log_koukan_statusicon3, icon(rows, 1, R.id.status));
    }

    @Test
    public void inviteShowsTheCodeAndOpensLineOrItsStorePage() {
        tap(openMy(), "お友達招待");
        InviteActivity invite = page("InviteActivity");
        assertEquals("INV1001", text(invite, R.id.code));
        assertTrue(text(invite, R.id.invite_amount).contains("あなたにコイン30枚！お友達にはコイン20枚"));
        tap(invite, "LINEで招待する");
        assertTrue(next().getDataString().startsWith("https://play.google.com/store/apps/details?id=jp.naver.line.android"));
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(line);
        tap(invite, "LINEで招待する");
        String message = next().getDataString();
        assertTrue(message.startsWith("line://msg/text/") && message.contains("招待コード：INV1001"));
    }

    @Test
    public void anotherUsersCodeIsAcceptedOnceThenRefused() {
        String code = api("friend", "user/1/get", null).optString("invite");
        launch();
        for (String title : new String[] {"コードを受け付けました", "コードの受付に失敗しました"}) {
            BaseActivity.self.loadPage(InviteCode.class, "InviteCode");
            InviteCode entry = page("InviteCode");
            await(() -> text(entry, R.id.invite_point).contains("コイン20枚"));
            ((EditText) entry.findViewById(R.id.code)).setText(code);
            ShadowAlertDialog.reset();
            tap(entry, "送信");
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(title, shadowOf(dialog).getTitle().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(title.equals("コードを受け付けました"), !shown(entry, R.id.invite_point));
        }
        assertEquals(20, user().optInt("point"));
        assertEquals(30, api("friend", "user/1/get", null).optInt("point"));
    }
}
