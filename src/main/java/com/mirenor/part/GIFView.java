/*
 * An animated GIF view that plays the fireworks resource in a loop at a fixed thumbnail size. The
 * constructor reads the whole raw resource into memory and decodes it once into a Movie; onDraw
 * then picks the frame from elapsed uptime since the first draw and schedules the next draw, so
 * the animation runs while the view is shown. onMeasure and the canvas scale both use
 * thumbnailWidth by half of thumbnailHeight.
 */
package com.mirenor.part;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.mirenor.Mirenor.R;

import app.common.GameConstants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

public class GIFView extends View{
	private InputStream inputStream;
	private Movie movie;
	private int movieHeight;
	private int movieWidth;
	private long movieDuration;

	private long startTime;
	
	public GIFView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadMovie(context);
	}

	public GIFView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadMovie(context);
	}
	
	/**
	 * Any failure, such as a missing resource or a decode that returns null, is swallowed; movie
	 * may then be null, so onDraw draws nothing, and the size getters return 0.
	 */
	private void loadMovie(Context context){
		try{
			this.setFocusable(true);
			Random random = new Random();
			int x = random.nextInt(3);

			int id = R.drawable.fireworks;
			inputStream = context.getResources().openRawResource(id);

			byte[] array = readStream(inputStream);
			try {
				inputStream.close();
			} catch (Exception e) {
			}

			movie = Movie.decodeByteArray(array, 0, array.length);

			movieWidth = movie.width();
			movieHeight = movie.height();
			movieDuration = movie.duration();
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1; a read error ends the loop and
	 * returns whatever was read so far.
	 */
	private static byte[] readStream(InputStream inputStream) {
		ByteArrayOutputStream bao = new ByteArrayOutputStream(1024);
		byte[] bytes = new byte[1024];
		try {
			for (int readNum; (readNum = inputStream.read(bytes)) >= 0;) {
				bao.write(bytes, 0, readNum);
			}
		} catch (Exception e) {
		}
		return bao.toByteArray();
	}
	
	public long getMovieDuration()
	{
		return movieDuration;
	}
	
	public int getMovieHeight()
	{
		return movieHeight;
	}
	
	public int getMovieWidth()
	{
		return movieWidth;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		
		long nowTime = SystemClock.uptimeMillis();
		// startTime is 0 only before the first draw, so playback starts at the first frame drawn
		// rather than at construction.
		if(startTime == 0)
		{
			startTime = nowTime;
		}
		if (movie != null) {			
			int duration = movie.duration();
			// A movie reporting zero duration is looped over 1000 ms instead, which also avoids a
			// modulo by zero; for example 2500 ms after start with a 1000 ms movie gives relTime
			// 500.
			if(duration == 0){
				duration = 1000;
			}
			int relTime = (int) ((nowTime - startTime) % duration);
			movie.setTime(relTime);
			// Stretches the movie's own size onto the measured area; for example a 200-pixel-wide
			// movie with a thumbnailWidth of 100 is drawn at half width. thumbnailHeight / 2 is
			// integer division.
			canvas.scale(GameConstants.thumbnailWidth / (1.0f * movieWidth),
					GameConstants.thumbnailHeight / 2
							/ (1.0f * movieHeight));
			movie.draw(canvas, 0, 0);
			// Requesting another draw each frame keeps the animation running for as long as the
			// view is shown.
			invalidate();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's constraints entirely; an odd thumbnailHeight is rounded down by the
		// integer division.
		this.setMeasuredDimension(GameConstants.thumbnailWidth, GameConstants.thumbnailHeight/2);
	}
}
