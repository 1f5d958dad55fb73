package com.brinotro.cribbagepegboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;

/**
 * Draws each player's name and score sideways inside region, in the player's peg colour. The shown
 * scores move one point per frame toward the game's scores, so a scored move counts up.
 */
public class ScoreBoardView
{
    public RectF region;
    public Game game;
    public int currentDisplayedScorePlayer1;
    public int currentDisplayedScorePlayer2;
    public int currentDisplayedScorePlayer3;
    public boolean isVisible;

    private TextPaint textPaint;
    private final Rect textBounds = new Rect();

    public ScoreBoardView( Context context, float dipScalar )
    {
        region = new RectF();

        textPaint = new TextPaint( Paint.ANTI_ALIAS_FLAG );
        textPaint.setStyle( Paint.Style.FILL );
        textPaint.setTextSize( dipScalar * 20 );
    }

    /**
     * Returns true while a shown score still differs from the game's, so the caller draws again.
     */
    public boolean Draw( Canvas canvas )
    {
        if( !isVisible || game == null )
            return false;

        currentDisplayedScorePlayer1 += Integer.signum( game.Player1Score - currentDisplayedScorePlayer1 );
        currentDisplayedScorePlayer2 += Integer.signum( game.Player2Score - currentDisplayedScorePlayer2 );
        currentDisplayedScorePlayer3 += Integer.signum( game.Player3Score - currentDisplayedScorePlayer3 );

        String[] names = { game.Player1, game.Player2, game.Player3 };
        int[] scores = { currentDisplayedScorePlayer1, currentDisplayedScorePlayer2, currentDisplayedScorePlayer3 };
        int[] colors = { Color.RED, Color.BLUE, Color.WHITE };
        int numberOfPlayers = game.IsThreePlayers ? 3 : 2;
        float slotHeight = region.height() / numberOfPlayers;

        // The text reads bottom to top, so player 1 takes the bottom slot.
        for( int i = 0; i < numberOfPlayers; i++ )
        {
            String text = names[i] + " " + scores[i];
            textPaint.setColor( colors[i] );
            textPaint.getTextBounds( text, 0, text.length(), textBounds );
            canvas.save();
            canvas.translate( region.centerX(), region.bottom - slotHeight * ( i + 0.5f ) );
            canvas.rotate( -90 );
            canvas.drawText( text, -textBounds.exactCenterX(), -textBounds.exactCenterY(), textPaint );
            canvas.restore();
        }

        return currentDisplayedScorePlayer1 != game.Player1Score
                || currentDisplayedScorePlayer2 != game.Player2Score
                || currentDisplayedScorePlayer3 != game.Player3Score;
    }
}
