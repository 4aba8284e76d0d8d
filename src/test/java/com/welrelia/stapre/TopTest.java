package com.welrelia.stapre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.welrelia.stapre.model.UserModel;

import org.junit.Test;

/** The top page: coins, the texts under them, the news and the ways on. */
public class TopTest extends AppRun {
    static String pointTexts(android.app.Activity page) {
        return text(page, R.id.pointText1) + text(page, R.id.pointText2) + text(page, R.id.pointText3);
    }

    @Test
    public void pointTextsCountDownBelowOneHundredAndCountStampsFromIt() {
        api("user/1/point", "point=30&type=bonus");
        launch();
        InfoActivity top = page("InfoActivity");
        assertEquals("30", text(top, R.id.pointText));
        assertEquals("あと70枚でスタンプ1個プレゼント！", pointTexts(top));
        boolean[] given = {false};
        UserModel.sharedInstance().givePoint(220, "bonus", status -> given[0] = true);
        await(() -> given[0]);
        top.onResume();
        await(() -> text(top, R.id.pointText).equals("250"));
        assertEquals("スタンプ2個プレゼント♪", pointTexts(top));
    }

    @Test
    public void newsSummaryShowsAndATouchOpensAllNews() {
        launch();
        InfoActivity top = page("InfoActivity");
        await(() -> shown(top, R.id.news_frame));
        assertEquals("2026-12-01", text(top, R.id.news_time));
        WebView news = top.findViewById(R.id.news_view);
        assertTrue(shadowOf(news).getLastLoadData().data.contains("冬のキャンペーン"));
        long now = SystemClock.uptimeMillis();
        news.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals("news/1/get", current().getIntent().getStringExtra("api"));
    }

    @Test
    public void exchangeOverlayOffersBothExchangesAndBackClosesIt() {
        launch();
        InfoActivity top = page("InfoActivity");
        tap(top, "交換");
        assertTrue(shown(top, R.id.dim));
        BaseActivity.TabInfo.onBackPressed();
        assertFalse(shown(top, R.id.dim));
        assertSame(top, current());
        tap(top, "交換");
        tap(top, "キャンセル");
        assertFalse(shown(top, R.id.dim));
        tap(top, "交換");
        tap(top, "スタンプと交換");
        assertTrue(current() instanceof ExchangeActivity);
        assertFalse(top.findViewById(R.id.dim).getVisibility() == android.view.View.VISIBLE);
        tap(current(), "戻る");
        tap(top, "交換");
        tap(top, "クリエイターズスタンプと交換");
        assertTrue(current() instanceof CreatorActivity);
        tap(current(), "戻る");
        tap(top, "マイページ");
        assertTrue(current() instanceof MyActivity);
    }
}
