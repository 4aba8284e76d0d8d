/*
 * Tests the treasure-box Game page, reached from the earn tab's game overlay, and the guide and
 * flow pages. Boxes are found by their tags "1" to "3". The server draws the coins for a box, so
 * the assertions read the point and game counts from user() and compare the result image with that
 * draw rather than with a fixed value.
 */
package com.welrelia.stapre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

/** The treasure-box game, and the guide and flow pages. */
public class GameTest extends AppRun {
    static Game openGame() {
        launch();
        tap(page("InfoActivity"), "ためる");
        tap(page("AdActivity"), "ゲームでためる");
        tap(page("AdActivity"), "宝箱");
        return page("Game");
    }

    @Test
    public void boxOpensOnceForTheCoinsTheServerDrew() {
        Game game = openGame();
        View box = game.getWindow().getDecorView().findViewWithTag("2");
        box.performClick();
        await(() -> shown(game, R.id.explain_2));
        int coins = user().optInt("point");
        // The game count is 2 after one open, and it is still 2 after a second box is tapped, so
        // only one open counts.
        assertEquals(2, user().optInt("game"));
        ImageView result = game.findViewById(R.id.explain_2);
        // A draw of zero coins shows game_lost; any other draw shows a different image.
        assertEquals(coins == 0, drawn(result.getDrawable()) == R.drawable.game_lost);
        game.getWindow().getDecorView().findViewWithTag("1").performClick();
        idle();
        assertFalse(shown(game, R.id.explain_1));
        tap(game, "タップして結果を見る");
        assertTrue(shown(game, R.id.explain));
        int image = drawn(((ImageView) game.findViewById(R.id.explain_image)).getDrawable());
        // The end image is looked up by name; for example, a draw of 5 coins expects the drawable
        // game_end_5.
        assertEquals(coins == 0 ? R.drawable.game_lost : game.getResources().getIdentifier("game_end_" + coins, "drawable", game.getPackageName()), image);
        assertEquals(2, user().optInt("game"));
    }

    @Test
    public void noPlaysLeftShowsTheBlockAndItsWayBack() {
        // Three game calls made beforehand use up the plays, so the box is blocked and the point
        // total stays the same.
        for (int i = 0; i < 3; i++) api("user/1/game", null);
        int coins = user().optInt("point");
        Game game = openGame();
        // Called with null to close the explanation before a box is tapped.
        game.show_description_after(null);
        assertFalse(shown(game, R.id.explain));
        game.getWindow().getDecorView().findViewWithTag("3").performClick();
        await(() -> shown(game, R.id.block));
        assertFalse(shown(game, R.id.explain_3));
        assertEquals(coins, user().optInt("point"));
        tap(game, "トップへ");
        assertTrue(current() instanceof InfoActivity);
    }

    @Test
    public void guideTopicShowsItsNumberedImagesAndBackReturnsToTheList() {
        launch();
        // Loaded straight into the tab through BaseActivity.self, under the id that page() uses.
        BaseActivity.self.loadPage(GuideActivity.class, "GuideActivity");
        GuideActivity guide = page("GuideActivity");
        tap(guide, "コインのため方");
        // The first topic fills the guide container with 3 images and shows the topic title; the
        // second topic fills it with 2.
        assertEquals(3, ((android.widget.LinearLayout) guide.findViewById(R.id.guide)).getChildCount());
        assertTrue(shown(guide, R.id.guide_title));
        assertFalse(shown(guide, R.id.guide1));
        tap(guide, "ゲームの遊び方");
        assertEquals(2, ((android.widget.LinearLayout) guide.findViewById(R.id.guide)).getChildCount());
        assertTrue(shown(guide, R.id.guide1));
        // Back from a topic hides the image list and shows the topic list again.
        guide.onBackPressed();
        assertFalse(shown(guide, R.id.guide));
        assertTrue(shown(guide, R.id.guide2));
    }

    @Test
    public void tutorialOpensTopicThreeAndFlowStacksItsImages() {
        ExchangeTest.openExchange();
        tap(page("ExchangeActivity"), "使い方");
        GuideActivity guide = page("GuideActivity");
        assertEquals(3, ((android.widget.LinearLayout) guide.findViewById(R.id.guide)).getChildCount());
        assertFalse(shown(guide, R.id.guide3));
        tap(guide, "戻る");
        tap(page("ExchangeActivity"), "交換の流れ");
        // The flow page stacks 4 images in the same R.id.guide container.
        assertEquals(4, ((android.widget.LinearLayout) page("FlowActivity").findViewById(R.id.guide)).getChildCount());
    }
}
