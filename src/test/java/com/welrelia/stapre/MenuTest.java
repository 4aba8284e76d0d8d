package com.welrelia.stapre;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;

/** The slide menu, the static pages it opens, and what every page offers. */
public class MenuTest extends AppRun {
    static final String ROOT = "http://localhost:8631/";

    @Test
    public void menuOpensEachOfItsElevenPagesInTheTab() {
        BaseActivity base = launch();
        ListView list = base.findViewById(R.id.listView1);
        assertEquals(11, list.getAdapter().getCount());
        Class<?>[] pages = {InfoActivity.class, AdActivity.class, ExchangeActivity.class, MyActivity.class,
            SupportStatic.class, GuideActivity.class, InviteCode.class, SupportStatic.class, SupportStatic.class,
            SupportStatic.class, SupportStatic.class};
        String[] urls = {"news/1/get", "page/1/contact", "page/1/company", "page/1/term", "page/1/privacy"};
        for (int i = 0; i < 11; i++) {
            tap(current(), "メニュー");
            assertTrue(BaseActivity.menu.isMenuShowing());
            shadowOf(list).performItemClick(i);
            assertFalse(BaseActivity.menu.isMenuShowing());
            assertEquals(pages[i], current().getClass());
            if (pages[i] == SupportStatic.class) {
                WebView content = current().findViewById(R.id.support_content);
                assertEquals(ROOT + urls[i < 5 ? 0 : i - 6], shadowOf(content).getLastLoadedUrl());
            }
        }
        tap(current(), "メニュー");
        tap(base, "閉じる");
        assertFalse(BaseActivity.menu.isMenuShowing());
    }

    @Test
    public void staticPageShowsItsTitleAndOpensLinksOutside() {
        shadowOf(launch().<ListView>findViewById(R.id.listView1)).performItemClick(7);
        SupportStatic page = page("SupportStatic");
        assertEquals(R.drawable.title_contact, drawn(((ImageView) page.findViewById(R.id.title_image)).getDrawable()));
        assertTrue(CookieManager.getInstance().getCookie(ROOT).contains("user=" + DEVICE));
        WebView content = page.findViewById(R.id.support_content);
        WebViewClient client = shadowOf(content).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(content, "https://example.com/"));
        assertEquals("https://example.com/", next().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(content, "mailto:support@example.com?subject=question"));
        Intent mail = next();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("question", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertFalse(client.shouldOverrideUrlLoading(content, "about:blank"));
    }

    @Test
    public void pageHeaderGoesBackThroughTheTabsStack() {
        launch();
        tap(page("InfoActivity"), "ためる");
        assertFalse(shown(page("InfoActivity"), R.id.pointText));
        tap(page("AdActivity"), "戻る");
        assertTrue(shown(page("InfoActivity"), R.id.pointText));
        assertFalse(shown(page("AdActivity"), R.id.pointText));
    }

    @Test
    public void pageButtonsOpenTheMenuAdsAndCloseThePage() {
        launch();
        InfoActivity top = page("InfoActivity");
        assertEquals("AD", ((android.widget.TextView) ((android.view.ViewGroup) top.findViewById(R.id._ad_external)).getChildAt(0)).getText());
        tap(top, "PR 1");
        assertEquals(ROOT + "own/1", next().getDataString());
        tap(top, "PR 2");
        assertEquals(ROOT + "own/2", next().getDataString());
        top.load_news(null);
        SupportStatic page = page("SupportStatic");
        tap(page, "メニューへ");
        assertTrue(page.isFinishing() && BaseActivity.menu.isMenuShowing());
        tap(page, "閉じる");
        assertFalse(BaseActivity.menu.isMenuShowing());
        top.load_news(null);
        page = page("SupportStatic");
        tap(page, "終了");
        assertTrue(page.isFinishing());
    }
}
