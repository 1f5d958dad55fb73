package com.brinotro.cribbagepegboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

/** Job 19: a CardView draws its face or back where it stands, animating while Draw returns true. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.brinotro.cribbagepegboard")
public class CardViewTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Bitmap screen = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
    private final Canvas canvas = new Canvas(screen);

    private int art(int id) {
        Bitmap b = BitmapFactory.decodeResource(context.getResources(), id);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** Clears the screen, draws the card, and returns whether it is still animating. */
    private boolean draw(CardView card) {
        canvas.drawColor(Color.WHITE);
        return card.Draw(canvas, new Paint());
    }

    private static void advance(long ms) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
    }

    @Test
    public void job19_drawsFaceOrBackWhereTheCardStands() {
        CardView.InitializeCardImages(context, 1f);
        int back = art(R.drawable.card_back), face = art(R.drawable.card_heart_5);
        assertNotEquals(back, face);
        // Lowered cards are 0.8 of the 100 x 140 art: 80 x 112 around the center.
        CardView card = new CardView(context, new Card(Suit.Heart, 5), 100, 150);
        assertFalse(draw(card));
        assertEquals(back, screen.getPixel(100, 150));
        assertEquals(back, screen.getPixel(62, 150));
        assertEquals(Color.WHITE, screen.getPixel(145, 150));

        card.FlipCardUp(false);
        assertFalse(draw(card));
        assertEquals(face, screen.getPixel(100, 150));

        // Translation: in flight while Draw returns true, then at the end point.
        card.AnimateTranslation(ShadowSystem.currentTimeMillis(), 200, 300, 150);
        advance(100);
        assertTrue(draw(card));
        assertTrue(card.centerX > 100 && card.centerX < 300);
        advance(150);
        assertFalse(draw(card));
        assertEquals(300f, card.centerX, 0f);
        assertEquals(face, screen.getPixel(300, 150));
        assertEquals(Color.WHITE, screen.getPixel(100, 150));

        // Animated flip down: face for the first half, back after, then done.
        card.FlipCardDown(true);
        advance(200);
        assertTrue(draw(card));
        assertEquals(face, screen.getPixel(300, 150));
        advance(200);
        assertTrue(draw(card));
        assertEquals(back, screen.getPixel(300, 150));
        advance(200);
        assertFalse(draw(card));
        assertEquals(back, screen.getPixel(265, 150));

        // Raised cards grow to the full 100 x 140 and cast a shadow down and right.
        assertEquals(Color.WHITE, screen.getPixel(345, 150));
        card.RaiseCard(true);
        assertTrue(draw(card));
        advance(250);
        assertFalse(draw(card));
        assertEquals(back, screen.getPixel(345, 150));
        int shadow = screen.getPixel(360, 215);
        assertTrue(Color.red(shadow) < 255 && Color.red(shadow) > 0);

        // Slide up: moved up by the bump distance and kept there.
        card.LowerCard(false);
        card.SlideCardUp();
        advance(300);
        assertFalse(draw(card));
        assertEquals(back, screen.getPixel(300, 150 - 56 - 30));
        assertEquals(Color.WHITE, screen.getPixel(300, 150 + 56 - 5));
    }
}
