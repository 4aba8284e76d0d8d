/*
 * Tests the exchange pages. openExchange and openCreator launch the app and walk from the top page
 * to ExchangeActivity or CreatorActivity. Coins are granted on the server with a bonus post,
 * either before launch or followed by reloadUser, so the user the app has loaded matches.
 * applyWithLineId and refusedAfterSpending drive the input, confirm and complete panels that both
 * pages share, and the server's point total is checked after each exchange.
 */
package com.welrelia.stapre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Exchanging coins for a stamp, and asking for a creators' stamp. */
public class ExchangeTest extends AppRun {
    static GridView openExchange() {
        launch();
        tap(page("InfoActivity"), "交換");
        tap(page("InfoActivity"), "スタンプと交換");
        GridView stamps = page("ExchangeActivity").findViewById(R.id.stamp);
        // The stamp grid fills from the server later, so items are clicked only after the adapter
        // has rows.
        await(() -> stamps.getAdapter() != null && stamps.getAdapter().getCount() > 0);
        return stamps;
    }

    static CreatorActivity openCreator(String name) {
        launch();
        tap(page("InfoActivity"), "交換");
        tap(page("InfoActivity"), "クリエイターズスタンプと交換");
        CreatorActivity creator = page("CreatorActivity");
        ((EditText) creator.findViewById(R.id.stamp_name)).setText(name);
        return creator;
    }

    /** An empty LINE ID alerts; then the ID is checked, confirmed, fixed, confirmed again and applied. */
    static void applyWithLineId(Activity page) {
        tap(page, "確認へ");
        // Confirming with an empty LINE ID is refused with an alert before any ID is typed.
        assertEquals("LINE URLが入力されておりません", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) page.findViewById(R.id.line)).setText("my.line");
        tap(page, "IDを確認");
        // The check button opens the ID's LINE profile URL outside the app.
        assertEquals("http://line.me/ti/p/my.line", next().getDataString());
        tap(page, "確認へ");
        assertEquals("my.line", text(page, R.id.line_confirm));
        // The fix step returns to the input panel, and confirming again must still lead on to
        // apply.
        tap(page, "修正する");
        assertTrue(shown(page, R.id.input));
        tap(page, "確認へ");
        tap(page, "申し込む");
        // Apply waits for the server's answer, so the complete panel is awaited rather than
        // checked at once.
        await(() -> shown(page, R.id.complete));
    }

    /** The coins go on another exchange after the page loaded them, so the server refuses. */
    static void refusedAfterSpending(Activity page) {
        ((EditText) page.findViewById(R.id.line)).setText("my.line");
        tap(page, "確認へ");
        // Spending through the API as the same user, after the confirm panel has opened, leaves
        // the page holding a coin count the server no longer has.
        api("gift/1/exchange_stamp/2/other", null);
        tap(page, "申し込む");
        // The refusal comes back over the network, so the alert is awaited; the page must stay on
        // confirm afterwards.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("コインが不足しています", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(shown(page, R.id.confirm));
        assertFalse(shown(page, R.id.complete));
    }

    @Test
    public void stampIsExchangedForItsCoinsWithTheLineId() {
        // 160 coins are posted before launch; stamp 1 costs 150, so 10 remain after the exchange,
        // as checked below.
        api("user/1/point", "point=160&type=bonus");
        GridView stamps = openExchange();
        ExchangeActivity exchange = page("ExchangeActivity");
        shadowOf(stamps).performItemClick(1);
        assertTrue(shown(exchange, R.id.exchange));
        assertEquals("いぬスタンプ", text(exchange, R.id.stamp_title));
        assertEquals("150", text(exchange, R.id.required));
        tap(exchange, "交換する");
        assertEquals("いぬスタンプ", text(exchange, R.id.stamp_title_input));
        applyWithLineId(exchange);
        assertEquals("いぬスタンプ", text(exchange, R.id.stamp_title_confirm));
        assertEquals(10, user().optInt("point"));
        // Row 0 of the history is the only exchange made, so it must be this stamp.
        JSONObject row = api("gift/1/stamp_history/all", null).optJSONArray("rows").optJSONObject(0);
        assertEquals("いぬスタンプ", row.optString("title"));
        tap(exchange, "閉じる");
        // Reopening an item after closing shows the exchange panel rather than the old complete
        // panel.
        shadowOf(stamps).performItemClick(0);
        assertTrue(shown(exchange, R.id.exchange));
        assertFalse(shown(exchange, R.id.complete));
    }

    @Test
    public void stampTheServerRefusesAlertsAndKeepsTheConfirmPanel() {
        api("user/1/point", "point=160&type=bonus");
        GridView stamps = openExchange();
        shadowOf(stamps).performItemClick(1);
        tap(page("ExchangeActivity"), "交換する");
        refusedAfterSpending(page("ExchangeActivity"));
    }

    @Test
    public void tooFewCoinsShowTheErrorForThreeSeconds() {
        // No coins are granted here, so item 0 costs too much and the error shows instead of the
        // input.
        GridView stamps = openExchange();
        ExchangeActivity exchange = page("ExchangeActivity");
        shadowOf(stamps).performItemClick(0);
        tap(exchange, "交換する");
        assertTrue(shown(exchange, R.id.error_point));
        assertFalse(shown(exchange, R.id.input));
        // The error hides after 3 s of looper time; idleFor moves the clock without waiting in
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(shown(exchange, R.id.error_point));
    }

    @Test
    public void dialogClosesByCancelOrBackAndThePageLeadsOn() {
        GridView stamps = openExchange();
        ExchangeActivity exchange = page("ExchangeActivity");
        shadowOf(stamps).performItemClick(0);
        tap(exchange, "キャンセル");
        assertFalse(shown(exchange, R.id.dim));
        shadowOf(stamps).performItemClick(0);
        // Back closes the dialog just as Cancel does and leaves the grid shown.
        exchange.onBackPressed();
        assertFalse(shown(exchange, R.id.dim));
        assertTrue(shown(exchange, R.id.stamp));
        tap(exchange, "交換の流れ");
        assertTrue(current() instanceof FlowActivity);
        tap(current(), "戻る");
        tap(exchange, "使い方");
        // The guide opens on topic "3", passed as the tag extra.
        assertEquals("3", current().getIntent().getStringExtra("tag"));
        tap(current(), "戻る");
        // Called directly with null as its View argument; it returns the tab to InfoActivity.
        exchange.go_top(null);
        assertTrue(current() instanceof InfoActivity);
    }

    @Test
    public void creatorRequestChecksNameThenCoinsThenEarnedInThatOrder() {
        // With no coins, the empty name fails first and then the coin check fails; after 60 bonus
        // coins and a reload, the next check fails with the message that names 100 coins, and the
        // input panel stays hidden.
        CreatorActivity creator = openCreator("");
        tap(creator, "交換する");
        assertEquals("スタンプ名が未入力です。", text(creator, R.id.error_message));
        ((EditText) creator.findViewById(R.id.stamp_name)).setText("マイスタンプ");
        tap(creator, "交換する");
        assertTrue(text(creator, R.id.error_message).contains("必要コインが貯まりましたら"));
        api("user/1/point", "point=60&type=bonus");
        // The page reads the coins the app has already loaded, not the server's, so the user must
        // be reloaded.
        reloadUser();
        tap(creator, "交換する");
        assertTrue(text(creator, R.id.error_message).contains("100コインまで貯める必要があります"));
        assertFalse(shown(creator, R.id.input));
    }

    @Test
    public void creatorStampTheServerRefusesAlertsAndKeepsTheConfirmPanel() {
        api("user/1/point", "point=160&type=bonus");
        CreatorActivity creator = openCreator("マイスタンプ");
        tap(creator, "交換する");
        refusedAfterSpending(creator);
    }

    @Test
    public void creatorStampIsRequestedWithTheLineId() {
        // 120 coins less the 50 the creator stamp costs leaves 70.
        api("user/1/point", "point=120&type=bonus");
        CreatorActivity creator = openCreator("マイスタンプ");
        tap(creator, "交換する");
        assertEquals("マイスタンプ", text(creator, R.id.stamp_title_input));
        applyWithLineId(creator);
        assertEquals("マイスタンプ", text(creator, R.id.stamp_title_confirm));
        assertEquals(70, user().optInt("point"));
        tap(creator, "交換の流れ");
        assertTrue(current() instanceof FlowActivity);
        creator.go_top(null);
        assertTrue(current() instanceof InfoActivity);
    }
}
